package app.delegate2

import background.TaskRunnable

import net.DispatchRunnable
import net.HandlerExecutor
import net.Request
import net.Response

import app.adapter2.DisclosureAdapter
import app.adapter2.MessageListAdapter
import app.adapter2.OnItemActionListener
import app.adapter2.CommunityMessagesAdapter
import app.adapter2.ShareListener
import app.adapter2.ObjectClickListener
import app.adapter2.ObjectActionListener
import app.adapter2.MultiTypeAdapter
import app.adapter2.ClickableObjectListener

import app.feed.ui.EventViewHolder

import app.community.ResponseParsers
import app.community.ProfileDraft
import app.community.RequestDecorator

import app.loaders.ArticleContentLoader
import app.loaders.TokenLoader
import app.loaders.PlaylistShareLoader

import app.dialog2.AdActionListener
import app.dialog2.CommonSymptomsCarouselDialogFragment

import app.community2.DiscoveryViewHolder
import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment

import text.ItemHolder

import widget.AccountUtils

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.JsonReader
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.viewholders.OnBannerAdCloseListener
import com.zennezo.ui.CommunityActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome

import h9.ContinuationHolder

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.Item

import loader.LoaderCallbacks
import app.taskloader.Loader
import graphql.CueProvider
import app.adapter.NullableAdapter
import app.adapter.Present
import graphql.ScalarAdapters
import json.ValueWriter
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import app.linkpreview.model.LinkPreview
import app.feed.model.Group2
import app.feed.model.Message2
import app.feed.model.Author
import callbacks.ActionCallback
import app.support.ControlsRegistry
import app.support.LazyConsentCueHolder
import app.skintone.picker.SkinToneItem
import app.error.PlayerEvent
import runnables.ControlRunnable
import checks.NetworkChecks
import app.consent.util.IntentActions
import app.helpers.ConfigHelpers
import device.DeviceInfoFactory
import device.OutputDeviceMapping
import app.ad.webbridge.CommonUtils
import logging.Logger
import app.util2.AppUtils
import content.articles.ArticleWidgetGroup
import encoding.Encoder
import encoding.CacheOptions
import app.email.EmailCheckLoaderHelper
import enums.IntValueHelper
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response as RetrofitResponse

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayDeque
import java.util.Collections
import java.util.Objects
import java.util.concurrent.CompletableFuture
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

import kotlin.KotlinNullPointerException
import kotlin.Result

/**
 * Each method casts target to the one type it serves, so a method whose type does not match target
 * throws ClassCastException. Methods that branch on kind send any unlisted kind to their else
 * branch.
 */
