package androidx.webkit.internal

import android.accounts.Account
import android.app.ActivityOptions
import android.content.Context
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.SpannableStringBuilder
import android.util.Log
import android.util.Pair
import android.view.View
import android.webkit.WebView
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.fragment.app.FragmentActivity as P_2
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.media3.common.ColorInfo
import androidx.media3.common.ParserException
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.mkv.MatroskaExtractor
import androidx.viewpager2.widget.ViewPager2
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import app.adapter.CustomScalarAdapters
import app.adapter.ResponseWriter
import app.adapter.ValueWriter
import app.adapter2.CallbackHolder
import app.adapter2.CommunityMessagesAdapter
import app.adapter2.ConsentListAdapter2
import app.adapter2.EmptySymptomWeekReport
import app.adapter2.FeedAdapter3
import app.adapter2.FeedingAdapter
import app.adapter2.LabelKey
import app.adapter2.ObjectActionListener
import app.adapter2.ShareListener
import app.adapter2.UriListener
import app.ads2.VideoEntry
import app.article.adapter.FeedAdapter
import app.article.adapter.FeedCardListener
import app.cache.BoundedCache
import app.cancel.PcUiParser
import app.color.AccessibilityLabels
import consent.webview.WebviewConsentHelper
import app.consent.util.IntentActions
import app.consent2.IabConsentParser
import app.consent2.MultiHandler
import app.dialog.ClickActionDispatcher
import app.dialog2.AccountDialog
import app.dialog2.CommonSymptomsReportDialogFragment
import app.feed.ui.StatusViews
import app.feed.ui.TrackerCardHolder
import app.helpers.AppHelpers
import app.loaders.AccountCommandLoader
import app.loaders.EntityHolder
import app.loaders.GroupFeedLoader
import app.loaders.NativeArticleLoader
import app.loaders.SpannableHolder
import app.measure.ViewBounds
import app.network.NetworkRequest
import app.network.RequestBody
import app.network.RequestBuilder
import app.player.SurfaceHolderProvider
import player.VideoSurfaceManager
import app.stats.VideoFormat
import app.sync2.JournalMerged
import app.text.LinkSpan
import app.text.SpanApplier
import app.ad.webbridge.FragmentFactory
import app.webkit.PeerFactory
import com.bumptech.glide.load.Option
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.viewholders.OnBannerAdCloseListener
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.feeding.ContentLoader
import com.zennezo.ui.feeding.FeedingCursorLoader
import com.zennezo.ui.feeding.NetworkRequests
import com.zennezo.ui.feeding.SymptomEntriesCursorLoader
import com.zennezo.ui.feeding.promo.FeedingPromoActivity
import com.zennezo.ui.fragment.CommunityGroupDetailFragment
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.ui.view.ExpandableVerticalContainer
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import java.lang.reflect.InvocationHandler
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.Objects
import java.util.Optional
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import okhttp3.ResponseBody
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * Each instance plays one role, chosen by the kind in `a`, and `b` holds the object that role
 * works on. Every method casts `b` to the type it expects, so calling a method that belongs to
 * another role throws ClassCastException. Only the loader callbacks branch on `a`.
 */
