/*
 * Shows a web page in a WebView, loaded through loader 0 with the signed-in account and a redirect
 * URL taken from the fragment arguments. The WebView clients step in at several points. Login-page
 * URLs trigger re-authorization through loader 0 or loader 1. Main-frame links go to deep-link
 * resolution on loader 2 or to other apps. Pages outside one URL prefix get no JavaScript dialogs.
 * File picking goes through a FileChooserHandler. The order of calls matters: onCreate builds the
 * login pattern and allowed prefix, and onViewCreated sets up consent callbacks, the upload helper
 * and the analytics tracker before the clients and onStart use them. The redirect URL, the last
 * tracked URL, the WebView state and a failed URL are kept across recreation in instance state and
 * a KeyValueStore.
 */
package com.zennezo.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.loader.app.LoaderManager
import com.zennezo.R
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.ResultIntentCallback
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.ui.WebPageHost
import com.zennezo.ui.WebViewActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabWrapper
import com.zennezo.utils.FileChooserHandler
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.ShareBridge
import app.account.AccountUtil
import app.background.AuthLoaderCallbacks
import consent.webview.BootstrapHelper
import cache.KeyValueStore
import app.community.RemoteCommand
import app.consent3.ConsentCallbacks
import app.deeplink.DeepLinkHandler
import app.consent.util.IntentActions
import app.log.CrashLog
import app.feed.model.AccountSettings
import com.zennezo.utils.share.ShareIntent
import app.util2.AppUtils
import app.feed.ui.StatusViews
import app.stories.InstallerLoaderCallbacks
import app.util.AbstractEncoder
import java.net.URISyntaxException
import java.util.regex.Pattern

open class CommunityFragment : BaseFragment() {
    /**
     * Matched against the whole URL in onLoadResource and shouldOverrideUrlLoading. Being
     * lateinit, it must be built in onCreate before any page loads.
     */
    private lateinit var loginUrlPattern: Pattern

    /**
     * Found in onAttach; onPageFinished casts it to WebViewActivity to set the toolbar title.
     */
    private var host: WebPageHost? = null

    @JvmField
    var webView: WebView? = null

    private lateinit var consentCallbacks: ConsentCallbacks

    private lateinit var savedStateStore: KeyValueStore

    private var uploadHelper: FileChooserHandler? = null

    /**
     * The URL passed to loader 0. It starts from the EXTRA_URL argument and is replaced by
     * main-frame web links and by return-URL parameters of login pages; it is kept in instance
     * state.
     */
    @JvmField
    var redirectUrl: String? = null

    /**
     * The last finished page URL, excluding data: URLs; screen tracking is allowed only while it
     * is non-empty.
     */
    private var lastTrackedUrl: String? = null

    /**
     * The main-frame URL whose host lookup failed; kept in savedStateStore so that
     * reopenFailedPage can relaunch it after recreation.
     */
    private var failedUrl: String? = null

    private lateinit var analyticsTracker: InstallerLoaderCallbacks

    override fun getImageUrl(): String = "webview"

    override fun getLink(): String = "web_view"

    override fun getLabel(): String = "abad8c1b99134c919f2bc18c9b262d69"

    override fun isScreenTrackable(): Boolean {
        return (super.isScreenTrackable()
                && !TextUtils.isEmpty(lastTrackedUrl))
    }

    override fun onScreenTracked() {
        tracker.trackStageDetailWebviewScreenView(this, lastTrackedUrl)
    }

    /**
     * Used for every init and restart of loader 0.
     */
    private val loaderCallbacks = MultiCallbacks(this, 0)

    private lateinit var allowedUrlPrefix: String

