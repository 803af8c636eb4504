package app.consent2

import adapters.DomainsAdapter
import adapters.ItemActionListener

import ads.NativeAd

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.JsonReader
import android.view.View

import androidx.lifecycle.G_2
import androidx.media3.common.T_2
import androidx.media3.common.v_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.w_2
import androidx.work.y_2
import androidx.work.z_2

import bitmappool.BitmapPool
import bitmaps.BitmapEncoder
import bitmaps.BitmapResource

import bytes.Assertions
import app.network2.ParsableByteArray

import cachelocks.WriteLock

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.AbTestSettings
import com.zennezo.abtest.ConfirmationSelector
import com.zennezo.abtest.SymptomsConfirmation
import com.zennezo.abtest.SymptomsConfirmations
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.ui.feeding.ConfirmationItem
import com.zennezo.ui.feeding.GetSymptomsRecommendedContentLoader
import com.zennezo.ui.feeding.SharePngLoader
import com.zennezo.ui.feeding.SymptomsContentCallbacks
import com.zennezo.ui.feeding.SymptomsRecommendedContent
import com.zennezo.ui.feeding.SymptomsRelatedContentActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.LoaderResult
import com.zennezo.utils.RequestCounter
import com.zennezo.utils.UploadCounter
import com.zennezo.utils.restorerecords.GroupsCursorHelper

import commands.Command
import commands.CommandFactory
import commands.SyncCommand

import community.GroupActionCommand
import app.community.ImageUploadCommand
import community.ServiceCommand

import compat.BundleCompat

import consentviews.ConsentHost
import consentviews.ConsentTarget

import dbutil.DBUtil

import diskcache.WriteLockPool

import encoding.Options
import encoding.ResourceEncoder

import extractor.CeaUtil
import extractor.ExtractorOutput
import extractor.TrackOutput

import extras.IntentExtras

import feed.FeedItem

import feedads.AdCloseCallback
import app.community2.FeedAdsAdapter

import feedlisteners.FeedItemListener

import functions.CacheComputation

import futures.SettableFuture

import groups.CommunityGroup

import holders.ListenerHolder

import http.Call
import http.Callback
import http.Response

import java.io.File
import java.io.IOException
import java.io.StringReader
import java.util.ArrayDeque
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import jsonutils.JsonChecks

import kotlin.reflect.KClass

import app.taskloader.Loader

import loaders.LoaderCallbacks

import localbroadcast.LocalBroadcastManager

import logging.Logger

import navigation.LinkSource

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import playerbus.PlayerEventDispatcher

import playerevents.PlayerEventData
import playerevents.PlayerEventType

import preconditions.Preconditions

import receivers.UploadResultReceiver

import recap.RecapBitmapLoader

import records.CursorHelper

import resources.Resource

import rest.RestCall
import rest.RestCallback
import rest.RestUtils

import restore.CursorHelperFactory

import room.RoomSQLiteQuery

import serialization.CacheEntry
import serialization.ClassValueReferences
import serialization.SerializerCache
import serialization.SoftReferenceHolder

import serializer.KSerializer

import sharedata.ShareData

import sharing.ShareBuilder

import strings.StringAppender

import symptoms.SymptomsParams

import tasks.BoundTask

import transformparams.TransformParams

import transforms.TransformTarget

import ts.TrackIdGenerator

import webplayer.ScriptExecutor

import webscripts.ScriptCallback

/**
 * One object serves many unrelated interfaces. Kind and the two slots are fixed by the constructor
 * used, and calling a method meant for another kind fails with ClassCastException.
 */
