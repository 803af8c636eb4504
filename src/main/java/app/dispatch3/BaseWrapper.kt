package app.dispatch3

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseBooleanArray
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.media3.common.FlagSet
import app.ad.webbridge.CommonUtils
import app.ads2.TestScreeningEntry
import app.breastfeeding.ConsentLogEvent
import app.cancel.PcUiParser
import app.hooks.AccountHelper
import app.json.ParcelableState
import loader2.LoaderCallbacks
import app.loaders2.NotificationDayLoader
import app.network2.AutoAdvanceController
import app.recycler.CachedRecord
import app.recycler.HandlerCallback
import app.taskloader.Loader
import app.text.ConsentPoller
import app.text.FeedingItemBase
import app.toolbar.PlayVideoActionCompanion
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.a_2
import com.lansano.otpublishers.headless.Internal.Preferences.c_2
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.cmp.d_2
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.f_2
import com.zennezo.ui.DeepTestScreeningActivity
import com.zennezo.utils.Outcome
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection

open class BaseWrapper : OTCallback, LoaderCallbacks<Any?>, MenuPresenter.Callback {

    @JvmField
    var target: Any? = null

    @JvmField
    var frozen: Boolean = false

    constructor(target: Any?) {
        this.target = target
    }

    constructor(writer: PcUiParser) {
        this.target = writer
        frozen = true
    }

    /**
     * 2 builds a main-looper handler, 3 builds a flag set builder, and any other value builds a
     * two-thread pool with a shutdown hook that receives this wrapper.
     */
    constructor(i: Int) {
        when (i) {
            2 -> {
                this.target = Handler(Looper.getMainLooper(), HandlerCallback())
            }
            3 -> {
                this.target = SparseBooleanArray()
            }
            else -> {
                target = Executors.newFixedThreadPool(2)
                frozen = false
                Runtime.getRuntime().addShutdownHook(AccountHelper(this))
            }
        }
    }

    constructor(algorithm: ConsentPoller, defaultValue: Boolean) : this(algorithm) {
        frozen = defaultValue
    }

    constructor()

    /**
     * Fails once build has run, because build sets frozen.
     */
    fun addIndex(flag: Int) {
        AutoAdvanceController.checkState(!frozen)
        (target as SparseBooleanArray).append(flag, true)
    }

    /**
     * Valid only once: the second call fails checkState.
     */
    fun build(): FlagSet {
        AutoAdvanceController.checkState(!frozen)
        frozen = true
        return FlagSet(target as SparseBooleanArray)
    }

    fun isFrozen(): Boolean = frozen

    /**
     * count must lie between 0 and the text length. The first character with a strong or
     * embedding/override direction decides the result.
     */
    fun isRtlText(count: Int, charSequence: CharSequence?): Boolean {
        if (charSequence == null || count < 0 || charSequence.length - count < 0) {
            throw IllegalArgumentException()
        }
        
        // With no target, and whenever no character decides, the result is the default held in
        // frozen.
        if (target as ConsentPoller? == null) {
            return isFrozen()
        }

        // 0: right-to-left, 1: left-to-right, 2: not decided yet
        var state = 2
        var index = 0
        while (index < count) {
            if (state != 2) break
            val directionality = Character.getDirectionality(charSequence[index])
            val heuristic = FeedingItemBase.defaultInstance
            // Directionality 0 is a left-to-right letter. 1 and 2 are right-to-left. 14/15 are
            // LRE/LRO and 16/17 are RLE/RLO. Anything else leaves the state undecided, so the scan
            // goes on.
            if (directionality != 0.toByte()) {
                if (directionality == 1.toByte() || directionality == 2.toByte()) {
                    state = 0
                } else if (directionality == 14.toByte() || directionality == 15.toByte()) {
                    state = 1
                } else if (directionality == 16.toByte() || directionality == 17.toByte()) {
                    state = 0
                } else {
                    state = 2
                }
            } else {
                state = 1
            }
            index++
        }

        return if (state == 0) {
            true
        } else if (state != 1) {
            return isFrozen()
        } else {
            false
        }
    }

    @Synchronized
    fun recycleSafely(manager: CachedRecord, forceNextFrame: Boolean) {
        // frozen marks a recycle in progress. A nested call, or a forced one, posts message 1 to
        // the handler instead of recycling inline.
        if (frozen || forceNextFrame) {
            (target as Handler).obtainMessage(1, manager).sendToTarget()
        } else {
            frozen = true
            manager.recycle()
            frozen = false
        }
    }

    fun reset() {
        frozen = false
    }

    fun submit(memberId: String, detail: String?, payload: String?) {
        // The runnable is created outside the lock. Work is handed to the pool only while frozen
        // is false, and errors are logged, never rethrown.
        val dispatchRunnable = DispatchRunnable(0, this, memberId, detail, payload)
        synchronized(this) {
            try {
                if (!frozen) {
                    (target as ExecutorService).execute(dispatchRunnable)
                }
            } catch (ie: InternalError) {
                Log.e("b", "Internal error in executing the thread", ie)
                if (ie.getLocalizedMessage()!!.contains("shutdown")) {
                    Log.e("b", "Got the shutdown signal", ie)
                }
            } catch (re: RuntimeException) {
                Log.e("b", "Error running the thread", re)
            }
        }
    }

