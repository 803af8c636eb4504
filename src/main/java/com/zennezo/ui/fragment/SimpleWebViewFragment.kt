/*
 * Shows one URL in a WebView and decides where taps inside it go. onViewCreated reads the URL
 * argument, adds an iid parameter to website URLs, configures the WebView and its client, then
 * restores saved WebView state or loads the URL. Main-frame navigations go to handleUrl: supported
 * deep links are resolved by a loader into either an in-app activity or a page load, other web
 * links and intent or custom schemes open externally. Page callbacks drive the activity's progress
 * indicator, the title listener and page tracking, with lastTrackedUrl kept in saved state to
 * avoid reporting the same page twice.
 */
package com.zennezo.ui.fragment

import account.AppAccountManager
import android.accounts.Account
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
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.zennezo.ui.BaseActivity
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.TitleListener
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.utils.BundleUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.UriUtils
import com.qualalia.view.R
import consent.ConsentManager
import consent.WebConsent
import constants.IntentExtras
import loaders.LinkResolverLoader
import log.AppLog
import share.ShareIntent
import share.ShareUtils
import state.StateStore
import state.StateStores
import java.net.URISyntaxException

class SimpleWebViewFragment : BaseFragment() {

    /**
     * Null before onViewCreated and after onDestroyView; every use checks it first.
     */
    var webView: WebView? = null

    /**
     * Last URL sent to the tracker; saved and restored so recreation does not re-track the current
     * page.
     */
    var lastTrackedUrl: String? = null