class Delegate(
    val kind: Int,
    var target: Any? = null,
) : LoaderCallbacks, CueProvider, ObjectActionListener, OnBannerAdCloseListener, ShareListener,
    ObjectClickListener, Encoder, RequestDecorator, Callback<Any>, AdActionListener,
    OnItemActionListener, ClickableObjectListener, ItemHolder {
    constructor(target: Any?, kind: Int) : this(kind, target)
    constructor(target: ActivityPayloadWriter, commonUtils: CommonUtils) : this(0, target)
    constructor(handler: Handler) : this(5, HandlerExecutor(handler, 0))
    constructor() : this(16, ArrayDeque<Any>())
    constructor(wrappedAdapter: NullableAdapter) : this(6, wrappedAdapter)
    constructor(view: TextView) : this(29, AccountUtils(view))

    companion object{
        @JvmStatic
        fun createCollectionInfo(
            i: Int,
            i2: Int,
            i3: Int,
            z: Boolean
        ): Delegate {
            // obtain() takes (rows, columns, hierarchical, selectionMode), so i3 and z are passed
            // in the opposite order to this method's parameters.
            return Delegate(
                AccessibilityNodeInfo.CollectionInfo.obtain(
                    i,
                    i2,
                    z,
                    i3
                ), 13
            )
        }
    }

    private fun onLoaderEvent(loader: Loader) {
    }

    private fun onLoaderCanceled(loader: Loader) {
    }

    fun postResponse(
        request: Request,
        response: Response,
        runnable: DispatchRunnable
    ) {
        // The request is marked and tagged on the calling thread before the task is queued on the
        // handler.
        request.markDelivered()
        request.addMarker("post-response")
        (target as HandlerExecutor).execute(
            TaskRunnable(
                request,
                1,
                response,
                runnable
            )
        )
    }

    override fun onCardAction(
        view: View,
        data: Item,
        i: Int
    ) {
        (target as CommonSymptomsCarouselDialogFragment).callback.onCardAction(
            view,
            data,
            i
        )
    }

    override fun onCardSelected(view: View, data: Item) {
        (target as CommonSymptomsCarouselDialogFragment).callback.onCardSelected(
            view,
            data
        )
    }

    override fun onItemClick2(
        view: View,
        item: Any?
    ) {
        // Kinds 9, 15 and 25 forward the click. Any other kind treats the item as a Group2 and
        // opens the community screen for it.
        when (kind) {
            9 -> {
                val author = item as Author
                // A missing callback drops the click silently.
                val callback = (target as MultiTypeAdapter).callback as ActionCallback?
                callback?.onItemClick2(view, author)
            }
            15 -> {
                val preview = item as LinkPreview
                (target as EventViewHolder).pageCallback.onItemClick2(view, preview)
            }
            25 -> {
                val group = item as Group2
                val stateHolder = (target as DiscoveryViewHolder).stateHolder
                stateHolder?.onItemClick2(view, group)
            }
            else -> {
                val group = item as Group2
                val extraPage: String = CommunityDiscoverFragment.EXTRA_PAGE
                (target as CommunityDiscoverFragment).startActivity(
                    CommunityActivity.createIntent(
                        view.context, group.iconUrl
                    )
                )
            }
        }
    }

    fun writeValue(
        writer: ValueWriter,
        customScalarAdapters: ScalarAdapters,
        value: Present
    ) {
        val wrapped = value.value
        (target as NullableAdapter).write(writer, customScalarAdapters, wrapped)
    }

    fun createOutputDeviceInfo(view: View): JSONObject {
        var noOutputDevice = false
        val obj = DeviceInfoFactory.create(0, 0, 0, 0)

        // UI_MODE_TYPE_TELEVISION uses the configured mode
        val uiModeManager = AppUtils.uiModeManager
        val currentModeType = if (uiModeManager != null) uiModeManager.currentModeType else null
        // Only mode type 4 uses ConfigHelpers.mode. A missing UiModeManager or any other type
        // falls back to 2.
        val mode: Int = if(currentModeType != null && currentModeType != 1 && currentModeType == 4) {
            ConfigHelpers.mode
        }else{
            2
        }
        // The key is false unless the mapped value is 1.
        when (OutputDeviceMapping.MAP[IntValueHelper.ordinalOf(mode)]) {
            1 -> noOutputDevice = true
            else -> {}
        }

        try {
            obj.put("noOutputDevice", noOutputDevice)
        } catch (e: JSONException) {
            Log.e("OMIDLIB", "Error with setting output device status", e)
        }
        return obj
    }

    /**
     * The first group seen for each header wins, because a filled slot is never overwritten. An
     * empty or null title goes to headerOne. Titles other than the two known ones are ignored.
     */
    override fun apply(draft: ProfileDraft) {
        val group = target as ArticleWidgetGroup?
        if (group != null) {
            val title = group.title
            if (!TextUtils.isEmpty(title)) {
                when (title) {
                    "Topic Collection" -> if (draft.headerTwo == null) {
                        draft.headerTwo = (target as ArticleWidgetGroup)
                    }
                    "Recommended Reading" -> if (draft.headerThree == null) {
                        draft.headerThree = (target as ArticleWidgetGroup)
                    }
                }
            } else {
                if (draft.headerOne == null) {
                    draft.headerOne = (target as ArticleWidgetGroup)
                }
            }
        }
    }

    override fun onCardHidden(view: View) {
        val fragment = target as CommonSymptomsCarouselDialogFragment
        fragment.dismiss()
        fragment.callback.javaClass
    }

    override fun onLinkClicked(view: View, url: String) {
        (target as CommonSymptomsCarouselDialogFragment).callback.onLinkClicked(
            view,
            url
        )
    }

    fun setSettingsMenuVisible(visible: Boolean) {
        val registry = target as ControlsRegistry
        val control = registry.controlsByType.get(PlayerEvent.SETTINGS_MENU)
        registry.mainHandler.post(
            ControlRunnable(
                1,
                control, visible
            )
        )
    }

    /**
     * Before time 0 no cues are active. From 0 onward the whole target list is active.
     */
    override fun getCues(timeUs: Long): List<*> {
        if (timeUs >= 0) {
            return target as MutableList<Any>
        }
        return Collections.emptyList<Any?>()
    }

    /**
     * The cue list has exactly one event, at time 0. Any other index fails the check.
     */
    override fun getEventTime(index: Int): Long {
        NetworkChecks.check(index == 0)
        return 0
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    /**
     * A negative time has event 0 still ahead of it. At or after 0 there is no next event, so -1
     * is returned.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        if (timeUs < 0) {
            return 0
        }
        return -1
    }

    fun isSettingsMenuEnabled(): Boolean {
        val control = (target as ControlsRegistry).controlsByType.get(PlayerEvent.SETTINGS_MENU)
        if (control != null) {
            val enabled = control.state.value as Boolean?
            if (enabled != null) {
                return enabled
            }
        }
        return false
    }

    override fun onItemSelected(
        item: SkinToneItem,
        position: Int
    ) {
        val holder = target as LazyConsentCueHolder
        val adapter = holder.items as DisclosureAdapter
        val id: String? = item.id
        // The adapter is rebound only when the selected id changes. Objects.equals treats two null
        // ids as equal.
        if (!Objects.equals(adapter.extra as String?, id)) {
            adapter.extra = (id)
            adapter.notifyDataSetChanged()
        }
        holder.loadImage(item.thumbnailUrl)
        (holder.config as OnItemActionListener).onItemSelected(item, position)
    }

    @Throws(IOException::class)
    fun parseAnimation(
        context: Context,
        url: String,
        inputStream: InputStream,
        contentType: String?,
        cacheKey: String?
    ): LottieResult<LottieComposition> {
        // A missing content type is treated as plain JSON.
        var mimeType = contentType
        if (mimeType == null) {
            mimeType = "application/json"
        }
        val format: CacheFormat
        val lottieResult: LottieResult<LottieComposition>
        // The query string is dropped before the suffix test, so "a.lottie?v=2" is checked as
        // "a.lottie". contains() also matches content types that carry parameters.
        if (mimeType.contains("application/zip") || mimeType.contains("application/x-zip") || mimeType.contains(
                "application/x-zip-compressed"
            ) || url.split("?").get(0).endsWith(".lottie")
        ) {
            Logger.trace()
            format = CacheFormat.ZIP
            // This is a zipped lottie file.
            if (cacheKey != null) {
                val file: File =
                    (target as ActivityPayloadWriter).writeTempCacheFile(
                        url,
                        inputStream,
                        format
                    )
                lottieResult =
                    LottieCompositionFactory.fromZipStreamSync(
                        context,
                        ZipInputStream(FileInputStream(file)),
                        url
                    )
            } else {
                // With no cacheKey, the stream is parsed directly and Lottie gets a null cache
                // key, so nothing is cached.
                lottieResult =
                    LottieCompositionFactory.fromZipStreamSync(
                        context,
                        ZipInputStream(inputStream), null
                    )
            }
        } else if (mimeType.contains("application/gzip") || mimeType.contains("application/x-gzip") || url.split(
                "?"
            ).get(0).endsWith(".tgs")
        ) {
            Logger.trace()
            format = CacheFormat.GZIP
            // This is a gzipped lottie file.
            if (cacheKey != null) {
                val file: File =
                    (target as ActivityPayloadWriter).writeTempCacheFile(
                        url,
                        inputStream,
                        format
                    )
                lottieResult =
                    LottieCompositionFactory.fromJsonInputStreamSync(
                        GZIPInputStream(FileInputStream(file)),
                        url
                    )
            } else {
                lottieResult =
                    LottieCompositionFactory.fromJsonInputStreamSync(
                        GZIPInputStream(inputStream), null
                    )
            }
        } else {
            Logger.trace()
            format = CacheFormat.JSON
            if (cacheKey != null) {
                // This is a lottie json file.
                val file: File =
                    (target as ActivityPayloadWriter).writeTempCacheFile(
                        url,
                        inputStream,
                        format
                    )
                lottieResult =
                    LottieCompositionFactory.fromJsonInputStreamSync(
                        FileInputStream(file.absolutePath),
                        url
                    )
            } else {
                lottieResult =
                    LottieCompositionFactory.fromJsonInputStreamSync(inputStream, null)
            }
        }
        // The temp file is renamed only after Lottie has parsed it. A failed parse leaves the
        // ".temp" file in place. A failed rename is only logged, and the parsed result is still
        // returned.
        if (cacheKey != null && lottieResult.value != null) {
            val fileName = ActivityPayloadWriter.fileNameFor(url, format, true)
            val tempFile = File(
                (target as ActivityPayloadWriter).cacheDir(), fileName
            )
            // replace() removes every ".temp" in the whole absolute path, not only the one in the
            // file name.
            val cacheFile = File(tempFile.absolutePath.replace(".temp", ""))
            val renameTo = tempFile.renameTo(cacheFile)
            cacheFile.toString()
            Logger.trace()
            if (!renameTo) {
                Logger.warning("Unable to rename cache file " + tempFile.absolutePath + " to " + cacheFile.absolutePath + ".")
            }
        }
        return lottieResult
    }

    override fun parseField(
        reader: JsonReader,
        name: String
    ): Boolean {
        // Fields other than "Widget" return false so the caller handles them. A "Widget" field
        // always returns true once it has been read, even when the group is not kept.
        if (name != "Widget") {
            return false
        }
        val group = ResponseParsers.readLinkList(reader, true)
        if (group != null) {
            val title = group.title
            if (title != null) {
                // "In This Article" gets an empty title so that apply() files it as headerOne.
                // Only the three known titles replace target. Any other title, or a null title,
                // leaves it unchanged.
                when (title) {
                    "In This Article" -> group.title = ""
                    "Topic Collection", "Recommended Reading" -> {}
                    else -> return true
                }
                target = group
            }
        }
        return true
    }

    override fun onResponse(call: Call<Any>, response: RetrofitResponse<Any>) {
        when (kind) {
            // Kind 21 completes a CompletableFuture. Every other kind resumes a
            // ContinuationHolder. Non-2xx responses fail either one with HttpException.
            21 -> {
                if (response.raw().isSuccessful) {
                    (target as CompletableFuture<Any?>).complete(response.body())
                } else {
                    (target as CompletableFuture<Any?>).completeExceptionally(
                        HttpException(response)
                    )
                }
            }
            else -> if (response.raw().isSuccessful) {
                // A 2xx response with no body fails the continuation with
                // KotlinNullPointerException naming the service method. If the call has no
                // Invocation tag, NullPointerException is thrown out of the callback instead.
                val body = response.body()
                if (body == null) {
                    val tag: Invocation? =
                        call.request().tag(
                            Invocation::class.java
                        )
                    if (tag == null) {
                        throw NullPointerException()
                    }
                    val method = tag.method()
                    (target as ContinuationHolder).resumeWith(
                        Result.failure<Any?>(
                            KotlinNullPointerException(
                                """Response from ${method.declaringClass.name}.${method.name} was null but response body type was declared as non-null"""
                            )
                        )
                    )
                } else {
                    (target as ContinuationHolder).resumeWith(Result.success(body))
                }
            } else {
                (target as ContinuationHolder).resumeWith(
                    Result.failure<Any?>(
                        HttpException(response)
                    )
                )
            }
        }
    }

    override fun onItemAction(
        view: View,
        item: Any?
    ) {
        when (kind) {
            15 -> {
                val preview = item as LinkPreview
                val holder = target as EventViewHolder
                val pending = holder.pendingItem
                // The pending message is removed only if its link matches the preview URL. The
                // page callback is notified either way.
                if (pending != null && Objects.equals(
                        (pending as Message2).linkUrl,
                        preview.url
                    )
                ) {
                    val message = holder.pendingItem as Message2
                    holder.viewModel.remove(message)
                }
                holder.pageCallback.onItemAction(
                    view, preview
                )
            }
            25 -> {
                val group = item as Group2
                val stateHolder = (target as DiscoveryViewHolder).stateHolder
                stateHolder?.onItemAction(view, group)
            }
            else -> {
                val group = item as Group2
                val extraPage: String = CommunityDiscoverFragment.EXTRA_PAGE
                val fragment = target as CommunityDiscoverFragment
                // If the account supports feature 2, an error is shown and no request is sent.
                if (fragment.accountHelper.getAccount()
                        .supportsFeature(
                            2
                        )
                ) {
                    fragment.showDiscoverError(group)
                } else {
                    fragment.executeRequest(
                        1, 4,
                        Bundle(2).apply { putParcelable(CommunityDiscoverFragment.EXTRA_GROUP, group) })
                }
            }
        }
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        (target as CommonSymptomsCarouselDialogFragment).callback.onCloseAd(ad)
    }

    override fun onCloseBannerAd(bannerAdRequest: BannerAdRequest?) {
        val adapter = (target as CommunityMessagesAdapter)
        adapter.onBannerCloseListener?.onCloseBannerAd(bannerAdRequest)
        // The listener is notified before the banner ads are cleared.
        adapter.setBannerAds(null)
    }

    override fun onCreateLoader(
        id: Int,
        bundle: Bundle?
    ): Loader? {
        when (kind) {
            2 -> {
                var email: String? = null
                // A null bundle means no force and no email, so no loader is created.
                val force = bundle != null && bundle.getBoolean(EmailCheckLoaderHelper.ARG_ASYNC)
                if (bundle != null) {
                    email = bundle.getString(EmailCheckLoaderHelper.ARG_EMAIL)
                }
                val host = target as EmailCheckLoaderHelper
                // Only this host's loader id, and only with an email, gets a TokenLoader. Anything
                // else returns null.
                if (id == host.loaderId && email != null) {
                    val helper = host.suggestionHelper
                    helper?.setTipVisible(true)
                    return TokenLoader(host.context, email, force)
                }
                return null
            }
            else -> {
                val shareLoader = target as PlaylistShareLoader
                return if (id == shareLoader.loaderId) {
                    // The share loader requires a bundle and throws NullPointerException without
                    // one. enabled defaults to true when absent.
                    val provider = bundle!!.getString(PlaylistShareLoader.EXTRA_PROVIDER)
                    val playlistId = bundle.getString(PlaylistShareLoader.EXTRA_PLAYLIST_ID)
                    val shareUrl = bundle.getString(PlaylistShareLoader.EXTRA_SHARE_URL)
                    val enabled = bundle.getBoolean(
                        IntentActions.EXTRA_ENABLED,
                        true
                    )
                    ArticleContentLoader(
                        shareLoader.context,
                        provider, playlistId, shareUrl, enabled, 0
                    )
                } else null
            }
        }
    }

    override fun onLoadFinished(
        loader: Loader,
        obj: Any
    ) {
        when (kind) {
            2 -> {
                val outcome = obj as Outcome<*>
                // Results from other loaders sharing these callbacks are ignored.
                if (loader.id != (target as EmailCheckLoaderHelper).loaderId) {
                    return
                }
                val host = target as EmailCheckLoaderHelper
                val tip = outcome.value as String?
                val tokenLoader = loader as TokenLoader
                val helper = host.suggestionHelper
                if (helper != null) {
                    helper.setTipVisible(false)
                    val current = host.suggestionHelper
                    val listener = current!!.listener
                    if (listener != null) {
                        // A forced check whose tip is empty, or equal to the typed email, clears
                        // the pending state. The pending flag makes sure onEmailCleared fires only
                        // once.
                        if (tokenLoader.force && (TextUtils.isEmpty(
                                tip
                            ) || Objects.equals(tip, current.email))
                        ) {
                            if (current.pending) {
                                current.pending = false
                                listener.onEmailCleared()
                            }
                        } else if (current.textChanged && (current.focusChanged || tokenLoader.force)) {
                            val tipView = current.tipView
                            if (tipView != null && tip != null) {
                                (tipView.findViewById<View>(2131428122) as TextView).text = tip
                                current.tipView.visibility = 0
                                current.setErrorState(!TextUtils.isEmpty(tip))
                            }
                            // onEmailTipReady fires only for a non-empty tip that differs from the
                            // last one stored.
                            if (!TextUtils.isEmpty(tip) && !Objects.equals(
                                    tip,
                                    current.tipEmail
                                )
                            ) {
                                listener.onEmailTipReady()
                            }
                        }
                    }
                    // The latest tip is always stored, even null, so the next load compares
                    // against it. Nothing is stored when there is no helper.
                    current.tipEmail = tip
                    return
                }
                return
            }
            else -> {
                val outcome = obj as Outcome<*>
                if (loader.id != (target as PlaylistShareLoader).loaderId) {
                    return
                }
                val items: Any? = outcome.value
                // On error the loader is destroyed, but onItemsLoaded is still called, possibly
                // with null items.
                if (outcome.exception != null) {
                    NavigationUtils.destroyLoader(
                        (target as PlaylistShareLoader).loaderManager,
                        loader.id
                    )
                }
                (target as PlaylistShareLoader).onItemsLoaded(
                    items as ArrayList<Any>?
                )
            }
        }
    }

    override fun onLoaderReset(loader: Loader) {
        when (kind) {
            2 -> {
            }
            else -> {
            }
        }
    }

    override fun onCardShown(view: View) {
        (target as CommonSymptomsCarouselDialogFragment).callback.onCardShown(view)
    }

    /**
     * value must be a Present. Any other value throws ClassCastException.
     */
    override fun writeScalarValue(
        writer: ValueWriter,
        customScalarAdapters: ScalarAdapters,
        value: Any?
    ) {
        writeValue(
            writer,
            customScalarAdapters,
            value as Present
        )
    }

    override fun onCardClosed(view: View) {
        (target as CommonSymptomsCarouselDialogFragment).callback.onCardClosed(view)
    }

    override fun onFailure(
        call: Call<Any>,
        t: Throwable
    ) {
        // Kind 21 fails the future. Other kinds resume the continuation with the same throwable.
        when (kind) {
            21 -> {
                (target as CompletableFuture<Any?>).completeExceptionally(t)
            }
            else -> {
                (target as ContinuationHolder).resumeWith(
                    Result.failure<Any?>(
                        t
                    )
                )
            }
        }
    }

    override fun onShare(
        view: View?,
        label: String?,
        value: String?,
        values: Array<String>?,
        extra: String?
    ) {
        (target as MessageListAdapter).messageMetadata?.onShare(
            view,
            label,
            value,
            values,
            extra
        )
    }

    override fun encodeToFile(
        data: Any?,
        file: File,
        cacheOptions: CacheOptions
    ): Boolean {
        // The 64 KiB buffer is borrowed from the pool and returned in finally, even on failure.
        // The input stream is left open for the caller.
        val inputStream = data as InputStream
        val arrayPool = target as ArrayPool
        val buffer =
            arrayPool.get(
                65536,
                ByteArray::class.java
            )
        var success = false
        var fileOutputStream: OutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                fileOutputStream.write(buffer, 0, read)
            }
            fileOutputStream.close()
            // true is returned only after every byte has been copied and close() has succeeded. On
            // IOException the file may be left partly written.
            success = true
        } catch (e: IOException) {
            // Level 3 is Log.DEBUG, so failures are silent unless debug logging is enabled for
            // this tag.
            if (Log.isLoggable(
                    "StreamEncoder",
                    3
                )
            ) {
                Log.d(
                    "StreamEncoder",
                    "Failed to encode data onto the OutputStream",
                    e
                )
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    // Closing a second time after a successful close has no effect. It only
                    // matters when the copy failed partway.
                    fileOutputStream.close()
                } catch (e: IOException) {
                }
            }
            arrayPool.put(buffer)
        }
        return success
    }
}