    fun writeByte(b: Byte) {
        (target as PcUiParser).append(java.lang.Long.toString(b.toLong()))
    }

    fun writeChar(c: Char) {
        val em = target as PcUiParser
        em.ensureCapacity(em.count, 1)
        (em.data as CharArray)[em.count++] = c
    }

    /**
     * Writes str wrapped in double quotes. The content is copied straight after the opening quote
     * first; only if a character needs escaping is the rest rewritten from that point. For "abc"
     * at index 10: quote at 10, content at 11..13, closing quote at 14, index ends at 15.
     */
    fun writeEscapedString(str: String) {
        val writer = target as PcUiParser
        val length0 = str.length + 2 // content plus opening and closing quotes
        writer.ensureCapacity(writer.count, length0)
        val ar = writer.data as CharArray
        val start = writer.count
        val contentStart = start + 1
        ar[start] = '"'
        val l = str.length
        str.toCharArray(ar, contentStart, 0, l)
        val end = contentStart + l
        var found = false
        loop@ for (scan in contentStart until end) {
            val ch = ar[scan]
            // Characters with a code at or past the end of escapeMarkers are never escaped.
            if (ch.code < ParcelableState.escapeMarkers.size && ParcelableState.escapeMarkers[ch.code] != 0.toByte()) {
                found = true
                // rewrite the rest of the string from the first character that needs escaping
                var pos = scan
                // j maps the buffer position back to the same character in str, so rewriting
                // starts at the first character that needs escaping.
                var j = scan - contentStart
                while (j < str.length) {
                    // Two slots are reserved for every character, enough for the backslash form
                    // without a second check.
                    writer.ensureCapacity(pos, 2)
                    val ch2 = str[j]
                    if (ch2.code < ParcelableState.escapeMarkers.size) {
                        // A marker of 0 copies the character, 1 uses its escapeStrings entry, and
                        // any other value is written after a backslash as its own char.
                        val escapeResult = ParcelableState.escapeMarkers[ch2.code].toInt()
                        if (escapeResult == 0) {
                            // The buffer is read again after each ensureCapacity call rather than
                            // reusing ar, so writes go to the array the writer holds now.
                            val ar2 = writer.data as CharArray
                            ar2[pos] = ch2
                            pos++
                        } else if (escapeResult == 1) {
                            val escaped = ParcelableState.escapeStrings[ch2.code]!!
                            writer.ensureCapacity(pos, escaped.length)
                            val ar3 = writer.data as CharArray
                            escaped.toCharArray(ar3, pos, 0, escaped.length)
                            pos += escaped.length
                            writer.count = pos
                        } else {
                            val ar4 = writer.data as CharArray
                            ar4[pos] = '\\'
                            ar4[pos + 1] = escapeResult.toChar()
                            pos += 2
                            writer.count = pos
                        }
                    } else {
                        val ar5 = writer.data as CharArray
                        ar5[pos] = ch2
                        pos++
                    }
                    j++
                }
                writer.ensureCapacity(pos, 1)
                val ar6 = writer.data as CharArray
                ar6[pos] = '"'
                writer.count = pos + 1
                break@loop
            }
        }
        
        // No character needed escaping, so the copy already in place only needs the closing quote.
        if (!found) {
            ar[end] = '"'
            writer.count = end + 1
        }
    }

    fun writeInt(value: Int) {
        (target as PcUiParser).append(java.lang.Long.toString(value.toLong()))
    }

    fun writeLong(value: Long) {
        (target as PcUiParser).append(java.lang.Long.toString(value))
    }

    fun writeRaw(str: String) {
        (target as PcUiParser).append(str)
    }

    fun writeShort(s: Short) {
        (target as PcUiParser).append(java.lang.Long.toString(s.toLong()))
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // frozen keeps a nested call from running the close sequence again while it is in
        // progress.
        if (!frozen) {
            frozen = true
            val activity = (target as PlayVideoActionCompanion)
            activity.toolbarWrapper.toolbar.dismissPopupMenus()
            // 108 is the support action bar feature id
            activity.windowCallback.onPanelClosed(108, menu)
            frozen = false
        }
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val activity = (target as PlayVideoActionCompanion)
        activity.windowCallback.onMenuOpened(108, menu)
        return true
    }

    fun onStart() {}

    fun onStop() {}