class i_2 : WebMessageListenerBoundaryInterface, AccessibilityViewCommand, ValueWriter,
    UriListener, ShareListener, ObjectActionListener, OnBannerAdCloseListener, Option.CacheKeyUpdater<Long>,
    FeedCardListener, SpanApplier, RequestBuilder, LoaderManager.LoaderCallbacks<Any?>, Callback<Any?>,
    Converter<ResponseBody, Any> {

    /**
     * This is fixed at construction and picks the branch taken in onCreateLoader and
     * onLoadFinished.
     */
    @JvmField
    val a: Int

    /**
     * This has no declared type and is cast on every use, so the kind and the object stored here
     * must match.
     */
    @JvmField
    var b: Any? = null

    constructor(delegate: Any?, kind: Int) {
        a = kind
        b = delegate
    }

    /**
     * This builds the state that some kinds need up front. Kind 27 leaves `b` null, and any kind
     * not listed gets an empty LinkedHashSet.
     */
    constructor(kind: Int) {
        a = kind
        when (kind) {
            // An async Handler's messages are not held back by synchronous barriers on the main
            // looper.
            6 -> b = Handler.createAsync(Looper.getMainLooper())
            14 -> b = ParsableByteArray()
            17 -> b = BoundedCache(500L)
            // This two-slot array is the x/y out-parameter that k() reuses on every call.
            18 -> b = IntArray(2)
            // Eight bytes hold exactly one Long for update().
            20 -> b = ByteBuffer.allocate(8)
            27 -> {}
            else -> b = LinkedHashSet<Any?>()
        }
    }

    constructor(context: Context) {
        a = 16
        b = WebviewConsentHelper(context, 2)
    }

    constructor(wrappedAdapter: ValueWriter) {
        a = 5
        b = wrappedAdapter
    }

    /**
     * A session without a token is rejected here, before a controller is built from it.
     */
    constructor(context: Context, session: android.support.v4.media.session.o_2) {
        a = 29
        val token = (session.b as android.support.v4.media.session.m_2).c
        if (token == null) {
            throw IllegalArgumentException("sessionToken must not be null")
        }
        Collections.synchronizedSet(HashSet<Any?>())
        b = android.support.v4.media.session.f_2(context, token)
    }

    companion object {
        @JvmStatic
        fun M(activity: P_2, vararg sharedElements: androidx.core.util.Pair<*, *>): i_2 {
            // The androidx pairs are copied into platform pairs because
            // makeSceneTransitionAnimation takes android.util.Pair. Each first must be a View and
            // each second a String, or the cast throws.
            val pairs = arrayOfNulls<Pair<View, String>>(sharedElements.size)
            for (index in sharedElements.indices) {
                val element = sharedElements[index]
                pairs[index] = Pair.create(element.first as View, element.second as String)
            }
            return i_2(ActivityOptions.makeSceneTransitionAnimation(activity, *pairs), 1)
        }
    }

    private fun O(loader: Loader<Any?>) {}

    private fun P(loader: Loader<Any?>) {}

    private fun T(loader: Loader<Any?>) {}

    override fun getSupportedFeatures(): Array<String> {
        // These features are advertised to the WebView boundary, which is why onPostMessage can
        // receive array-buffer payloads as well as strings.
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun applySpan(spannableStringBuilder: SpannableStringBuilder, i: Int, i2: Int) {
        val trackerCardHolder = this.b as TrackerCardHolder
        val linkListener = trackerCardHolder.linkListener
        trackerCardHolder.textView.getCurrentTextColor()
        spannableStringBuilder.setSpan(LinkSpan(null, linkListener), i, i2, 33)
    }

    override fun buildRequest(): Any {
        val accessibilityLabels = this.b as AccessibilityLabels
        return NetworkRequest(
            accessibilityLabels.requestBody as RequestBody,
            accessibilityLabels.client as com.lansano.otpublishers.headless.Internal.Network.f_2
        )
    }

    /**
     * The extra binder is tried first. If it throws RemoteException, the error is logged and the
     * platform controller's state is used instead. Returns null when the platform reports no
     * state.
     */
    fun J(): PlaybackStateCompat? {
        val mediaController = this.b as android.support.v4.media.session.f_2
        val token = mediaController.e
        if (token.b() != null) {
            try {
                return token.b().getPlaybackState()
            } catch (e: RemoteException) {
                Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e)
            }
        }
        val playbackState = mediaController.a.getPlaybackState()
        var playbackStateCompat: PlaybackStateCompat? = null
        if (playbackState != null) {
            val customActions = android.support.v4.media.session.p_2.j(playbackState)
            var compatActions: ArrayList<PlaybackStateCompat.CustomAction?>? = null
            if (customActions != null) {
                val actions = ArrayList<PlaybackStateCompat.CustomAction?>(customActions.size)
                for (obj in customActions) {
                    // Null custom actions stay in the list as null, so positions match the
                    // platform list.
                    if (obj != null) {
                        val customAction = obj as PlaybackState.CustomAction
                        val extras = android.support.v4.media.session.p_2.l(customAction)
                        android.support.v4.media.session.o_2.q(extras)
                        val compatAction = PlaybackStateCompat.CustomAction(
                            android.support.v4.media.session.p_2.f(customAction),
                            android.support.v4.media.session.p_2.o(customAction),
                            android.support.v4.media.session.p_2.m(customAction), extras
                        )
                        // Keeps the platform action alongside its compat copy.
                        compatAction.e = customAction
                        actions.add(compatAction)
                    } else {
                        actions.add(null)
                    }
                }
                compatActions = actions
            }
            val extras = android.support.v4.media.session.q_2.a(playbackState)
            android.support.v4.media.session.o_2.q(extras)
            playbackStateCompat = PlaybackStateCompat(
                android.support.v4.media.session.p_2.r(playbackState),
                android.support.v4.media.session.p_2.q(playbackState),
                android.support.v4.media.session.p_2.i(playbackState),
                android.support.v4.media.session.p_2.p(playbackState),
                android.support.v4.media.session.p_2.g(playbackState),
                0,
                android.support.v4.media.session.p_2.k(playbackState),
                android.support.v4.media.session.p_2.n(playbackState),
                compatActions,
                android.support.v4.media.session.p_2.h(playbackState), extras
            )
            // Keeps the platform state alongside its compat copy.
            playbackStateCompat.p = playbackState
        }
        return playbackStateCompat
    }

    /**
     * A null from the wrapped converter becomes Optional.empty() rather than null.
     */
    override fun convert(value: ResponseBody): Any {
        @Suppress("UNCHECKED_CAST")
        return Optional.ofNullable((this.b as Converter<ResponseBody, Any?>).convert(value))
    }

    /**
     * The header is told first, then the cached request at that position is dropped, and only then
     * is addAdIfEnabled run, so it no longer sees the closed ad's entry.
     */
    override fun onCloseBannerAd(request: BannerAdRequest) {
        val communityMessagesAdapter = this.b as CommunityMessagesAdapter
        val headerFragment = communityMessagesAdapter.headerFragment
        if (headerFragment != null) {
            headerFragment.onCloseBannerAd(request)
        }
        communityMessagesAdapter.adRequestCache.remove(request.expectedPosition)
        communityMessagesAdapter.addAdIfEnabled()
    }

    /**
     * This unwraps the reflection handlers into a WebMessageCompat and forwards it to the listener
     * in `b`. When the payload feature is on, type 0 is read as a string and type 1 as an array
     * buffer. Any other type gives a null message, which is dropped without calling the listener.
     * Without the feature, the plain string data is used.
     */
    override fun onPostMessage(
        webView: WebView,
        invocationHandler: InvocationHandler,
        uri: Uri,
        z: Boolean,
        invocationHandler2: InvocationHandler,
    ) {
        val webMessageBoundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebMessageBoundaryInterface::class.java, invocationHandler
        )
        val ports = webMessageBoundaryInterface.getPorts()
        val messagePortArr = arrayOfNulls<WebMessagePortImpl>(ports.size)
        for (i in ports.indices) {
            // Each incoming port handler gets its own wrapper, and the array keeps the order of
            // getPorts().
            messagePortArr[i] = WebMessagePortImpl(ports[i])
        }
        val message: WebMessageCompat?
        if (l_2.d.a()) {
            val payload = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebMessagePayloadBoundaryInterface::class.java,
                webMessageBoundaryInterface.getMessagePayload()
            )
            val type = payload.getType()
            message = if (type != 0) {
                if (type != 1) {
                    null
                } else {
                    WebMessageCompat(payload.getAsArrayBuffer())
                }
            } else {
                WebMessageCompat(payload.getAsString())
            }
        } else {
            message = WebMessageCompat(webMessageBoundaryInterface.getData())
        }
        if (message != null) {
            val replyProxy: IsomorphicObjectBoundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                JsReplyProxyBoundaryInterface::class.java, invocationHandler2
            )
            val peer = replyProxy.getOrCreatePeer(PeerFactory(replyProxy, 1)) as f_2
            (this.b as WebViewCompat.WebMessageListener).onPostMessage(webView, message, uri, z, peer)
        }
    }

    /**
     * Retrofit calls onResponse for every HTTP response, including error statuses, so those
     * complete the future normally. Only onFailure completes it exceptionally.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        @Suppress("UNCHECKED_CAST")
        (this.b as CompletableFuture<Response<Any?>>).complete(response)
    }

    override fun onOpenUrl(s: String) {}

    /**
     * String arguments are sent already wrapped in single quotes, while the JSON format is sent
     * bare. For example, z = true and str = "p1" produce "'p1'" and "'auto'".
     */
    fun A(str: String, z: Boolean, videoFormat: VideoFormat, str2: String) {
        val mode = if (z) "auto" else "manual"
        val quotedId = android.support.v4.media.c_2.n("'", str, "'")
        val quotedMode = android.support.v4.media.c_2.n("'", mode, "'")
        val format = FragmentFactory.formatToJson(videoFormat).toString()
        val quotedReason = android.support.v4.media.c_2.n("'", str2, "'")
        (this.b as MultiHandler).dispatchEvent("'visualQuality'", quotedId, quotedMode, format, quotedReason)
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        // The next index comes from the view passed in, but the scroll is done on the pager held
        // by `b`. The scroll happens only when its `O` flag is set, and true is returned either
        // way.
        val nextItem = (view as ViewPager2).currentItem + 1
        val viewPager2 = (this.b as IabConsentParser).source as ViewPager2
        if (viewPager2.O) {
            viewPager2.d(nextItem, true)
        }
        return true
    }

    fun C(jSONArray: JSONArray, str: String) {
        val quotedId = android.support.v4.media.c_2.n("'", str, "'")
        val levels = jSONArray.toString()
        (this.b as MultiHandler).dispatchEvent("'qualityLevels'", quotedId, levels, "0")
    }

    fun y(i: Int, str: String) {
        val quotedId = android.support.v4.media.c_2.n("'", str, "'")
        // Only states 1 to 6 are mapped. Any other value throws NullPointerException.
        val state: String = when (i) {
            1 -> "PLAYING"
            2 -> "PAUSED"
            3 -> "LOADING"
            4 -> "BUFFERING"
            5 -> "READY"
            6 -> "COMPLETE"
            else -> throw NullPointerException()
        }
        // Lowercasing with Locale.US keeps the result the same on every device locale: "PLAYING"
        // becomes "'playing'".
        val quotedState = android.support.v4.media.c_2.n("'", state.lowercase(Locale.US), "'")
        (this.b as MultiHandler).dispatchEvent("'state'", quotedId, quotedState)
    }

    fun z(str: String, d: Double, d2: Double) {
        val quotedId = android.support.v4.media.c_2.n("'", str, "'")
        // Plain Double.toString is used, so 12.5 is sent as "12.5".
        val start = d.toString()
        val end = d2.toString()
        (this.b as MultiHandler).dispatchEvent("'seekableRangeChanged'", quotedId, start, end)
    }

    override fun onLoadFinished(loader: Loader<Any?>, o: Any?) {
        var fragment: NativeArticleFragment? = null
        when (this.a) {
            21 -> {
                val outcome = o as Outcome<*>
                val id = loader.id
                val contentLoader = this.b as ContentLoader
                // Results from other loader ids are ignored.
                if (id == contentLoader.loaderId) {
                    if (outcome.exception != null) {
                        // On error the loader is destroyed instead of keeping the failed result.
                        NavigationUtils.destroyLoader(contentLoader.loaderManager, loader.id)
                    } else {
                        val page = (outcome.value as EntityHolder).page
                        if (page != null) {
                            val items = page.items
                            if (items != null && !items.isEmpty()) {
                                val groupFragment = contentLoader.fragment as CommunityGroupDetailFragment
                                val adapter = groupFragment.adapter as CommunityMessagesAdapter
                                // The identity check stops the same list instance, delivered
                                // again, from re-adding ads and requesting them a second time.
                                if (adapter.items3 !== items) {
                                    adapter.items3 = items
                                    adapter.addAdIfEnabled()
                                    val tag = CommunityGroupDetailFragment.TAG
                                    groupFragment.requestMissingAds(adapter)
                                }
                            }
                        }
                    }
                }
                return
            }
            22 -> {
                val outcome = o as Outcome<*>
                val tag = FeedingPromoActivity.TAG
                val feedingPromoActivity = this.b as FeedingPromoActivity
                // The loading indicator is cleared for every result, even from loaders other than
                // id 0.
                feedingPromoActivity.setLoading(false)
                if (loader.id == 0) {
                    if (outcome.exception == null) {
                        val article = outcome.value as SpannableHolder?
                        feedingPromoActivity.showContent()
                        // The fragment is updated only when a different article instance arrives.
                        if (feedingPromoActivity.article !== article) {
                            feedingPromoActivity.article = article
                            val found = feedingPromoActivity.supportFragmentManager
                                .findFragmentByTag("com.zennezo.ui.feeding.promo.FeedingPromoActivity")
                            if (found is NativeArticleFragment) {
                                fragment = found
                            }
                            if (fragment != null) {
                                fragment.showArticle(article)
                            }
                        }
                    } else if (NetworkRequests.isRetryableStatus(outcome.code)) {
                        val errorMessage = outcome.message
                        feedingPromoActivity.showRetryState()
                        // If this view is missing, the error falls back to a plain message instead
                        // of a snackbar.
                        val view = feedingPromoActivity.findViewById<View?>(2131427954)
                        if (view != null) {
                            val snackbar = StatusViews.createActionSnackbar(
                                view,
                                errorMessage,
                                -2,
                                1,
                                2132019055,
                                ClickActionDispatcher(feedingPromoActivity, 0)
                            )
                            feedingPromoActivity.errorSnackbar = snackbar
                            snackbar.show()
                        } else {
                            CommonUtils.showMessage(feedingPromoActivity, errorMessage)
                        }
                    } else {
                        feedingPromoActivity.showError(feedingPromoActivity.lastError, false)
                    }
                }
                return
            }
            25 -> {
                val outcome = o as Outcome<*>
                val accountDialog = this.b as AccountDialog
                val contentView = accountDialog.contentView
                // The content view is restored before the result is handled, undoing what
                // onCreateLoader did.
                if (contentView != null && accountDialog.progressView != null) {
                    contentView.visibility = View.VISIBLE
                    accountDialog.progressView.visibility = View.INVISIBLE
                }
                val value = outcome.value as String?
                if (value != null && outcome.exception == null) {
                    val account = (loader as AccountCommandLoader).account
                    accountDialog.resultListener.onResult(10, AccountDialog.createResult(account, value, null, null))
                    accountDialog.dismiss()
                } else {
                    val errorType = outcome.errorType
                    // Error types 2 and 20 are shown on the input field. Every other type is shown
                    // as a general message.
                    if (errorType != 2 && errorType != 20) {
                        CommonUtils.showMessage(accountDialog.context, outcome.message)
                    } else {
                        accountDialog.inputLayout.setError(outcome.message)
                        accountDialog.inputLayout.setHintTextAppearance(2132084201)
                    }
                }
                // The loader is destroyed only while the dialog has a host, so a finished command
                // is not kept for the next init.
                if (accountDialog.host != null) {
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(accountDialog), loader.id)
                }
                return
            }
            else -> {
                val outcome = o as Outcome<*>
                @Suppress("UNCHECKED_CAST")
                var list = outcome.value as List<Any?>?
                if (list == null || list.isEmpty()) {
                    list = listOf(EmptySymptomWeekReport((loader as SymptomEntriesCursorLoader).dayIndex))
                }
                val recyclerView = (this.b as CommonSymptomsReportDialogFragment).recyclerView
                if (recyclerView != null) {
                    recyclerView.setAdapter(FeedingAdapter(list))
                }
                return
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
    }

    override fun onCollapse() {}

    /**
     * A null view gives all-zero bounds. A view at (10, 200) that is 300 by 50 gives toJson(10,
     * 200, 300, 50), with x/y in screen coordinates.
     */
    fun k(view: View?): JSONObject {
        if (view == null) {
            return ViewBounds.toJson(0, 0, 0, 0)
        }
        val width = view.width
        val height = view.height
        val location = this.b as IntArray
        view.getLocationOnScreen(location)
        return ViewBounds.toJson(location[0], location[1], width, height)
    }

    override fun onShare(view: View, str: String, str2: String, strArr: Array<String>, str3: String) {
        val shareListener = (this.b as FeedAdapter3).shareListener
        shareListener?.onShare(view, str, str2, strArr, str3)
    }

    /**
     * Platform metadata is turned into the compat type by writing it to a Parcel and reading it
     * back through CREATOR.
     */
    fun I(): MediaMetadataCompat? {
        val metadata = (this.b as android.support.v4.media.session.f_2).a.getMetadata()
        if (metadata != null) {
            val keyTypes = MediaMetadataCompat.d
            val parcel = Parcel.obtain()
            metadata.writeToParcel(parcel, 0)
            // The parcel is rewound before reading, or createFromParcel would start at the end of
            // the written data.
            parcel.setDataPosition(0)
            val metadataCompat = MediaMetadataCompat.CREATOR.createFromParcel(parcel)
            parcel.recycle()
            // Keeps the platform metadata alongside its compat copy.
            metadataCompat.b = metadata
            return metadataCompat
        }
        return null
    }

    override fun write(writer: ResponseWriter, customScalarAdapters: CustomScalarAdapters, value: Any?) {
        // The value must be a non-null List. Each element is written in order by the wrapped
        // writer, between beginArray and endArray.
        val list = value as List<*>
        writer.beginArray()
        for (item in list) {
            (this.b as ValueWriter).write(writer, customScalarAdapters, item)
        }
        writer.endArray()
    }

    override fun onTextAction(view: View, s: String) {
        val textActionListener = (this.b as FeedAdapter).textActionListener
        if (textActionListener != null) {
            textActionListener.onTextAction(view, s)
        }
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Any?>? {
        var loader: Loader<*>? = null
        when (this.a) {
            21 -> {
                val contentLoader = this.b as ContentLoader
                // Any other id returns null. For this id the bundle must be non-null.
                if (i == contentLoader.loaderId) {
                    val account = AppHelpers.getParcelableCompat(
                        bundle,
                        IntentActions.EXTRA_ACCOUNT,
                        Account::class.java
                    ) as Account?
                    val groupId = bundle!!.getString("EXTRA_GROUP_ID")
                    loader = GroupFeedLoader(1, account, contentLoader.context, groupId)
                }
                @Suppress("UNCHECKED_CAST")
                return loader as Loader<Any?>?
            }
            22 -> {
                // The id is not checked here, and the bundle must be non-null.
                val account = AppHelpers.getParcelableCompat(
                    bundle,
                    IntentActions.EXTRA_ACCOUNT,
                    Account::class.java
                ) as Account?
                val articleId = bundle!!.getString(FeedingPromoActivity.EXTRA_ARTICLE_ID)
                @Suppress("UNCHECKED_CAST")
                return NativeArticleLoader(this.b as FeedingPromoActivity, account, articleId) as Loader<Any?>
            }
            25 -> {
                val accountDialog = this.b as AccountDialog
                val contentView = accountDialog.contentView
                // Progress is shown before the loader exists, and onLoadFinished reverses it.
                if (contentView != null && accountDialog.progressView != null) {
                    contentView.visibility = View.INVISIBLE
                    accountDialog.progressView.visibility = View.VISIBLE
                }
                // Only id 0 builds a loader. Other ids return null.
                if (i == 0) {
                    val accountCommandLoader = AccountCommandLoader(
                        accountDialog.activity,
                        AppHelpers.getParcelableCompat(
                            bundle,
                            AccountDialog.ARG_ACCOUNT,
                            Account::class.java
                        ) as Account?,
                        bundle!!.getString(AccountDialog.ARG_INPUT)
                    )
                    loader = accountCommandLoader
                    val subject = bundle.getString(IntentActions.EXTRA_SUBJECT)
                    val message = bundle.getString(IntentActions.EXTRA_MESSAGE)
                    accountCommandLoader.subject = subject
                    accountCommandLoader.message = message
                }
                @Suppress("UNCHECKED_CAST")
                return loader as Loader<Any?>?
            }
            else -> {
                // Only id 0 with a bundle is accepted. Anything else throws.
                if (i != 0 || bundle == null) {
                    throw IllegalArgumentException()
                }
                val id = bundle.getLong(IntentActions.EXTRA_ID, -1L)
                // Long.MIN_VALUE marks a date as unset, and an unset date adds no condition to the
                // selection.
                val dateFrom = bundle.getLong("CommonSymptomsReportDialogFragment.DATE_FROM", Long.MIN_VALUE)
                val dateTo = bundle.getLong("CommonSymptomsReportDialogFragment.DATE_TO", Long.MIN_VALUE)
                // splitDate is not added to the selection. It is only passed to the loader.
                val splitDate = bundle.getLong("CommonSymptomsReportDialogFragment.SPLIT_DATE", Long.MIN_VALUE)
                // The week defaults to 1 when the bundle has no value.
                val week = bundle.getInt("CommonSymptomsReportDialogFragment.WEEK", 1)
                val reportType = SymptomEntriesCursorLoader.REPORT_TYPE
                val requireContext = (this.b as CommonSymptomsReportDialogFragment).requireContext()
                val buildSelection = FeedingCursorLoader.buildSelection(id, -1L)
                // Placeholders and arguments are appended in the same order, so each "?" lines up
                // with its value. With both dates set, the selection is the base text plus " AND
                // date_start>=? AND date_start<=? AND activity_type=?", and the arguments are the
                // base arguments followed by dateFrom, dateTo and "9".
                val sb = StringBuilder(buildSelection.first as String)
                val selectionArgs = LinkedList<String>()
                @Suppress("UNCHECKED_CAST")
                val baseArgs = buildSelection.second as Array<String>
                Collections.addAll(selectionArgs, *baseArgs)
                if (dateFrom != Long.MIN_VALUE) {
                    sb.append(" AND date_start>=?")
                    selectionArgs.add(dateFrom.toString())
                }
                if (dateTo != Long.MIN_VALUE) {
                    sb.append(" AND date_start<=?")
                    selectionArgs.add(dateTo.toString())
                }
                val selection = sb.append(" AND activity_type=?")
                selectionArgs.add("9")
                val uri = JournalMerged.CONTENT_URI
                val str = selection.toString()
                val array = selectionArgs.toTypedArray()
                @Suppress("UNCHECKED_CAST")
                return SymptomEntriesCursorLoader(
                    requireContext,
                    uri,
                    id,
                    week,
                    dateFrom,
                    dateTo,
                    splitDate,
                    str,
                    array
                ) as Loader<Any?>
            }
        }
    }

    override fun update(keyBytes: ByteArray, value: Long, messageDigest: MessageDigest) {
        // The digest covers the key bytes and then the value as 8 big-endian bytes, since
        // ByteBuffer defaults to big-endian. A value of 1 adds 00 00 00 00 00 00 00 01.
        messageDigest.update(keyBytes)
        val buffer = this.b as ByteBuffer
        // The buffer is shared by every caller of this instance. It is locked and rewound to
        // position 0, so each putLong writes at the start.
        synchronized(buffer) {
            buffer.position(0)
            messageDigest.update(buffer.putLong(value).array())
        }
    }

    override fun onUriReceived(uri: Uri) {
        val listener = (this.b as ConsentListAdapter2).itemCallback as UriListener?
        listener?.onUriReceived(uri)
    }

    override fun onExpand(view: View, expandableVerticalContainer: ExpandableVerticalContainer) {}

    override fun onItemClick2(view: View, obj: Any) {
        val labelKey = obj as LabelKey
        val delegate = (this.b as CallbackHolder).itemListener as LinearDuration?
        delegate?.onItemClick2(view, labelKey)
    }

    override fun onItemAction(view: View, d_: VideoEntry) {
        val articleActionHandler = (this.b as FeedAdapter).articleActionHandler
        if (articleActionHandler != null) {
            articleActionHandler.onItemAction(view, d_)
        }
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        (this.b as CompletableFuture<*>).completeExceptionally(t)
    }

    /**
     * This blocks until the surface latch is counted down, then hands the surface to the player.
     * With no latch nothing happens. An interrupt is printed, and the surface is not set.
     */
    fun n() {
        val videoSurfaceManager = this.b as VideoSurfaceManager
        try {
            val countDownLatch: CountDownLatch? = videoSurfaceManager.surfaceLatch
            if (countDownLatch != null) {
                countDownLatch.await()
                val playerController = videoSurfaceManager.playerController
                if (playerController != null) {
                    playerController.setVideoSurface((videoSurfaceManager.surfaceView as SurfaceHolderProvider).getSurface())
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the start of a master element by resetting the per-element state on the extractor.
     * Ids with no case here are ignored.
     */
    @Throws(ParserException::class)
    fun U(id: Int, contentPosition: Long, contentSize: Long) {
        val matroskaExtractor = this.b as MatroskaExtractor
        Assertions.checkStateNotNull(matroskaExtractor.extractorOutput)
        when (id) {
            // Block group state is cleared so a reference flag or padding from the previous group
            // does not carry over.
            160 -> {
                matroskaExtractor.blockHasReferenceBlock = false
                matroskaExtractor.blockGroupDiscardPaddingNs = 0L
            }
            174 -> {
                // A new track starts from defaults. -1 means unset, and the remaining values are
                // used unless later elements override them: luminance 1000/200, one channel, 8000
                // Hz, flagDefault true and language "eng".
                val track = MatroskaExtractor.Track()
                track.width = -1
                track.height = -1
                track.bitsPerChannel = -1
                track.displayWidth = -1
                track.displayHeight = -1
                track.displayUnit = 0
                track.projectionType = -1
                track.projectionPoseYaw = 0.0f
                track.projectionPosePitch = 0.0f
                track.projectionPoseRoll = 0.0f
                track.projectionData = null
                track.stereoMode = -1
                track.hasColorInfo = false
                track.colorSpace = -1
                track.colorTransfer = -1
                track.colorRange = -1
                track.maxContentLuminance = 1000
                track.maxFrameAverageLuminance = 200
                track.primaryRChromaticityX = -1.0f
                track.primaryRChromaticityY = -1.0f
                track.primaryGChromaticityX = -1.0f
                track.primaryGChromaticityY = -1.0f
                track.primaryBChromaticityX = -1.0f
                track.primaryBChromaticityY = -1.0f
                track.whitePointChromaticityX = -1.0f
                track.whitePointChromaticityY = -1.0f
                track.maxMasteringLuminance = -1.0f
                track.minMasteringLuminance = -1.0f
                track.channelCount = 1
                track.audioBitDepth = -1
                track.sampleRate = 8000
                track.codecDelayNs = 0L
                track.seekPreRollNs = 0L
                track.flagDefault = true
                track.language = "eng"
                matroskaExtractor.currentTrack = track
            }
            // This re-arms the guard in L(), so the next cluster position for this cue point is
            // recorded.
            187 -> matroskaExtractor.seenClusterPositionForCurrentCuePoint = false
            19899 -> {
                // Both are reset to the -1 sentinel before a new seek entry is read.
                matroskaExtractor.seekEntryId = -1
                matroskaExtractor.seekEntryPosition = -1L
            }
            20533 -> {
                matroskaExtractor.assertInTrackEntry(id)
                matroskaExtractor.currentTrack.hasContentEncryption = true
            }
            21968 -> {
                matroskaExtractor.assertInTrackEntry(id)
                matroskaExtractor.currentTrack.hasColorInfo = true
            }
            408125543 -> {
                val segmentPosition = matroskaExtractor.segmentContentPosition
                // A repeated element at the same position is accepted. A different position
                // throws.
                if (segmentPosition != -1L && segmentPosition != contentPosition) {
                    throw ParserException.createForMalformedContainer("Multiple Segment elements not supported", null)
                }
                matroskaExtractor.segmentContentPosition = contentPosition
                matroskaExtractor.segmentContentSize = contentSize
            }
            475249515 -> {
                // Fresh lists replace any cue data read earlier.
                matroskaExtractor.cueTimesUs = PcUiParser(7)
                matroskaExtractor.cueClusterPositions = PcUiParser(7)
            }
            524531317 -> {
                if (!matroskaExtractor.sentSeekMap) {
                    // When seeking for cues is on and their position is known, the seek map is
                    // held back and only seekForCues is set. Otherwise an unseekable map is sent,
                    // at most once.
                    if (matroskaExtractor.seekForCuesEnabled && matroskaExtractor.cuesContentPosition != -1L) {
                        matroskaExtractor.seekForCues = true
                        return
                    }
                    matroskaExtractor.extractorOutput.seekMap(SeekMap.Unseekable(matroskaExtractor.durationUs))
                    matroskaExtractor.sentSeekMap = true
                }
            }
        }
    }

    /**
     * Stores an unsigned-integer element value on the extractor or its current track, and throws
     * for values the container options do not support. Ids with no case here are ignored.
     */
    @Throws(ParserException::class)
    fun L(id: Int, value: Long) {
        val matroskaExtractor = this.b as MatroskaExtractor
        // The guards at the end of this method accept only 0 for this id and only 1 for the next
        // one.
        if (id != 20529) {
            if (id != 20530) {
                when (id) {
                    131 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.type = value.toInt()
                    }
                    136 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        // Only exactly 1 counts as true.
                        matroskaExtractor.currentTrack.flagDefault = value == 1L
                    }
                    155 -> matroskaExtractor.blockDurationUs = matroskaExtractor.scaleTimecodeToUs(value)
                    159 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.channelCount = value.toInt()
                    }
                    176 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.width = value.toInt()
                    }
                    179 -> {
                        matroskaExtractor.assertInCues(id)
                        matroskaExtractor.cueTimesUs.add(matroskaExtractor.scaleTimecodeToUs(value))
                    }
                    186 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.height = value.toInt()
                    }
                    215 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.number = value.toInt()
                    }
                    231 -> matroskaExtractor.clusterTimecodeUs = matroskaExtractor.scaleTimecodeToUs(value)
                    238 -> matroskaExtractor.blockAdditionalId = value.toInt()
                    241 -> {
                        // Only the first cluster position per cue point is added, so the cue times
                        // and cluster positions stay paired.
                        if (!matroskaExtractor.seenClusterPositionForCurrentCuePoint) {
                            matroskaExtractor.assertInCues(id)
                            matroskaExtractor.cueClusterPositions.add(value)
                            matroskaExtractor.seenClusterPositionForCurrentCuePoint = true
                        }
                    }
                    251 -> matroskaExtractor.blockHasReferenceBlock = true
                    16871 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.blockAddIdType = value.toInt()
                    }
                    16980 -> {
                        if (value != 3L) {
                            throw ParserException.createForMalformedContainer("ContentCompAlgo $value not supported", null)
                        }
                    }
                    17029 -> {
                        // Only versions 1 and 2 are accepted.
                        if (value < 1L || value > 2L) {
                            throw ParserException.createForMalformedContainer("DocTypeReadVersion $value not supported", null)
                        }
                    }
                    17143 -> {
                        if (value != 1L) {
                            throw ParserException.createForMalformedContainer("EBMLReadVersion $value not supported", null)
                        }
                    }
                    18401 -> {
                        if (value != 5L) {
                            throw ParserException.createForMalformedContainer("ContentEncAlgo $value not supported", null)
                        }
                    }
                    18408 -> {
                        if (value != 1L) {
                            throw ParserException.createForMalformedContainer("AESSettingsCipherMode $value not supported", null)
                        }
                    }
                    // The stored value is relative to the segment's content start: a value of 100
                    // with the segment at 40 gives 140.
                    21420 -> matroskaExtractor.seekEntryPosition = value + matroskaExtractor.segmentContentPosition
                    21432 -> {
                        val stereoMode = value.toInt()
                        matroskaExtractor.assertInTrackEntry(id)
                        // Values 0, 1, 3 and 15 map to 0, 2, 1 and 3. Any other value leaves the
                        // track's earlier stereo mode, -1 by default.
                        if (stereoMode == 0) {
                            matroskaExtractor.currentTrack.stereoMode = 0
                        } else if (stereoMode == 1) {
                            matroskaExtractor.currentTrack.stereoMode = 2
                        } else if (stereoMode == 3) {
                            matroskaExtractor.currentTrack.stereoMode = 1
                        } else if (stereoMode == 15) {
                            matroskaExtractor.currentTrack.stereoMode = 3
                        }
                    }
                    21680 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.displayWidth = value.toInt()
                    }
                    21682 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.displayUnit = value.toInt()
                    }
                    21690 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.displayHeight = value.toInt()
                    }
                    21930 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.flagForced = value == 1L
                    }
                    21938 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        val track = matroskaExtractor.currentTrack
                        // A bit depth alone is enough to mark the track as having color info.
                        track.hasColorInfo = true
                        track.bitsPerChannel = value.toInt()
                    }
                    21998 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.maxBlockAdditionId = value.toInt()
                    }
                    22186 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.codecDelayNs = value
                    }
                    22203 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.seekPreRollNs = value
                    }
                    25188 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.audioBitDepth = value.toInt()
                    }
                    30114 -> matroskaExtractor.blockGroupDiscardPaddingNs = value
                    30321 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        // Values outside 0 to 3 are ignored, which leaves the projection type at
                        // -1.
                        when (value.toInt()) {
                            0 -> matroskaExtractor.currentTrack.projectionType = 0
                            1 -> matroskaExtractor.currentTrack.projectionType = 1
                            2 -> matroskaExtractor.currentTrack.projectionType = 2
                            3 -> matroskaExtractor.currentTrack.projectionType = 3
                            else -> {}
                        }
                    }
                    2352003 -> {
                        matroskaExtractor.assertInTrackEntry(id)
                        matroskaExtractor.currentTrack.defaultSampleDurationNs = value.toInt()
                    }
                    2807729 -> matroskaExtractor.timecodeScale = value
                    else -> when (id) {
                        21945 -> {
                            matroskaExtractor.assertInTrackEntry(id)
                            val colorRange = value.toInt()
                            // 1 and 2 swap to 2 and 1. Other values leave the range unchanged.
                            if (colorRange == 1) {
                                matroskaExtractor.currentTrack.colorRange = 2
                            } else if (colorRange == 2) {
                                matroskaExtractor.currentTrack.colorRange = 1
                            }
                        }
                        21946 -> {
                            matroskaExtractor.assertInTrackEntry(id)
                            val colorTransfer = ColorInfo.isoTransferCharacteristicsToColorTransfer(value.toInt())
                            // A -1 from the conversion is treated as unknown and leaves the
                            // earlier value.
                            if (colorTransfer != -1) {
                                matroskaExtractor.currentTrack.colorTransfer = colorTransfer
                            }
                        }
                        21947 -> {
                            matroskaExtractor.assertInTrackEntry(id)
                            matroskaExtractor.currentTrack.hasColorInfo = true
                            val colorSpace = ColorInfo.isoColorPrimariesToColorSpace(value.toInt())
                            if (colorSpace != -1) {
                                matroskaExtractor.currentTrack.colorSpace = colorSpace
                            }
                        }
                        21948 -> {
                            matroskaExtractor.assertInTrackEntry(id)
                            matroskaExtractor.currentTrack.maxContentLuminance = value.toInt()
                        }
                        21949 -> {
                            matroskaExtractor.assertInTrackEntry(id)
                            matroskaExtractor.currentTrack.maxFrameAverageLuminance = value.toInt()
                        }
                        else -> {}
                    }
                }
            } else if (value != 1L) {
                throw ParserException.createForMalformedContainer("ContentEncodingScope $value not supported", null)
            }
        } else if (value != 0L) {
            throw ParserException.createForMalformedContainer("ContentEncodingOrder $value not supported", null)
        }
    }

    /**
     * Reads a binary element. Blocks are resumable: blockState 0 still needs the track number, 1
     * still needs the header, and 2 is writing samples. A re-entered call skips the steps already
     * done.
     */
    @Throws(ParserException::class)
    fun G(id: Int, contentSize: Int, extractorInput: ExtractorInput) {
        val matroskaExtractor = this.b as MatroskaExtractor
        val tracks = matroskaExtractor.tracks
        if (id == 161 || id == 163) {
            val scratch = matroskaExtractor.scratch
            if (matroskaExtractor.blockState == 0) {
                val varintReader = matroskaExtractor.varintReader
                matroskaExtractor.blockTrackNumber =
                    varintReader.readUnsignedVarint(extractorInput, false, true, 8).toInt()
                matroskaExtractor.blockTrackNumberLength = varintReader.length
                // Reset to the unset sentinel so a duration from an earlier block is not reused.
                matroskaExtractor.blockDurationUs = -9223372036854775807L
                matroskaExtractor.blockState = 1
                scratch.reset(0)
            }
            val track = tracks.get(matroskaExtractor.blockTrackNumber) as MatroskaExtractor.Track?
            if (track == null) {
                extractorInput.skipFully(contentSize - matroskaExtractor.blockTrackNumberLength)
                matroskaExtractor.blockState = 0
                return
            }
            Objects.requireNonNull(track.output)
            if (matroskaExtractor.blockState == 1) {
                matroskaExtractor.readScratch(extractorInput, 3)
                // The lacing type sits in bits 1 and 2 of the flags byte: flags 0x06 gives 3.
                val lacing = (scratch.a[2].toInt() and 6) shr 1
                if (lacing == 0) {
                    matroskaExtractor.blockSampleCount = 1
                    var sizes = matroskaExtractor.blockSampleSizes
                    if (sizes == null) {
                        sizes = IntArray(1)
                    } else if (sizes.size < 1) {
                        // The sizes array only grows, to at least double its old size, and is
                        // reused across blocks.
                        sizes = IntArray(Math.max(sizes.size * 2, 1))
                    }
                    matroskaExtractor.blockSampleSizes = sizes
                    // One sample gets everything after the track number and the 3 header bytes (2
                    // timecode, 1 flags): contentSize 100 with a 1-byte track number gives 96.
                    sizes[0] = contentSize - matroskaExtractor.blockTrackNumberLength - 3
                } else {
                    matroskaExtractor.readScratch(extractorInput, 4)
                    // The byte stores count minus one, so 0 to 255 means 1 to 256 samples, and
                    // count is never zero.
                    val sampleCount = (scratch.a[3].toInt() and 0xff) + 1
                    matroskaExtractor.blockSampleCount = sampleCount
                    var sizes = matroskaExtractor.blockSampleSizes
                    if (sizes == null) {
                        sizes = IntArray(sampleCount)
                    } else if (sizes.size < sampleCount) {
                        sizes = IntArray(Math.max(sizes.size * 2, sampleCount))
                    }
                    matroskaExtractor.blockSampleSizes = sizes
                    if (lacing != 2) {
                        if (lacing == 1) {
                            // Xiph lacing: each size is a run of 255 bytes ended by a smaller byte.
                            var headerSize = 4
                            var index = 0
                            var totalSize = 0
                            // The last sample's size is never stored, so only count - 1 sizes are
                            // read.
                            while (index < matroskaExtractor.blockSampleCount - 1) {
                                matroskaExtractor.blockSampleSizes[index] = 0
                                while (true) {
                                    val nextSize = headerSize + 1
                                    matroskaExtractor.readScratch(extractorInput, nextSize)
                                    val byteValue = scratch.a[headerSize].toInt() and 0xff
                                    matroskaExtractor.blockSampleSizes[index] += byteValue
                                    val sampleSize = matroskaExtractor.blockSampleSizes[index]
                                    // Bytes 255 and 10 give a size of 265, and headerSize moves
                                    // forward by 2.
                                    if (byteValue != 255) {
                                        totalSize += sampleSize
                                        index++
                                        headerSize = nextSize
                                        break
                                    }
                                    headerSize = nextSize
                                }
                            }
                            // The last sample takes whatever is left after the header and the
                            // earlier samples.
                            matroskaExtractor.blockSampleSizes[matroskaExtractor.blockSampleCount - 1] =
                                contentSize - matroskaExtractor.blockTrackNumberLength - headerSize - totalSize
                        } else {
                            if (lacing != 3) {
                                throw ParserException.createForMalformedContainer("Unexpected lacing value: $lacing", null)
                            }
                            // EBML lacing: first size is a varint, the others are signed differences.
                            var headerSize = 4
                            var index = 0
                            var totalSize = 0
                            while (index < matroskaExtractor.blockSampleCount - 1) {
                                matroskaExtractor.blockSampleSizes[index] = 0
                                var readPosition = headerSize + 1
                                matroskaExtractor.readScratch(extractorInput, readPosition)
                                // A zero first byte has no length-marker bit, so the varint length
                                // cannot be found.
                                if (scratch.a[headerSize].toInt() == 0) {
                                    throw ParserException.createForMalformedContainer("No valid varint length mask found", null)
                                }
                                var sizeValue = 0L
                                var maskIndex = 0
                                while (maskIndex < 8) {
                                    // The first set bit, counted from the top, gives the varint
                                    // length as maskIndex + 1 bytes. That bit is then cleared from
                                    // the value.
                                    val mask = 1 shl (7 - maskIndex)
                                    if ((scratch.a[headerSize].toInt() and mask) != 0) {
                                        val endPosition = readPosition + maskIndex
                                        matroskaExtractor.readScratch(extractorInput, endPosition)
                                        sizeValue = (scratch.a[headerSize].toInt() and 0xff and mask.inv()).toLong()
                                        while (readPosition < endPosition) {
                                            sizeValue = (sizeValue shl 8) or (scratch.a[readPosition].toInt() and 0xff).toLong()
                                            readPosition++
                                        }
                                        if (index > 0) {
                                            // After the first size, values are signed differences
                                            // stored with a bias of 2^(7n-1) - 1 for n bytes. The
                                            // one-byte 0xBF gives 63 - 63 = 0, so the same size as
                                            // the previous sample.
                                            sizeValue -= (1L shl (maskIndex * 7 + 6)) - 1L
                                        }
                                        break
                                    }
                                    maskIndex++
                                }
                                headerSize = readPosition
                                // The range is checked while the value is still a Long, before it
                                // is narrowed to Int.
                                if (sizeValue < -2147483648L || sizeValue > 2147483647L) {
                                    throw ParserException.createForMalformedContainer("EBML lacing sample size out of range.", null)
                                }
                                var sampleSize = sizeValue.toInt()
                                val sampleSizes = matroskaExtractor.blockSampleSizes
                                if (index != 0) {
                                    sampleSize += sampleSizes[index - 1]
                                }
                                sampleSizes[index] = sampleSize
                                totalSize += sampleSize
                                index++
                            }
                            matroskaExtractor.blockSampleSizes[matroskaExtractor.blockSampleCount - 1] =
                                contentSize - matroskaExtractor.blockTrackNumberLength - headerSize - totalSize
                        }
                    } else {
                        // Fixed-size lacing: all samples share the remaining bytes equally.
                        val remaining = contentSize - matroskaExtractor.blockTrackNumberLength - 4
                        val count = matroskaExtractor.blockSampleCount
                        // Integer division drops any remainder: 90 bytes over 3 samples gives 30
                        // each.
                        Arrays.fill(sizes, 0, count, remaining / count)
                    }
                }
                val data = scratch.a
                // The first byte keeps its sign, so the timecode is a signed 16-bit offset from
                // the cluster: 0xFF 0xF6 gives -10.
                val timecode = (data[0].toInt() shl 8) or (data[1].toInt() and 0xff)
                val clusterTimecodeUs = matroskaExtractor.clusterTimecodeUs
                matroskaExtractor.blockTimeUs = matroskaExtractor.scaleTimecodeToUs(timecode.toLong()) + clusterTimecodeUs
                matroskaExtractor.blockFlags =
                    if (track.type != 2 && (id != 163 || (scratch.a[2].toInt() and 0x80) != 128)) 0 else 1
                matroskaExtractor.blockState = 2
                matroskaExtractor.blockSampleIndex = 0
            }
            // For id 163, every sample is written and committed straight away. Each one is offset
            // by index × defaultSampleDurationNs / 1000 µs: index 2 at 20,000,000 ns gives +40,000
            // µs.
            if (id == 163) {
                while (matroskaExtractor.blockSampleIndex < matroskaExtractor.blockSampleCount) {
                    val sampleSize = matroskaExtractor.writeSampleData(
                        extractorInput,
                        track,
                        matroskaExtractor.blockSampleSizes[matroskaExtractor.blockSampleIndex],
                        false
                    )
                    matroskaExtractor.commitSampleToOutput(
                        track,
                        matroskaExtractor.blockTimeUs + matroskaExtractor.blockSampleIndex * track.defaultSampleDurationNs / 1000,
                        matroskaExtractor.blockFlags,
                        sampleSize,
                        0
                    )
                    matroskaExtractor.blockSampleIndex++
                }
                // The state returns to 0 only after the last sample, so the next block starts from
                // the track number.
                matroskaExtractor.blockState = 0
                return
            }
            while (matroskaExtractor.blockSampleIndex < matroskaExtractor.blockSampleCount) {
                val sampleSizes = matroskaExtractor.blockSampleSizes
                val index = matroskaExtractor.blockSampleIndex
                // For id 161, samples are written but not committed. The size returned by
                // writeSampleData replaces the laced size, and blockState stays 2.
                sampleSizes[index] = matroskaExtractor.writeSampleData(extractorInput, track, sampleSizes[index], true)
                matroskaExtractor.blockSampleIndex++
            }
            return
        }
        when (id) {
            165 -> {
                if (matroskaExtractor.blockState == 2) {
                    val track = tracks.get(matroskaExtractor.blockTrackNumber) as MatroskaExtractor.Track
                    // Supplemental data is kept only for additional id 4 on "V_VP9" tracks.
                    // Otherwise the bytes are skipped.
                    if (matroskaExtractor.blockAdditionalId == 4 && "V_VP9" == track.codecId) {
                        val supplementalData = matroskaExtractor.supplementalData
                        supplementalData.reset(contentSize)
                        extractorInput.readFully(supplementalData.a, 0, contentSize)
                        return
                    }
                    extractorInput.skipFully(contentSize)
                    return
                }
            }
            16877 -> {
                matroskaExtractor.assertInTrackEntry(id)
                val track = matroskaExtractor.currentTrack
                val blockAddIdType = track.blockAddIdType
                // The bytes are stored only for these two blockAddIdType values. Any other type is
                // skipped.
                if (blockAddIdType != 1685485123 && blockAddIdType != 1685480259) {
                    extractorInput.skipFully(contentSize)
                    return
                }
                val bytes = ByteArray(contentSize)
                track.dolbyVisionConfigBytes = bytes
                extractorInput.readFully(bytes, 0, contentSize)
                return
            }
            16981 -> {
                matroskaExtractor.assertInTrackEntry(id)
                val bytes = ByteArray(contentSize)
                matroskaExtractor.currentTrack.sampleStrippedBytes = bytes
                extractorInput.readFully(bytes, 0, contentSize)
                return
            }
            18402 -> {
                val bytes = ByteArray(contentSize)
                extractorInput.readFully(bytes, 0, contentSize)
                // Here the bytes are read before the track check, unlike the other track elements.
                matroskaExtractor.assertInTrackEntry(id)
                matroskaExtractor.currentTrack.cryptoData = TrackOutput.CryptoData(1, bytes, 0, 0)
                return
            }
            21419 -> {
                val seekEntryIdBytes = matroskaExtractor.seekEntryIdBytes
                Arrays.fill(seekEntryIdBytes.a, 0.toByte())
                // The id is right-aligned in a zeroed 4-byte buffer and read as unsigned
                // big-endian, so contentSize must be at most 4. The two bytes 0x12 0x34 give 4660.
                extractorInput.readFully(seekEntryIdBytes.a, 4 - contentSize, contentSize)
                seekEntryIdBytes.setPosition(0)
                matroskaExtractor.seekEntryId = seekEntryIdBytes.readUnsignedInt().toInt()
                return
            }
            25506 -> {
                matroskaExtractor.assertInTrackEntry(id)
                val bytes = ByteArray(contentSize)
                matroskaExtractor.currentTrack.codecPrivate = bytes
                extractorInput.readFully(bytes, 0, contentSize)
                return
            }
            30322 -> {
                matroskaExtractor.assertInTrackEntry(id)
                val bytes = ByteArray(contentSize)
                matroskaExtractor.currentTrack.projectionData = bytes
                extractorInput.readFully(bytes, 0, contentSize)
                return
            }
            else -> throw ParserException.createForMalformedContainer("Unexpected id: $id", null)
        }
    }
}