open class MultiHandler : z_2, ResourceEncoder, Callback, OnNativeAdCloseListener, CursorHelperFactory, OTCallback,
    ItemActionListener, LoaderCallbacks, CommandFactory, SerializerCache {

    // Selects which of the merged behaviours this instance performs.
    @JvmField
    val kind: Int

    /**
     * What this holds depends on the constructor. Some constructors leave it null.
     */
    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(kind: Int, value0: Any?, value1: Any?) {
        this.kind = kind
        primary = value0
        secondary = value1
    }

    /**
     * Kind 13 calls b() on the profile helper before passing the failure on. Other kinds hide the
     * fragment view and call d_2.h with a null second argument.
     */
    override fun onFailure(response: OTResponse?) {
        when (kind) {
            13 -> {
                com.lansano.otpublishers.headless.Internal.profile.b_2(
                    (secondary as com.lansano.otpublishers.headless.Internal.Network.g_2).a
                ).b()
                (primary as OTCallback).onFailure(response)
            }
            else -> {
                (primary as com.lansano.otpublishers.headless.UI.fragment.n_2).u1().b.visibility = View.GONE
                com.lansano.otpublishers.headless.cmp.d_2.h(secondary as Context, null)
            }
        }
    }

    /**
     * Host is ignored and secondary stays null.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(host: ConsentHost, target: ConsentTarget) {
        kind = 4
        primary = target
    }

    constructor(value1: Any?, kind: Int) {
        this.kind = kind
        secondary = value1
    }

    /**
     * The flag is never read. Note the order: secondary comes first here, unlike the
     * three-argument constructor.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(value1: Any?, kind: Int, value0: Any?, dummy: Boolean) {
        this.kind = kind
        secondary = value1
        primary = value0
    }

    // Resolves the OneTrust preferences of the active profile when multi-profile support is on.
    constructor(context: Context) {
        kind = 12
        primary = context
        var multiProfile = false
        val defaultPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
            0
        )
        var preferences: SharedPreferences? = defaultPreferences
        val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
        var profilePreferences: SharedPreferences? = null
        var cmpProfilePreferences: SharedPreferences? = null
        var resolved = false
        if (cmpEnabled) {
            val userPreferences = (if (cmpEnabled)
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
            else
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, userPreferences,
                    "OT_ENABLE_MULTI_PROFILE")) {
                // The id falls back to an empty string when no active profile is stored.
                val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.c(3, "OTCMP", "activeprofileId = $profileId")
                cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                    defaultPreferences, profileId, 0)
                multiProfile = true
                resolved = true
            }
        }
        if (!resolved) {
            val userPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
            else
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, userPreferences,
                    "OT_ENABLE_MULTI_PROFILE")) {
                val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                    defaultPreferences, profileId, 1)
                multiProfile = true
            }
        }
        if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfile) {
            preferences = cmpProfilePreferences
        } else if (multiProfile) {
            preferences = profilePreferences
        }
        secondary = preferences
    }

    /**
     * A throwing callback is printed rather than propagated, except for what throwIfFatal
     * rethrows.
     */
    override fun onFailure(call: Call, ioException: IOException) {
        try {
            (primary as RestCallback).onFailure(secondary as RestCall, ioException)
        } catch (exception: Throwable) {
            RestUtils.throwIfFatal(exception)
            exception.printStackTrace()
        }
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        secondary = WorkTagInsertionAdapter(database, 6)
        WorkTagDeleteStatement(database, 20)
    }

    /**
     * There is one output slot per caption format. Slots stay null until createTracks fills them,
     * so createTracks must run before consume.
     */
    constructor(closedCaptionFormats: List<*>) {
        kind = 20
        primary = closedCaptionFormats
        secondary = arrayOfNulls<TrackOutput>(closedCaptionFormats.size)
    }

    /**
     * Kind 5 backs release. Kind 22 has no target, so getDelegate returns null. Any other kind
     * starts an observable plus future at state z_2.y.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                primary = HashMap<String?, Any?>()
                secondary = WriteLockPool()
            }
            22 -> {
                primary = TransformParams()
                secondary = null
            }
            24 -> {
                val builder = ShareBuilder(4)
                primary = builder
                secondary = BoundTask(builder, 6)
            }
            else -> {
                primary = G_2<Any?>()
                secondary = SettableFuture()
                markState(z_2.y)
            }
        }
    }

    constructor(target: TransformTarget) {
        kind = 22
        primary = TransformParams()
        secondary = target
    }

    constructor(compute: Function1<*, *>) {
        kind = 25
        primary = compute
        secondary = ClassValueReferences()
    }

    /**
     * Only bits 0x30 of oper are looked at. 0x10 means join and every other value means leave. For
     * example, 0x13 joins, while 0x21, 0x31 and 0x01 all leave. The masked mode is also handed to
     * SyncCommand.
     */
    override fun createCommand(oper: Int, dataPkg: Any?): Command {
        val group = dataPkg as CommunityGroup
        val mode = oper and 0x30
        val operation: Int
        val qualifier: String
        if (mode == 16) {
            operation = 0
            qualifier = "CommunityGroupServerActionCommand/JOIN"
        } else {
            operation = 1
            qualifier = "CommunityGroupServerActionCommand/LEAVE"
        }
        val account = primary as Account
        val command = SyncCommand(GroupActionCommand(account, operation, group, Long.MIN_VALUE), mode,
            secondary as Context, group, account, 1)
        command.tag = qualifier
        return command
    }

    /**
     * The 9 bytes are two 4-byte ints plus one byte. They are consumed even when the header does
     * not match, and that payload is then skipped. With fewer than 9 bytes left, nothing is read.
     */
    fun consume(timeUs: Long, data: ParsableByteArray) {
        if (data.bytesLeft() >= 9) {
            val header = data.readInt()
            val identifier = data.readInt()
            val typeCode = data.readUnsignedByte()
            if (header == 434 && identifier == 1195456820 && typeCode == 3) {
                @Suppress("UNCHECKED_CAST")
                CeaUtil.consume(timeUs, data, secondary as Array<TrackOutput?>)
            }
        }
    }

    fun createTracks(output: ExtractorOutput, idGenerator: TrackIdGenerator) {
        @Suppress("UNCHECKED_CAST")
        val outputs = secondary as Array<TrackOutput?>
        for (i in outputs.indices) {
            idGenerator.generateNewId()
            idGenerator.ensureInitialized()
            val track = output.track(idGenerator.trackId, 3)
            val channelFormat = (primary as List<*>)[i] as v_2
            val mimeType = channelFormat.v_3
            // Every format must carry a CEA-608 or CEA-708 MIME type, otherwise track creation
            // throws.
            Assertions.checkArgument("application/cea-608" == mimeType || "application/cea-708" == mimeType,
                "Invalid closed caption MIME type provided: $mimeType")
            val builder = androidx.media3.common.u_2()
            idGenerator.ensureInitialized()
            builder.a = idGenerator.formatId as String?
            builder.l = T_2.o(mimeType)
            builder.e = channelFormat.e
            builder.d = channelFormat.d
            builder.D = channelFormat.b0
            builder.n = channelFormat.L
            track.format(v_2(builder))
            outputs[i] = track
        }
    }

    /**
     * The holder's listener is read at click time, so a listener swapped later is the one called.
     */
    override fun onItemClick(view: View?, item: Any?) {
        val feedItem = item as FeedItem
        ((secondary as ListenerHolder).listener as ItemActionListener).onItemClick(view, feedItem)
    }

    /**
     * Binding null compares work_spec_id = NULL, which SQL never treats as true, so a null id
     * yields an empty list. DISTINCT keeps each tag at most once.
     */
    fun getTagsForWorkSpecId(id: String?): ArrayList<String?> {
        val statement = RoomSQLiteQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        if (id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, id)
        }
        val database: WorkDatabase = primary as WorkDatabase_Impl
        database.b()
        val cursor = DBUtil.query(database, statement, false)
        val tags = try {
            val list = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            list
        } finally {
            cursor.close()
            statement.release()
        }
        return tags
    }

    /**
     * The argument is ignored. This always returns the stored target.
     */
    fun getDelegate(sharedCount: TransformParams?): Any? {
        return secondary as TransformTarget?
    }

    /**
     * The one TransformParams instance is overwritten on every call, so earlier results share
     * these values.
     */
    fun applyTransform(width: Float, height: Float, screenWidth: Any?, screenHeight: Any?, outputLeft: Float,
                       outputTop: Float, matteOverlay: Float): Any? {
        val transformation = primary as TransformParams
        transformation.width = width
        transformation.height = height
        transformation.screenWidth = screenWidth
        transformation.screenHeight = screenHeight
        transformation.outputLeft = outputLeft
        transformation.outputTop = outputTop
        transformation.matteOverlay = matteOverlay
        return getDelegate(transformation)
    }

    /**
     * Every state is published, but the future completes only for y_2, with the state itself, or
     * for w_2, with its exception. Any other state leaves it pending.
     */
    fun markState(state: com.bumptech.glide.c_2) {
        @Suppress("UNCHECKED_CAST")
        (primary as G_2<Any?>).i(state)
        val future = secondary as SettableFuture
        if (state is y_2) {
            future.set(state)
            return
        }
        if (state is w_2) {
            future.setException(state.d)
        }
    }

    /**
     * Reference-counted release: each call drops interestedThreads by one, and the lock leaves the
     * map only when the count reaches zero. For example, with two holders the first release leaves
     * the count at 1 and the lock in place, and the second removes it. An unknown key or a count
     * already below 1 throws instead of unlocking.
     */
    fun release(safeKey: String?) {
        val writeLock = synchronized(this) {
            @Suppress("UNCHECKED_CAST")
            val locks = primary as HashMap<String?, Any?>
            val found = locks[safeKey]
            Preconditions.checkNotNull(found, "Argument must not be null")
            val lock = found as WriteLock
            val held = lock.interestedThreads
            if (held < 1) {
                throw IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey
                        + ", interestedThreads: " + lock.interestedThreads)
            }
            lock.interestedThreads = held - 1
            if (lock.interestedThreads == 0) {
                val removed = locks.remove(safeKey) as WriteLock
                if (removed != lock) {
                    throw IllegalStateException("Removed the wrong lock, expected to remove: " + lock
                            + ", but actually removed: " + removed + ", safeKey: " + safeKey)
                }
                // A freed lock is recycled only while fewer than 10 are pooled. Beyond that it is
                // dropped. The pool is guarded by its own monitor rather than by this.
                val lockPool = secondary as WriteLockPool
                @Suppress("UNCHECKED_CAST")
                val pool = lockPool.pool as ArrayDeque<Any?>
                synchronized(pool) {
                    if (pool.size < 10) {
                        pool.offer(removed)
                    }
                }
            }
            lock
        }
        // The unlock runs after the synchronized(this) block ends, so the map monitor is never
        // held while the write lock is released.
        writeLock.lock.unlock()
    }

    /**
     * Blocks until every distinct URI reports back or the timeout passes. An empty array returns
     * an empty map without registering a receiver.
     */
    fun uploadImages(type: String?, uris: Array<Uri>, tag: String): Map<*, *> {
        val length = uris.size
        if (length > 0) {
            val latch = CountDownLatch(length)
            val context = primary as Context
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            val results = Collections.synchronizedMap(HashMap<Uri, Any?>())
            val receiver = UploadResultReceiver(results, latch)
            // The counter suffix gives each call its own broadcast action, so concurrent uploads
            // never receive each other's results.
            val action = tag + RequestCounter.NEXT_ID.getAndIncrement().toString()
            broadcastManager.registerReceiver(receiver, IntentFilter(action))
            try {
                val commands = LinkedList<ServiceCommand>()
                for (uri in uris) {
                    // A repeated URI gets no second command, so its latch count is released here.
                    // Otherwise the latch could only end by timing out.
                    if (!results.containsKey(uri)) {
                        results[uri] = null
                        commands.add(ImageUploadCommand(type, uri))
                    } else {
                        latch.countDown()
                    }
                }
                for (command in commands) {
                    command.start(context, action)
                }
                // Only distinct URIs count toward the timeout. For example, 3 distinct URIs wait
                // (2 * 0.5 + 1) * 360000 = 720000 ms.
                val size = commands.size
                var allUploaded = true
                // Six minutes for the first image and three more for each further one.
                latch.await((((size - 1) * 0.5f + 1.0f) * 360000.0f).toLong(), TimeUnit.MILLISECONDS)
                var uploaded = 0
                for (uri in results.keys) {
                    if (results[uri] == null) {
                        allUploaded = false
                        continue
                    }
                    uploaded++
                }
                // Successful uploads are counted even when some others failed, because the failure
                // exception is thrown only after this.
                if (uploaded > 0) {
                    (secondary as UploadCounter).addUploaded(uploaded)
                }
                if (!allUploaded) {
                    throw CommandExecutionException("Image upload failed")
                }
            } catch (e: InterruptedException) {
                // An interrupt returns an empty map and skips the upload counter, even if some
                // images were already uploaded.
                Logger.error(tag, "Interrupted image upload", e)
                return Collections.EMPTY_MAP
            } finally {
                broadcastManager.unregisterReceiver(receiver)
            }
            return results
        }
        return Collections.EMPTY_MAP
    }

    /**
     * The transition event is dispatched before the player is asked to move.
     */
    fun playlistItem(index: Int) {
        (secondary as PlayerEventDispatcher).dispatch(PlayerEventType.PLAYLIST_ITEM_TRANSITION, PlayerEventData(null))
        val script = "playerInstance." + "playlistItem($index);"
        (primary as ScriptExecutor).execute(script, true, emptyArray<ScriptCallback>())
    }

    fun trigger(event: String?, argument: String?) {
        val script = android.support.v4.media.c_2.o("jwplayer.mobileSdk.trigger(", event, ", ", argument, ");")
        (primary as ScriptExecutor).execute(script, true, emptyArray<ScriptCallback>())
    }

    fun trigger(event: String?, first: String?, second: String?) {
        val script = com.lansano.otpublishers.headless.Internal.Helper.b_2.o(
            android.support.v4.media.c_2.v("jwplayer.mobileSdk.trigger(", event, ", ", first, ", "), second, ");")
        (primary as ScriptExecutor).execute(script, true, emptyArray<ScriptCallback>())
    }

    /**
     * Own links stay in this package, tagged as in-app. All other links are resolved to an
     * external handler.
     */
    override fun createIntent(): Intent {
        val intent = Intent("android.intent.action.VIEW")
        val linkUrl = secondary as String
        intent.setData(Uri.parse(linkUrl))
        val context = primary as Context
        if (WTEDeepLinkingActivity.isOwnLink(context, linkUrl)) {
            intent.setPackage(context.packageName)
            intent.putExtra(IntentExtras.EXTRA_SOURCE, LinkSource.IN_APP)
            return intent
        }
        return CommonUtils.resolveExternalIntent(context, intent)
    }

    fun trigger(event: String?, first: String?, second: String?, third: String?) {
        val script = com.valtator.google.c_2.k(
            android.support.v4.media.c_2.v("jwplayer.mobileSdk.trigger(", event, ", ", first, ", "),
            second, ", ", third, ");")
        (primary as ScriptExecutor).execute(script, true, emptyArray<ScriptCallback>())
    }

    override fun getEncodeStrategy(options: Options?): Int {
        return 2
    }

    /**
     * The soft reference is the fast path. When it is unset or cleared, the entry is computed
     * under the holder's lock.
     */
    override fun get(key: KClass<*>): KSerializer? {
        val holder = (secondary as ClassValueReferences).get(key.java) as SoftReferenceHolder
        val cached = holder.reference.get()
        return ((cached ?: holder.getOrSetWithLock(CacheComputation(3, this, key))) as CacheEntry).serializer
    }

    fun trigger(event: String?, first: String?, second: String?, third: String?, fourth: String?) {
        val builder = android.support.v4.media.c_2.v("jwplayer.mobileSdk.trigger(", event, ", ", first, ", ")
        StringAppender.append(builder, second, ", ", third, ", ")
        val script = com.lansano.otpublishers.headless.Internal.Helper.b_2.o(builder, fourth, ");")
        (primary as ScriptExecutor).execute(script, true, emptyArray<ScriptCallback>())
    }

    /**
     * The optional primary listener is called before the holder's listener.
     */
    override fun onItemAction(view: View?, item: Any?) {
        val feedItem = item as FeedItem
        (primary as FeedItemListener?)?.onItemAction(view, feedItem)
        ((secondary as ListenerHolder).listener as ItemActionListener).onItemAction(view, feedItem)
    }

    /**
     * Ads are matched by identity and only the first match becomes an empty slot. The external
     * callback runs even when no slot matched.
     */
    override fun onCloseAd(placement: NativeAd?) {
        val emptySlot = FeedAdsAdapter.EMPTY_SLOT
        val adsAdapter = secondary as FeedAdsAdapter
        val items = adsAdapter.items
        for (i in items.indices) {
            if (items[i] === placement) {
                items[i] = emptySlot
                adsAdapter.refresh()
                break
            }
        }
        (primary as AdCloseCallback?)?.onCloseAd(placement)
    }

    /**
     * Kind 17 needs args carrying both the account and the params, otherwise the !! throws.
     * Enabled defaults to true. Other kinds need a bitmap already set on the controller.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader {
        when (kind) {
            17 -> {
                val account = BundleCompat.getParcelable(args!!, IntentExtras.EXTRA_ACCOUNT, Account::class.java)!!
                        as Account
                val enabled = args.getBoolean(IntentExtras.EXTRA_ENABLED, true)
                val symptomsParams = BundleCompat.getParcelable(args,
                    "GetSymptomsRecommendedContentLoader.ACTIVITY", SymptomsParams::class.java)!! as SymptomsParams
                return GetSymptomsRecommendedContentLoader(primary as SymptomsRelatedContentActivity, account,
                    enabled, symptomsParams)
            }
            else -> {
                val controller = secondary as RecapBitmapLoader
                val bitmap = requireNotNull(controller.bitmap)
                val title = controller.caption
                return SharePngLoader(primary as PregnancyRecap2Activity, bitmap, title)
            }
        }
    }

    /**
     * For kind 17, a null result shows the empty state. Otherwise the symptoms confirmation comes
     * from the A/B config.
     */
    override fun onLoadFinished(loader: Loader, data: Any?) {
        when (kind) {
            17 -> {
                val result = data as LoaderResult
                val content = result.getData() as SymptomsRecommendedContent?
                val activity = (secondary as SymptomsContentCallbacks).activity as SymptomsRelatedContentActivity
                activity.progressView?.visibility = View.GONE
                if (content == null) {
                    activity.showNoContent()
                } else {
                    val introText = activity.getString(2132018353)
                    val contentType = (activity.symptomsParams.value as SymptomsParams?)?.type ?: 0
                    val config = AbTestSettings.getInstance(activity).getSymptomsConfig()
                    var confirmations: SymptomsConfirmations? = null
                    if (config != null && config.length != 0) {
                        val reader = JsonReader(StringReader(config))
                        try {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                if (reader.nextName() == "SymptomsConfirmation") {
                                    confirmations = AbTestParser.readSymptomsConfirmations(reader)
                                    continue
                                }
                                reader.skipValue()
                            }
                            reader.endObject()
                        } catch (e: Throwable) {
                            Logger.error("SymptomsRelatedContentConfirmationReader", "Unable to parse content", e)
                        } finally {
                            CommonUtils.closeQuietly(reader)
                        }
                    }
                    var confirmation: SymptomsConfirmation? = null
                    if (confirmations != null) {
                        val fallback = ConfirmationSelector(5)
                        // Type 2 selects tertiary and 3 selects secondary. Type 0, used when no
                        // params are stored, and all other types go through the fallback selector.
                        confirmation = when (contentType) {
                            1 -> confirmations.getPrimary()
                            2 -> confirmations.getTertiary()
                            3 -> confirmations.getSecondary()
                            else -> fallback.invoke(confirmations, contentType)
                        } as SymptomsConfirmation?
                    }
                    val newItem = ConfirmationItem(introText, confirmation, content)
                    val adapter = activity.adapter
                    // The adapter is redrawn only when the new item differs from the current one.
                    if (adapter != null && adapter.item != newItem) {
                        adapter.item = newItem
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            else -> {
                val result = data as LoaderResult
                val recapLoader = loader as SharePngLoader
                val title = recapLoader.recapText
                val uri = result.getData() as Uri?
                val controller = secondary as RecapBitmapLoader
                val activity = controller.activity
                // The progress indicator is hidden first, whatever the result. The loader is then
                // destroyed on success and failure alike, so it will not redeliver.
                activity.setProgressVisible(false)
                if (uri != null) {
                    val builder = ShareBuilder(7)
                    val shareData = builder.data as ShareData
                    shareData.text = title
                    shareData.mimeType = "image/png"
                    shareData.streamUri = uri
                    builder.build(1).launch(activity)
                } else {
                    CommonUtils.showToast(2132018589, activity)
                }
                LoaderUtils.destroyLoader(controller.getLoaderManager(), recapLoader.id)
            }
        }
    }

    override fun onLoaderReset(loader: Loader) {
        // Nothing is held between loads.
    }

    /**
     * A parse failure goes to onFailure, and onResponse is then never called. Exceptions from the
     * callback are printed unless throwIfFatal rethrows them, so they never reach the caller of
     * this method.
     */
    override fun onResponse(call: Call, response: Response) {
        val callback = primary as RestCallback
        val restCall = secondary as RestCall
        val parsed = try {
            restCall.parseResponse(response)
        } catch (exception: Throwable) {
            RestUtils.throwIfFatal(exception)
            try {
                callback.onFailure(restCall, exception)
            } catch (failure: Throwable) {
                RestUtils.throwIfFatal(failure)
                failure.printStackTrace()
            }
            return
        }
        try {
            callback.onResponse(restCall, parsed)
        } catch (exception: Throwable) {
            RestUtils.throwIfFatal(exception)
            exception.printStackTrace()
        }
    }

    /**
     * Kind 13 only forwards to the wrapped callback. Other kinds resolve the same profile
     * preferences as the Context constructor and write false under OT_CMP_PC_DATA_FETCH_REQUIRED
     * there.
     */
    override fun onSuccess(response: OTResponse?) {
        when (kind) {
            13 -> {
                (primary as OTCallback).onSuccess(response)
            }
            else -> {
                val fragment = primary as com.lansano.otpublishers.headless.UI.fragment.n_2
                fragment.A1()
                fragment.u1().b.visibility = View.GONE
                val context = secondary as Context
                val defaultPreferences = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    0
                )
                var preferences: SharedPreferences? = defaultPreferences
                val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
                // Starts true and is cleared only when neither check finds multi-profile enabled,
                // so the default file is then used.
                var multiProfile = true
                var profilePreferences: SharedPreferences? = null
                var cmpProfilePreferences: SharedPreferences? = null
                var resolved = false
                if (cmpEnabled) {
                    val userPreferences = (if (cmpEnabled)
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, userPreferences,
                            "OT_ENABLE_MULTI_PROFILE")) {
                        val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $profileId")
                        cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                            defaultPreferences, profileId, 0)
                        resolved = true
                    }
                }
                if (!resolved) {
                    val userPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, userPreferences,
                            "OT_ENABLE_MULTI_PROFILE")) {
                        val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(context,
                            defaultPreferences, profileId, 1)
                    } else {
                        multiProfile = false
                    }
                }
                if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfile) {
                    preferences = cmpProfilePreferences
                } else if (multiProfile) {
                    preferences = profilePreferences
                }
                com.valtator.google.c_2.s(preferences, "OT_CMP_PC_DATA_FETCH_REQUIRED", false)
            }
        }
    }

    /**
     * Does nothing for null data or when the fragment has no UI property. A JSONException is
     * logged, leaving any visibility changes already made.
     */
    fun onDisclosureFetched(disclosureData: JSONObject?) {
        OTLogger.c(3, "VendorDetail", "onDisclosureFetched: $disclosureData")
        if (disclosureData != null) {
            val fragment = primary as com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.d_2
            val uiProperty = fragment.s0
            if (uiProperty != null) {
                val configuration = fragment.t0
                val labels = fragment.y0
                val vendor = secondary as JSONObject?
                val disclosuresAdapter = com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.k(disclosureData,
                    uiProperty, vendor, configuration, labels)
                try {
                    if (JsonChecks.isEmpty(disclosureData)) {
                        fragment.disclosureLyt.visibility = View.GONE
                    }
                    // The disclosure list is shown only for a non-empty "disclosures" array.
                    if (!JsonChecks.isEmpty(disclosureData) && disclosureData.has("disclosures")
                        && disclosureData.getJSONArray("disclosures").length() > 0) {
                        fragment.disclosureLyt.visibility = View.VISIBLE
                        fragment.disclosureLabel.visibility = View.VISIBLE
                        fragment.disclosureRv.layoutManager = LinearLayoutManager()
                        fragment.disclosureRv.adapter = disclosuresAdapter
                    }
                    // A missing "domains" key yields an empty array rather than null.
                    var domains: JSONArray? = JSONArray()
                    if (disclosureData.has("domains")) {
                        domains = disclosureData.getJSONArray("domains")
                    }
                    if (domains != null) {
                        fragment.disclosureLyt.visibility = View.VISIBLE
                        fragment.domainUsedTitle.visibility = View.VISIBLE
                        fragment.domainUsedTitle.text = fragment.y0?.x
                        androidx.core.view.T_2.l(fragment.domainUsedTitle, true)
                        val domainLabels = fragment.y0
                        val domainsAdapter = if (domainLabels != null) {
                            DomainsAdapter(domains, domainLabels, uiProperty, fragment.t0)
                        } else {
                            null
                        }
                        fragment.domainUsedRv.layoutManager = LinearLayoutManager()
                        fragment.domainUsedRv.adapter = domainsAdapter
                    }
                    fragment.domainUsedTitle.visibility = View.GONE
                    OTLogger.c(3, "VendorDetail", "empty domains for vendor id " + fragment.k0)
                } catch (e: JSONException) {
                    OTLogger.h("VendorDetail", "showVendorDisclosureDetails: $e")
                }
            }
        }
    }

    /**
     * Nothing is sent without a stored log template. A default log while the banner is due sends
     * the stored default payload as is. Otherwise the template is updated, persisted and then
     * sent.
     */
    fun logConsent(consentData: JSONObject?, isDefault: Boolean) {
        val preferences = secondary as SharedPreferences
        val logData = preferences.getString("OTT_CONSENT_LOG_DATA", "")
        val defaultPayload = preferences.getString("OT_CL_DEFAULT_PAYLOAD", "")
        if (com.lansano.otpublishers.headless.Internal.a_2.p(logData)) {
            OTLogger.c(5, "ConsentLogging", "consentLogging not initialized.")
            return
        }
        val context = primary as Context
        if (isDefault && OTPublishersHeadlessSDK(context).shouldShowBanner()) {
            try {
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(defaultPayload)) {
                    val payload = JSONObject(defaultPayload)
                    OTLogger.c(4, "ConsentLogging", "payloadObj default" + payload.getJSONObject("consentPayload"))
                    OTLogger.c(4, "ConsentLogging", "consent obj default$payload")
                    com.lansano.otpublishers.headless.Internal.Network.g_2(context)
                        .c(1, payload.getString("consentApi"), payload.getJSONObject("consentPayload").toString())
                    return
                }
                OTLogger.c(5, "ConsentLogging", "consentLogging not initialized.")
                return
            } catch (e: JSONException) {
                com.valtator.google.c_2.w("Error while logging consent for default values.", e, 5, "ConsentLogging")
                return
            }
        }
        try {
            val logObject = JSONObject(logData)
            if (updateConsentPayload(logObject, consentData, isDefault)) {
                val userPreferences = com.lansano.otpublishers.headless.Internal.Preferences.c_2(context,
                    "OTT_DEFAULT_USER")
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER")
                // The updated template is saved before sending, so the next log starts from these
                // transaction types.
                JsonPreferences.putJson(logObject, userPreferences.e().edit(), "OTT_CONSENT_LOG_DATA")
                val consentApi = logObject.getString("consentApi")
                val payload = logObject.getJSONObject("consentPayload").toString()
                OTLogger.c(4, "ConsentLogging", "payloadObj$payload")
                OTLogger.c(4, "ConsentLogging", "consent obj$logObject")
                com.lansano.otpublishers.headless.Internal.Network.g_2(context).c(1, consentApi, payload)
            }
        } catch (e: JSONException) {
            com.valtator.google.c_2.w("error in reading old consent data. error - ", e, 6, "ConsentLogging")
        }
    }

    /**
     * Returns false, leaving logData untouched, when the template lacks a payload or purposes. On
     * success consentPayload is replaced by an object, which logConsent then reads with
     * getJSONObject.
     */
    @Throws(JSONException::class)
    fun updateConsentPayload(logData: JSONObject, consentData: JSONObject?, isDefault: Boolean): Boolean {
        val payloadText = logData.optString("consentPayload")
        if (com.lansano.otpublishers.headless.Internal.a_2.p(payloadText)) {
            OTLogger.c(4, "ConsentLogging", "Created consent logging template contains no payload")
            return false
        }
        val payload = JSONObject(payloadText)
        val purposesText = payload.optString("purposes")
        if (com.lansano.otpublishers.headless.Internal.a_2.p(purposesText)) {
            OTLogger.c(4, "ConsentLogging", "Created consent logging template contains no purpose")
            return false
        }
        val groupMapText = (secondary as SharedPreferences).getString("OTT_INTERNAL_PURPOSE_GROUP_MAP", "")
        val groupMap = JSONObject(groupMapText)
        val purposes = JSONArray(purposesText)
        // Default logging keeps the purposes exactly as the template stored them.
        if (!isDefault) {
            for (i in 0 until purposes.length()) {
                val groupId = groupMap.optString(purposes.getJSONObject(i).getString("Id"))
                // Purposes whose Id has no group mapping are left without a TransactionType.
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(groupId)) {
                    var transactionType = "CONFIRMED"
                    // consentData must be non-null here. A value of 0 or less gives OPT_OUT and
                    // anything higher gives CONFIRMED. For example, {"G1": 1} confirms the purpose
                    // mapped to G1.
                    if (consentData!!.has(groupId)) {
                        val purpose = purposes.getJSONObject(i)
                        if (consentData.getInt(groupId) <= 0) {
                            transactionType = "OPT_OUT"
                        }
                        purpose.put("TransactionType", transactionType)
                    } else {
                        // If the new consent omits the group, the stored status from f_2 decides,
                        // unless V reports the group. In that case no TransactionType is set.
                        val context = primary as Context
                        if (!com.lansano.otpublishers.headless.Internal.Network.f_2(context, 1).V(groupId)) {
                            val purpose = purposes.getJSONObject(i)
                            if (com.lansano.otpublishers.headless.Internal.Network.f_2(context, 1).i(groupId) <= 0) {
                                transactionType = "OPT_OUT"
                            }
                            purpose.put("TransactionType", transactionType)
                        }
                    }
                } else {
                    OTLogger.c(3, "ConsentLogging", "always active purpose not updated")
                }
            }
        }
        payload.put("purposes", purposes)
        logData.put("consentPayload", payload)
        return true
    }

    /**
     * Data must be a Resource holding a BitmapDrawable. Its bitmap is wrapped with the pool so the
     * bitmap encoder can write it.
     */
    override fun encodeToFile(data: Any?, file: File?, options: Options?): Boolean {
        val bitmap = ((data as Resource).get() as BitmapDrawable).bitmap
        val bitmapResource = BitmapResource(primary as BitmapPool?, bitmap)
        return (secondary as BitmapEncoder).encodeToFile(bitmapResource, file, options)
    }

    /**
     * Always returns a groups helper, whatever the kind.
     */
    override fun createHelper(cursor: Cursor): CursorHelper {
        return GroupsCursorHelper(cursor)
    }

    companion object {
        @JvmField
        var instance: MultiHandler? = null
    }
}