    companion object {
        @JvmField
        var instance: BaseWrapper? = null

        @JvmStatic
        fun closeAll(
            bufferedInputStream: BufferedInputStream?,
            bufferedOutputStream: BufferedOutputStream?,
            urlConnection: HttpsURLConnection?
        ) {
            // Each close has its own try, so one failure never skips the next step. The output
            // stream is closed before the input stream.
            try {
                bufferedOutputStream?.close()
            } catch (re: RuntimeException) {
                Log.e("b", "Unable to close the out stream", re)
            } catch (e: IOException) {
                Log.e("b", "Unable to close the out stream", e)
            }
            try {
                bufferedInputStream?.close()
            } catch (re: RuntimeException) {
                Log.e("b", "Unable to close the in stream", re)
            } catch (e: IOException) {
                Log.e("b", "Unable to close the in stream", e)
            }
            try {
                // A null connection throws NullPointerException, which is a RuntimeException and
                // is logged here.
                urlConnection!!.disconnect()
            } catch (re: RuntimeException) {
                Log.e("b", "Unable to close the url connection", re)
            }
        }

        @JvmStatic
        fun configurePostConnection(urlConnection: HttpsURLConnection, str: String): Boolean {
            return try {
                // Read and connect timeouts are 10 seconds each.
                urlConnection.readTimeout = 10000
                urlConnection.connectTimeout = 10000
                urlConnection.doInput = true
                urlConnection.doOutput = true
                // A chunk length of 0 makes the connection use its default chunk size.
                urlConnection.setChunkedStreamingMode(0)
                urlConnection.requestMethod = "POST"
                urlConnection.setRequestProperty("Content-Type", "application/json")
                urlConnection.setRequestProperty("x-api-key", str)
                // All settings must be in place before connect(). Returns false if any step throws
                // IOException.
                urlConnection.connect()
                true
            } catch (e: IOException) {
                Log.e("b", "Error in setting the connection parameter:", e)
                false
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle): Loader<Any?>? {
        if (id != 0) {
            return null
        }
        val activity = target as DeepTestScreeningActivity
        activity.setProgressVisible(true)
        // Remembers whether this is the initial launch, so a failed fetch can be reported once in
        // onLoadFinished.
        frozen = args.getBoolean("init_launch", false)
        args.getString("url_guid")
        return NotificationDayLoader(activity, args.getLong("due_date"))
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val result = data as Outcome<*>
        if (loader.getId() == 0) {
            val entry = result.getValue() as TestScreeningEntry?
            val activity = target as DeepTestScreeningActivity
            if (entry != null) {
                activity.openUrlAndFinish(entry.name)
            } else {
                activity.handleIntentDeepLink(false)
                if (frozen) {
                    // Cleared before reporting so a later empty result does not report the failure
                    // again.
                    frozen = false
                    activity.onFetchFailed(false)
                }
            }
            activity.setProgressVisible(false)
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}

    override fun onFailure(otErrorResponse: OTResponse) {
        val fragment = target as f_2
        val bannerFragment = fragment.j
        bannerFragment?.y1()
        OTLogger.h("OTCMP", "Failed to fetch PC Data : $otErrorResponse")
    }

    override fun onSuccess(otSuccessResponse: OTResponse) {
        val fragment = target as f_2
        val context = fragment.d

        if (context != null) {
            var preferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
            var cmpProfilePreferences: SharedPreferences? = null
            var profilePreferences: SharedPreferences? = null
            var areMultipleProfileSupported = false
            // With multiple profiles enabled, the flag is cleared in the active profile's
            // preferences. Otherwise it is cleared in the default user preferences.
            if (d_2.a) {
                val preferenceStore = c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                areMultipleProfileSupported = b_2.z(false, preferenceStore.e(), "OT_ENABLE_MULTI_PROFILE")
                if (areMultipleProfileSupported) {
                    val activeProfileId = preferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                    cmpProfilePreferences = a_2(context, preferences, activeProfileId, 0)
                }
            }
            // If the first branch produced no profile preferences, the check runs again against
            // the store chosen by d_2.a.
            if (cmpProfilePreferences == null) {
                val preferenceStore = if (d_2.a) {
                    c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    c_2(context, "OTT_DEFAULT_USER", 0)
                }
                areMultipleProfileSupported = b_2.z(false, preferenceStore.e(), "OT_ENABLE_MULTI_PROFILE")
                if (areMultipleProfileSupported) {
                    val activeProfileId = preferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    profilePreferences = a_2(context, preferences, activeProfileId, 1)
                }
            }
            if (d_2.a && areMultipleProfileSupported) {
                preferences = cmpProfilePreferences
            } else if (areMultipleProfileSupported) {
                preferences = profilePreferences
            }
            val edit = preferences.edit()
            edit.putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false)
            edit.apply()
        }
        val bannerFragment = fragment.j
        bannerFragment?.y1()
        // When frozen is set, a display event is sent only if fragment.h is present, and the
        // fragment is then closed. Otherwise w1 runs with null and false flags.
        if (frozen) {
            val event = ConsentLogEvent(5, 2)
            event.displayReason = OTUIDisplayReason(210, OTUIDisplayReason.getResponseMessage(210))
            if (fragment.h != null) {
                CommonUtils.sendEvent(event, fragment.f)
            }
            fragment.a()
            fragment.y1(1)
        } else {
            fragment.w1(null, false, false)
        }
    }
}