    /**
     * Receives the results of loader 2, which handleExternalUrl restarts for deep-linkable URLs.
     */
    private val trackingLoaderCallbacks =
        com.lansano.otpublishers.headless.UI.fragment.d_2(this, 19)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host =
            CommonUtils.findCallbackHost(this, WebPageHost::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = requireContext()
        loginUrlPattern =
            Pattern.compile(
                "^https?://" + ctx.getString(2132017250) +
                        "(/(logon)" +
                        "|/groups/m/(login)" +
                        "|/(registration)/" +
                        "|/account/(register)" +
                        "|/(login)/(?!reset-password/)).*",
                Pattern.CASE_INSENSITIVE
            )
        // Reads the field so that its class gets initialized
        RemoteCommand.lock
        // Prefix a page URL must start with to be allowed JavaScript alert, confirm and prompt
        // dialogs.
        allowedUrlPrefix = ctx.getString(2132019515)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            2131624159, container, false
        )
        // onViewCreated dereferences this with !!, so the inflated layout must contain
        // R.id.web_view.
        webView = rootView.findViewById(R.id.web_view)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setLoadingState(false)
        // Cancels any pending file chooser request, so its callback is not answered after the view
        // is gone.
        if (uploadHelper != null) {
            uploadHelper!!.cancelRequest(true)
            uploadHelper = null
        }
        if (webView != null) {
            // Removes the bridge and clears the field before destroying the view, so later
            // callbacks that check webView for null leave the destroyed view alone.
            webView!!.removeJavascriptInterface("AndroidShareHandler")
            val wv = webView!!
            webView = null
            setLoadingState(false)
            ParcelWebUriUtils.detachAndDestroyWebView(wv)
        }
    }

    override fun onStart() {
        super.onStart()
        if (webView != null) {
            // Paired with onStop: the hardware layer and resume run only while the fragment is
            // started. The tracker registered here is assigned in onViewCreated, which runs before
            // onStart.
            webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            webView!!.onResume()
        }
        AbstractEncoder.registerNetworkCallback(requireActivity(), analyticsTracker)
    }

    override fun onStop() {
        super.onStop()
        if (webView != null) {
            webView!!.onPause()
            webView!!.setLayerType(View.LAYER_TYPE_NONE, null)
            CommonUtils.hideSoftKeyboard(webView!!)
        }
        AbstractEncoder.unregisterNetworkCallback(requireActivity(), analyticsTracker)
    }

    override fun onCreateMenuItems(menu: Menu, inflater: MenuInflater) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The menu item is identified by comparing its title with a string resource, not by its
        // id.
        if (webView != null
            && TextUtils.equals(menuItem.title, getString(2132017209))
        ) {
            val url = webView!!.url
            val shareRequest = ShareIntent.Builder()
            val shareData = shareRequest.params
            shareData.mimeType = "text/plain"
            shareData.subject = "Debug: CommunityFragment"
            // Shares the WebView's current URL as plain text through a chooser, after
            // addShareTracking has processed it.
            shareData.text = AbstractEncoder.addShareTracking(url)
            shareRequest.buildChooser(0).share(webView!!.context)
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toggleMenuProvider(false)
        val context = view.context
        consentCallbacks = ConsentCallbacks(BootstrapHelper.getInstance(context).callbacks.oneTrustClient)
        // onChildActivityResult forwards every request code other than 1 to this helper, and
        // permission results always go here.
        uploadHelper = FileChooserHandler(
            CustomTabWrapper(this, 5),
            2,
            3
        )
        val backButton = FragmentCallbackHolder(
            this, 1
        )
        registerBackButton(backButton)
        val wv = webView!!
        ParcelWebUriUtils.configureWebView(wv)
        val settings = wv.settings
        settings.apply {
            // The WebSettings belong to this WebView instance, so the suffix is appended once for
            // each new view.
            userAgentString += "?application=\"Android-WTE\""
        }
        wv.webChromeClient = chromeClient
        wv.webViewClient = viewClient
        // Exposes ShareBridge to page scripts under this name; onDestroyView removes it under the
        // same name.
        wv.addJavascriptInterface(ShareBridge(context), "AndroidShareHandler")
        if (savedInstanceState != null) {
            redirectUrl = savedInstanceState.getString(REDIRECT_URL_KEY)
            lastTrackedUrl = savedInstanceState.getString(LAST_TRACKED_URL_KEY)
        }
        savedStateStore = AppUtils.obtainViewModel(this)
        // If a host lookup failed before recreation, reopenFailedPage relaunches that URL and
        // finishes the activity. The rest of this method still runs afterwards.
        failedUrl = savedStateStore.get(LAST_URL_KEY) as String?
        reopenFailedPage()
        // remove rather than get, so a saved WebView state is restored only once.
        val webViewState = savedStateStore.remove(WEB_VIEW_STATE_KEY) as Bundle?
        if (webViewState != null) {
            wv.restoreState(webViewState)
        }
        if (redirectUrl == null) {
            val url = requireArguments().getString(IntentActions.EXTRA_URL)!!
            redirectUrl = if (!url.contains("iid")) {
                Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("iid", "mobileapp_android")
                    .toString()
            } else {
                url
            }
        }
        // Re-create or load
        val hasWebBackStack = wv.copyBackForwardList().currentIndex >= 0
        val loaderManager = LoaderManager.getInstance(this)
        if (!hasWebBackStack
            || loaderManager.getLoader<Any>(0) != null
        ) {
            loaderManager.initLoader(
                0, buildLoaderArgs(redirectUrl, false),
                loaderCallbacks
            )
        }
        // Reconnects a loader 1 that was still running when the view was recreated, so its result
        // reaches a new ResultIntentCallback.
        if (loaderManager.getLoader<Any>(1) != null) {
            val account = AccountUtil.getProfile(requireContext()).account
            loaderManager.initLoader(
                1, AuthLoaderCallbacks.createArguments(
                    account, 1
                ),
                ResultIntentCallback(this, 1, 1)
            )
        }
        analyticsTracker = InstallerLoaderCallbacks(
            com.google.firebase.crashlytics.internal.concurrency.b_2(this, 28)
        )
    }

    /**
     * Request 1 with RESULT_OK restarts loader 0 with forced authorization; request 1 with any
     * other result only reloads the page. All other codes belong to the file chooser.
     */
    override fun onChildActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == 1 && resultCode == Activity.RESULT_OK -> {
                LoaderManager.getInstance(this).restartLoader(
                    0, buildLoaderArgs(redirectUrl, true),
                    loaderCallbacks
                )
            }
            requestCode == 1 -> if (webView != null) {
                webView!!.reload()
            }
            else -> {
                uploadHelper!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(REDIRECT_URL_KEY, redirectUrl)
        outState.putString(LAST_TRACKED_URL_KEY, lastTrackedUrl)
        // Without a WebView an empty bundle is stored. WEB_VIEW_STATE and LAST_URL are kept in
        // savedStateStore, where onViewCreated reads them back.
        val wvState = Bundle()
        if (webView != null) {
            webView!!.saveState(wvState)
        }
        savedStateStore.put(WEB_VIEW_STATE_KEY, wvState)
        savedStateStore.put(LAST_URL_KEY, failedUrl)
    }

    override fun onChildPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
        // The !! means grantResults must be non-null when this is called.
        uploadHelper!!.onRequestPermissionsResult(requestCode, grantResults!!)
    }

    /**
     * Builds the three entries that loader 0 receives: the current profile's account, the redirect
     * URL and whether to force authorization.
     */
    private fun buildLoaderArgs(url: String?, forceAuth: Boolean): Bundle {
        val bundle = Bundle(3)
        val account = AccountUtil.getProfile(requireContext()).account
        bundle.putParcelable(ACCOUNT_KEY, account)
        bundle.putString(REDIRECT_URL_KEY, url)
        bundle.putBoolean(FORCE_AUTHORIZE_KEY, forceAuth)
        return bundle
    }

    /**
     * Has an effect only when the activity is a BaseMenuActivity; otherwise the loading state is
     * not shown.
     */
    fun setLoadingState(loading: Boolean) {
        val activity = activity
        if (activity is BaseMenuActivity) {
            activity.setMenuItemVisible(loading)
        }
    }

    private val viewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The consent script is injected on page start, on page finish and on each intercepted
            // main-frame navigation.
            consentCallbacks.injectConsentScript(view)
            setLoadingState(true)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            consentCallbacks.injectConsentScript(view)
            // data: pages take no part in title updates or tracking.
            val isAppliedBodyHtml = url.startsWith("data:")
            // Set webview page title to toolbar title
            if (host != null) {
                val title = view.title
                if (!isAppliedBodyHtml &&
                    !TextUtils.isEmpty(title)
                ) {
                    // The page title is copied to the activity and its action bar only while the
                    // activity's mIsTitleEmpty flag is set.
                    val activity = host as WebViewActivity?
                    if (activity!!.mIsTitleEmpty) {
                        activity.mTitle = title
                        val actionBar = activity.supportActionBar
                        actionBar?.title = title
                    }
                }
            }

            // Track page
            if (!isAppliedBodyHtml
                && !TextUtils.equals(lastTrackedUrl, url)
            ) {
                lastTrackedUrl = url
                stopScreenTracking()
                trackScreenIfVisible()
            }
            setLoadingState(false)
        }

        override fun onLoadResource(view: WebView, url: String) {
            // Every resource URL is tested too, not just navigations, so a login page loaded in
            // any way starts the login handling.
            if (loginUrlPattern.matcher(url).matches()) {
                handleLoginRedirect(url)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Sub-frame requests return false and load normally. Main-frame requests always return
            // true, so the WebView never navigates on its own here; the code below decides what
            // happens.
            if (request.isForMainFrame) {
                consentCallbacks.injectConsentScript(view)
                val url = request.url.toString()
                if (loginUrlPattern.matcher(url).matches()) {
                    handleLoginRedirect(url)
                    return true
                }
                if (ParcelWebUriUtils.hasScheme(
                        Uri.parse(url),
                        "https",
                        "http",
                        "wte-app",
                        "android-app"
                    )
                ) {
                    // Web and app-scheme links become the new redirect URL before they are
                    // resolved.
                    redirectUrl = url
                    handleExternalUrl(view, url)
                } else {
                    // Non-web schemes are handled only while the fragment is resumed; otherwise
                    // they are dropped.
                    if (isResumed) {
                        if (url.startsWith("intent")) {
                            var processed = false
                            try {
                                // An intent: URI starts its activity only if an exported activity
                                // resolves. Failing that, its data URI is resolved like a web
                                // link, provided it has one of the same four schemes.
                                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                if (intent != null
                                    && CommonUtils.resolveExportedActivity(
                                        intent,
                                        requireContext().packageManager
                                    ) != null
                                ) {
                                    startActivity(intent)
                                    processed = true
                                }
                                if (!processed) {
                                    val data = intent?.data
                                    if (data != null && ParcelWebUriUtils.hasScheme(
                                            data,
                                            "https",
                                            "http",
                                            "wte-app",
                                            "android-app"
                                        )
                                    ) {
                                        handleExternalUrl(view, data.toString())
                                    }
                                }
                            } catch (e: URISyntaxException) {
                                // A malformed intent URI is only logged; the navigation is still
                                // consumed.
                                CrashLog.logError(
                                    TAG,
                                    "Cannot handle url: $url"
                                )
                            }
                        } else {
                            // Other schemes, such as mailto:, open through ACTION_VIEW only when
                            // an exported activity resolves; otherwise nothing happens.
                            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                            if (intent != null && CommonUtils.resolveExportedActivity(
                                    intent,
                                    requireContext().packageManager
                                ) != null
                            ) {
                                startActivity(intent)
                            }
                        }
                    }
                }
                return true
            }
            return false
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // Only main-frame errors are handled. A host lookup failure records the URL, shows a
            // message on the parent view and destroys the WebView; every main-frame error clears
            // the loading state.
            if (request.isForMainFrame) {
                val code = error.errorCode
                if (code == WebViewClient.ERROR_HOST_LOOKUP) {
                    failedUrl = view.url
                    if (view.parent is ViewGroup) {
                        val retryMsgView =
                            StatusViews.showMessage(2132017762, -2, 1, view.parent as View)
                        retryMsgView.show()
                        ParcelWebUriUtils.detachAndDestroyWebView(view)
                    }
                }
                setLoadingState(false)
            }
        }

        override fun onReceivedHttpAuthRequest(
            view: WebView,
            handler: HttpAuthHandler,
            host: String,
            realm: String
        ) {
            // Every HTTP authentication challenge is cancelled.
            handler.cancel()
        }
    }

    /**
     * Turns failedUrl into a view intent through DeepLinkHandler and starts it if one is built.
     * The activity is finished in both cases.
     */
    fun reopenFailedPage() {
        if (!TextUtils.isEmpty(failedUrl)) {
            val intent = DeepLinkHandler().apply {
                setUrl(failedUrl!!)
                setProviderData(this@CommunityFragment)
            }.buildViewIntent(requireContext())
            if (intent != null) {
                startActivity(intent)
            }
            requireActivity().finish()
        }
    }

    private fun handleLoginRedirect(url: String) {
        // Runs only while resumed and signed in. The first non-empty return parameter, in
        // RETURN_URL_PARAMS order, replaces redirectUrl. For example,
        // "…/login/?return_url=/a&RedirectUrl=/b" yields "/a".
        if (isResumed) {
            val account = AccountUtil.getProfile(requireActivity())
            if (account.hasAccount()) {
                var newRedirectUrl: String?
                val builder = Uri.parse(url)
                newRedirectUrl = null
                for (param in RETURN_URL_PARAMS) {
                    newRedirectUrl = builder.getQueryParameter(param)
                    if (!TextUtils.isEmpty(newRedirectUrl)) {
                        break
                    }
                }
                if (!TextUtils.isEmpty(newRedirectUrl)) {
                    redirectUrl = newRedirectUrl
                }
                val loaderManager = LoaderManager.getInstance(this)
                val syncSettings =
                    AccountSettings.fromStore(account)
                // If the account settings report shouldSync(1), loader 0 is restarted with forced
                // authorization. Otherwise loader 1 is started unless it is already running, and
                // its result comes back through ResultIntentCallback.
                if (syncSettings.shouldSync(1)) {
                    loaderManager.restartLoader(
                        0, buildLoaderArgs(redirectUrl, true),
                        loaderCallbacks
                    )
                } else if (loaderManager.getLoader<Any>(1) == null) {
                    loaderManager.initLoader(
                        1, AuthLoaderCallbacks.createArguments(
                            account.account, 1
                        ),
                        ResultIntentCallback(this, 1, 1)
                    )
                }
            }
        }
    }

    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri?>?>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            var mimeType: String? = "image/*"
            val acceptTypes = fileChooserParams.acceptTypes
            if (acceptTypes != null && acceptTypes.isNotEmpty()) {
                mimeType = acceptTypes[0]
            }
            var sourceType = "filesystem"
            if (fileChooserParams.isCaptureEnabled) {
                sourceType = when (mimeType) {
                    "audio/*" -> "microphone"
                    "video/*" -> "camcorder"
                    "image/*" -> "camera"
                    else -> "filesystem"
                }
            }
            // Returning true tells the WebView that the callback will be answered. The wrapper
            // turns the helper's single Uri into the array this callback expects.
            val funnelCallback = FunnelValueCallback(filePathCallback)
            uploadHelper!!.openChooserIfIdle(funnelCallback, mimeType, sourceType)
            return true
        }

        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            return handleJsDialog(url, result)
        }

        override fun onJsConfirm(
            view: WebView,
            url: String, message: String,
            result: JsResult
        ): Boolean {
            return handleJsDialog(url, result)
        }

        override fun onJsPrompt(
            view: WebView,
            url: String, message: String, defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            return handleJsDialog(url, result)
        }

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String,
            capture: String
        ) {
            uploadHelper!!.openChooserIfIdle(uploadMsg, acceptType, capture)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            openFileChooser(uploadMsg, acceptType, "filesystem")
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            openFileChooser(uploadMsg, "image/*")
        }

        // A null URL or one outside allowedUrlPrefix has its dialog cancelled, and true suppresses
        // the dialog. False lets the WebView show its default dialog.
        private fun handleJsDialog(url: String?, result: JsResult): Boolean {
            if (url == null || !url.startsWith(allowedUrlPrefix)) {
                result.cancel()
                return true
            }
            return false
        }
    }

    private fun handleExternalUrl(view: WebView, url: String) {
        val context: Context = requireContext()
        // A URL the deep-link activity can resolve goes to loader 2 with the URL and the
        // fragment's account; restartLoader makes each link start a new load. Any other URL opens
        // in an external app through a chooser.
        if (WTEDeepLinkingActivity.canResolveString(context, url)) {
            val args = Bundle(2)
            args.putString(URL_KEY, url)
            args.putParcelable(ACCOUNT_KEY, account)
            LoaderManager.getInstance(this).restartLoader(
                2, args,
                trackingLoaderCallbacks
            )
        } else {
            startActivity(
                CommonUtils.wrapWithChooser(
                    context,
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                )
            )
            val initialUrl = view.url
            if (!TextUtils.isEmpty(initialUrl)) {
                // Leave the page when it was opened from the link host
                val initialBuilder = Uri.parse(initialUrl)
                val host = initialBuilder.authority
                if ("link.community.example" == host) {
                    if (view.canGoBack()) {
                        view.goBack()
                    } else {
                        requireActivity().finish()
                    }
                }
            }
        }
    }

    /**
     * Adapts the helper's single-Uri result to the array callback. Null is passed on as null,
     * meaning no file was chosen; otherwise the Uri is sent as a one-element array.
     */
    class FunnelValueCallback(private val delegate: ValueCallback<Array<Uri?>?>) :
        ValueCallback<Uri?> {
        override fun onReceiveValue(value: Uri?) {
            delegate.onReceiveValue(if (value != null) arrayOf(value) else null)
        }
    }

    companion object {

        /**
         * The class name is used as a prefix for every key below, giving keys such as
         * "com.zennezo.ui.fragment.CommunityFragment.REDIRECT_URL".
         */
        private val TAG: String = CommunityFragment::class.java.name

        /**
         * Drops the web views' cookies (the community sign-in among them) on logout.
         */
        @JvmStatic
        fun clearAllCookies(context: Context) {
            // The null callback means removal runs without any notice of when it has finished.
            CookieManager.getInstance().removeAllCookies(null)
        }

        /**
         * Used both in instance state and in the arguments of loader 0.
         */
        @JvmField
        val REDIRECT_URL_KEY: String =
            "$TAG.REDIRECT_URL"

        @JvmField
        val FORCE_AUTHORIZE_KEY: String =
            "$TAG.FORCE_AUTHORIZE"

        /**
         * Extra parameter with url
         */
        @JvmField
        val URL_KEY: String = "$TAG.URL"

        /**
         * Extra parameter with last url when failed
         */
        @JvmField
        val LAST_URL_KEY: String =
            "$TAG.LAST_URL"

        /**
         * Extra parameter with last tracked url
         */
        @JvmField
        val LAST_TRACKED_URL_KEY: String =
            "$TAG.LAST_TRACKED_URL"

        /**
         * Extra parameter with Account
         */
        @JvmField
        val ACCOUNT_KEY: String =
            "$TAG.ACCOUNT"

        /**
         * Key in savedStateStore; the saved state is removed when it is read back.
         */
        @JvmField
        val WEB_VIEW_STATE_KEY: String = "$TAG.WEB_VIEW_STATE"

        /**
         * Checked in this order, and getQueryParameter matches names case-sensitively.
         */
        @JvmField
        val RETURN_URL_PARAMS =
            arrayOf("returnurl", "return_url", "RedirectUrl")
    }
}
