/*
 * Hosts a WebView that loads the URL passed as IntentActions.EXTRA_URL, adding an iid query
 * parameter for app hosts and extending the user agent. onViewCreated finds and configures the
 * WebView, then either restores page state that onSaveInstanceState left in a view-model store or
 * loads the URL. onStart and onStop resume and pause it, and onDestroyView detaches and destroys
 * it. A share menu item sends the url field, with share tracking added, through a chooser, and a
 * BaseMenuActivity host has its menu item shown while the view exists.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.consent.util.IntentActions
import app.consent3.ConsentCallbacks
import app.util.AbstractEncoder
import app.util2.AppUtils
import cache.KeyValueStore
import com.zennezo.R
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.WebPageHost
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import consent.webview.BootstrapHelper
import com.zennezo.utils.share.ShareIntent

class WebViewFragment : BaseFragment() {

    @JvmField
    var webView: WebView? = null
    private var host: WebPageHost? = null

    /**
     * Private and assigned only from saved state in onViewCreated; screen tracking is allowed only
     * while it holds a non-empty value.
     */
    private var url: String? = null
    private var stateStore: KeyValueStore? = null

    private var shareBuilder: ConsentCallbacks? = null

    override fun isScreenTrackable() = super.isScreenTrackable() && !url.isNullOrEmpty()

    override fun onCreateMenuItems(menu: Menu, inflater: MenuInflater) {
        // Do nothing
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // The item is matched by its title text rather than by id. The return true inside apply
        // returns from this method; a null webView falls through to false.
        if (TextUtils.equals(item.title, getString(R.string.menu_item_share))) {
            webView?.apply {
                val webUrl = url
                val builder = ShareIntent.Builder()
                val params = builder.params
                params.mimeType = "text/plain"
                params.subject = "Debug: SimpleWebViewFragment"
                params.text = AbstractEncoder.addShareTracking(webUrl)
                builder.buildChooser(0).share(context)
                return true
            }
        }
        return false
    }

    override fun onScreenTracked() {
        getTracker().trackStageDetailWebviewScreenView(this, url)
    }

    private fun setHostProgress(isBusy: Boolean) {
        // Only a BaseMenuActivity host is told; any other activity is left unchanged.
        when (val activity = this.activity) {
            is BaseMenuActivity -> activity.setMenuItemVisible(isBusy)
        }
    }

    override fun getImageUrl() = "webview"

    override fun getLabel(): String = "abad8c1b99134c919f2bc18c9b262d69"

    override fun getLink() = "web_view"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = CommonUtils.findCallbackHost(this, WebPageHost::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        host = null
        setHostProgress(false)
        webView?.apply {
            // The field is cleared before destruction so no later call reaches a destroyed WebView
            // through it.
            webView = null
            ParcelWebUriUtils.detachAndDestroyWebView(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(
            KEY_LAST_TRACKED_URL,
            url
        )
        // The WebView's own state goes into stateStore rather than outState. stateStore stays null
        // if onViewCreated returned early for a missing URL, and in that case no page state is
        // saved.
        webView?.let { view ->
            stateStore?.put(
                KEY_WEB_VIEW_STATE,
                Bundle().also { view.saveState(it) }
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The WebView is resumed and paused with the fragment's start and stop, not with resume
        // and pause.
        webView?.onResume()
    }

    override fun onStop() {
        super.onStop()
        webView?.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toggleMenuProvider(true)

        if (savedInstanceState != null) {
            // Only the last tracked url survives through the Bundle; page state comes back through
            // stateStore further down.
            url = savedInstanceState.getString(KEY_LAST_TRACKED_URL)
        }

        val context = view.context
        val sdk =
            BootstrapHelper.getInstance(context).callbacks.oneTrustClient

        shareBuilder = ConsentCallbacks(sdk)
        val webView = view.findViewById<WebView>(R.id.web_view)
        this.webView = webView

        // The back button and the host's menu item are set up before the URL check, so they apply
        // even when no page is loaded.
        registerBackButton(FragmentCallbackHolder(this, 4))
        setHostProgress(true)

        val arguments = requireArguments()
        var baseUrl = arguments.getString(
            IntentActions.EXTRA_URL
        )
        // With no URL the method stops here: the WebView stays unconfigured and blank, and
        // stateStore is never obtained.
        if (baseUrl.isNullOrEmpty()) {
            return
        }

        // appends the `iid` parameter for app hosts
        if (ParcelWebUriUtils.isAppHostForContext(context, Uri.parse(baseUrl))) {
            // Any occurrence of "iid" in the whole URL skips the append. For example, a URL ending
            // in ?x=1 becomes ?x=1&iid=mobileapp_android.
            if (!baseUrl.contains("iid")) {
                val uri = Uri.parse(baseUrl)
                baseUrl = uri.buildUpon()
                    .appendQueryParameter("iid", "mobileapp_android")
                    .toString()
            }
        }

        ParcelWebUriUtils.configureWebView(webView)

        webView.settings.apply {
            userAgentString = userAgentString + "?application=\"Android-WTE\""
        }
        webView.webViewClient = (SimpleWebViewClient(this))

        stateStore = AppUtils.obtainViewModel(this)
        // remove() both returns and clears the saved state, so it is restored at most once; later
        // view creations load baseUrl again.
        val savedState = stateStore?.remove(KEY_WEB_VIEW_STATE) as Bundle?

        if (savedState != null) {
            webView.restoreState(savedState)
        } else {
            webView.loadUrl(baseUrl)
        }
    }

    companion object {
        @JvmField
        val KEY_WEB_VIEW_STATE = "${WebViewFragment::class.java.name}.WEB_VIEW_STATE"
        @JvmField
        val KEY_LAST_TRACKED_URL = "${WebViewFragment::class.java.name}.LAST_TRACKED_URL"

        @JvmField
        val KEY_URL = "${WebViewFragment::class.java.name}.URL"
        @JvmField
        val KEY_ACCOUNT = "${WebViewFragment::class.java.name}.ACCOUNT"
    }
}