    var titleListener: TitleListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // May stay null; all title updates check it.
        titleListener = CommonUtils.findListener(
            this,
            TitleListener::class.java
        )
    }

    override fun onCreateMenuItems(menu: Menu, inflater: MenuInflater) {

    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // Matches the share action by its title text; shares the current page URL as plain text
        // and returns false when there is no WebView.
        if (TextUtils.equals(item.title, getString(R.string.action_share_link))) {
            val webView = webView
            if (webView != null) {
                val url = webView.url
                val builder = ShareIntent.Builder()
                val params = builder.params
                params.mimeType = "text/plain"
                params.subject = "Debug: SimpleWebViewFragment"
                params.text = ShareUtils.formatText(url)
                builder.build(0).start(webView.context)
                return true
            }
        }

        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_simple_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        titleListener = null
        setLoading(false)
        // The field is cleared before the WebView is destroyed, so a loader result that arrives
        // later finds no WebView and loads nothing.
        webView?.also {
            webView = null
            CommonUtils.destroyWebView(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the tracked URL goes into outState; the WebView's own state goes into bundleStore
        // under webViewStateKey.
        outState.putString(lastTrackedUrlKey, lastTrackedUrl)

        webView?.also {
            val bundle = Bundle()
            it.saveState(bundle)

            bundleStore.put(webViewStateKey, bundle)
        }
    }

    override fun onStart() {
        super.onStart()
        // WebView activity is tied to the fragment being started, not merely resumed.
        webView?.onResume()
    }

    override fun onStop() {
        super.onStop()
        webView?.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        updateMenuProvider(true)

        if (savedInstanceState != null) {
            lastTrackedUrl =
                savedInstanceState.getString(lastTrackedUrlKey)
        }

        val context = view.context

        val oneTrustClient: OTPublishersHeadlessSDK =
            ConsentManager.getInstance(context).oneTrust.oneTrustClient
        webViewTracker = WebConsent.WebViewTracker(oneTrustClient)

        val webView: WebView = view.findViewById(R.id.simple_web_view)
        this.webView = webView

        registerBackButtonListener(BackButtonListener(this, 4))

        bundleStore = StateStores.of(this)

        // Progress shows at once; with no URL it is hidden again and the view stays empty.
        setLoading(true)

        var url = requireArguments().getString(IntentExtras.URL)
        if (url.isNullOrEmpty()) {
            setLoading(false)
            return
        }

        if (CommonUtils.isWebsiteUrl(context, Uri.parse(url))) {
            if (!url.contains("iid")) {
                url = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("iid", "mobileapp_android")
                    .toString()
            }
        }

        CommonUtils.setupWebView(webView)
        val webSettings = webView.settings
        // Appends an application marker to the default user agent.
        webSettings.userAgentString = "${webSettings.userAgentString}?application=\"Android-App\""

        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Only main-frame navigations are intercepted; returning false lets subframes load
                // normally.
                if (request.isForMainFrame) {
                    webViewTracker.track(view)
                    handleUrl(view, request.url.toString())
                    return true
                }
                return false
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                webViewTracker.track(view)
                handleUrl(view, url)
                return true
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Subresource errors are ignored so the progress indicator is not hidden early.
                if (request.isForMainFrame) {
                    setLoading(false)
                }
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler,
                host: String?,
                realm: String?
            ) {
                // HTTP authentication is always declined, so such pages don't load.
                handler.cancel()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewTracker.track(view)

                setLoading(true)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                webViewTracker.track(view)
                // data: URLs never set the title or count as a tracked page.
                val validUrl = !url.startsWith("data:")

                titleListener?.also {
                    val title = view.title
                    if (validUrl && !title.isNullOrEmpty()) {
                        it.setTitle(title)
                    }
                }


                // A reload of the same URL is not tracked again.
                if (validUrl && !TextUtils.equals(lastTrackedUrl, url)) {
                    lastTrackedUrl = url
                    tracker.trackWebPage(trackedScreen, screenCategory, screenName, url)
                }

                setLoading(false)
            }

            override fun onLoadResource(view: WebView, url: String) {
                // Nothing to do
            }
        }

        // The saved state is removed from the store so it is restored once; when present it
        // replaces loading the argument URL.
        val webViewState = bundleStore.remove(webViewStateKey) as Bundle?
        if (webViewState != null) {
            webView.restoreState(webViewState)
        } else {
            webView.loadUrl(url)
        }
    }

    fun handleUrl(view: WebView, url: String) {
        val uri = Uri.parse(url)
        if (UriUtils.hasScheme(uri, "https", "http")) {
            val context = requireContext()
            // Supported links start loader id 0 through loaderCallbacks with the URL and the main
            // account.
            if (WTEDeepLinkingActivity.isSupportedLink(context, url)) {
                val args = Bundle(2)
                args.putString(urlKey, url)
                val appAccountManager = AppAccountManager.getInstance(context)
                val mainAccount = appAccountManager.getMainAccount()
                args.putParcelable(accountKey, mainAccount)
                h2.a.a(this).d(0, args, loaderCallbacks)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Without a resolving activity nothing is opened, but the back-or-finish step
                // below still runs.
                if (intent.resolveActivity(context.packageManager) != null) {
                    startActivity(intent)
                }
                val referrerUrl = view.url
                // When the current page's authority is the fixed link host, the WebView goes back,
                // or the activity finishes if there is no history, so the WebView does not stay on
                // that page.
                if (!TextUtils.isEmpty(referrerUrl)
                    && "link.parenting.example" == Uri.parse(referrerUrl).authority
                ) {
                    if (view.canGoBack()) {
                        view.goBack()
                    } else {
                        requireActivity().finish()
                    }
                }
            }
        } else if (isResumed) {
            if (UriUtils.hasScheme(uri, "intent")) {
                try {
                    val intentUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    var intentHandled = false
                    if (intentUri != null) {
                        // Only allow browsable targets, as a browser would
                        intentUri.addCategory(Intent.CATEGORY_BROWSABLE)
                        // Clearing component and selector leaves intent filters to pick the target
                        // instead of an activity named by the page.
                        intentUri.component = null
                        intentUri.selector = null
                        if (intentUri.resolveActivity(requireContext().packageManager) != null) {
                            startActivity(intentUri)
                            intentHandled = true
                        }
                    }
                    // If no activity took the intent, its data is loaded in the WebView, but only
                    // when it is an http or https URI.
                    if (!intentHandled) {
                        val data = intentUri.data
                        if (data != null && UriUtils.hasScheme(data, "https", "http")) {
                            view.loadUrl(data.toString())
                        }
                    }
                } catch (e: URISyntaxException) {
                    // A malformed intent URI is logged and otherwise ignored.
                    AppLog.error(TAG, "Cannot handle url: $url")
                }
            } else {
                // Any other scheme is offered to an external app; if none resolves, nothing
                // happens.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(intent)
                }
            }
        }
    }

    fun setLoading(isLoading: Boolean) {
        val a = activity
        // A no-op when the host activity is not a BaseActivity.
        if (a is BaseActivity) {
            a.showProgress(isLoading)
        }
    }

    /**
     * Assigned in onViewCreated.
     */
    lateinit var bundleStore: StateStore<String>

    lateinit var webViewTracker: WebConsent.WebViewTracker

    val loaderCallbacks: h2.a.a<LinkResolverLoader.Result> =
        object : h2.a.a<LinkResolverLoader.Result> {

            override fun onCreateLoader(id: Int, args: Bundle): i2.b<LinkResolverLoader.Result>? {
                // Only id 0 is served: it shows progress and builds a resolver from the URL and
                // account saved by handleUrl; other ids get null.
                return when (id) {
                    0 -> {
                        setLoading(true)
                        val url = args.getString(urlKey)
                        val account = BundleUtils.getParcelable(
                            args,
                            accountKey,
                            Account::class.java
                        )
                        LinkResolverLoader(
                            account,
                            requireContext(),
                            url
                        )
                    }
                    else -> null
                }
            }

            override fun onLoadFinished(loader: i2.b<LinkResolverLoader.Result>, data: LinkResolverLoader.Result) {
                webView?.also {
                    // App links go to an activity in this app with FORCE_EXTERNAL_BROWSER copied
                    // from the arguments; if none resolves, the URL loads in the WebView instead.
                    if (data.isAppLink) {
                        val context = requireContext()
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.url))
                        intent.setPackage(context.packageName)
                        intent.putExtra(IntentExtras.FORCE_EXTERNAL_BROWSER,
                            arguments!!.getBoolean(IntentExtras.FORCE_EXTERNAL_BROWSER))
                        val resolvedActivity = intent.resolveActivity(context.packageManager)
                        if (resolvedActivity == null) {
                            it.loadUrl(data.url)
                        } else {
                            setLoading(false)
                            context.startActivity(intent)
                        }
                    } else {
                        it.loadUrl(data.url)
                    }
                }
                // Destroys the finished loader by id, only while the fragment still has a host.
                if (host != null) {
                    LoaderUtils.destroyLoader(h2.a.a(this@SimpleWebViewFragment), loader.id)
                }
            }

            override fun onLoaderReset(loader: i2.b<LinkResolverLoader.Result>) {
                // Nothing to do
            }
        }

    companion object {
        /**
         * Key names are prefixed with the class name to keep them apart from other keys in the
         * same bundle or store.
         */
        private val TAG: String = SimpleWebViewFragment::class.java.name

        @JvmField
        val webViewStateKey: String = "$TAG.WEB_VIEW_STATE"

        @JvmField
        val lastTrackedUrlKey: String = "$TAG.LAST_TRACKED_URL"

        @JvmField
        val urlKey: String = "$TAG.URL"

        @JvmField
        val accountKey: String = "$TAG.ACCOUNT"
    }

}
