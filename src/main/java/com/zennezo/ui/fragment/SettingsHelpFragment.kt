/*
 * Shows the help and information section of settings. Most buttons open a configured web address
 * through DeepLinkHandler; the others open the store listing or a share chooser. onViewCreated
 * also inflates a consent button driven by a ViewHost, whose listener is registered on the consent
 * manager's state and removed again in onDestroyView. A loader with MultiCallbacks starts at id 0.
 * The tracking getters return values from the parent page.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import consent.webview.BootstrapHelper
import com.zennezo.R
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.share.ShareIntent
import widget.ViewHost
import app.consent3.ConsentManager
import app.deeplink.DeepLinkHandler
import app.dialog2.ResultCallback
import androidx.loader.app.LoaderManager
import app.tracking4.ScreenSourceContext

class SettingsHelpFragment : BaseFragment(), ResultCallback, View.OnClickListener {

    var helpButton: View? = null
    var contactButton: View? = null

    /**
     * Created in onViewCreated and read in onDestroyView, where null means the view was never set
     * up, so nothing gets unregistered.
     */
    var consentController: ViewHost? = null
    val loaderCallbacks = MultiCallbacks(this, 15)

    override fun getTrackingInfo() = ScreenSourceContext(parentTrackingInfo).apply {
        subSource = "settings"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val consentManager = BootstrapHelper.getConsentManager(view.context)
        val activity = requireActivity() as BaseMenuActivity
        consentController = ViewHost(consentManager, activity)
        view.findViewById<View>(R.id.faq_button).setOnClickListener(this)
        view.findViewById<View>(R.id.guidelines_button).setOnClickListener(this)
        view.findViewById<View>(R.id.agreement_button).setOnClickListener(this)
        view.findViewById<View>(R.id.play_rating_button).setOnClickListener(this)
        view.findViewById<View>(R.id.cancel_oauth2_account_button).setOnClickListener(this)
        view.findViewById<View>(R.id.general_account_button).setOnClickListener(this)
        view.findViewById<View>(R.id.share_button).setOnClickListener(this)
        view.findViewById<View>(R.id.upc_faq_button).setOnClickListener(this)
        helpButton = view.findViewById<View>(R.id.communities_button)
        contactButton = view.findViewById<View>(R.id.contact_us_button)
        // Both buttons are dereferenced with !!, so the layout must contain communities_button and
        // contact_us_button.
        helpButton!!.setOnClickListener(this)
        contactButton!!.setOnClickListener(this)
        // Add the consent control button and keep it in sync with the consent state.
        val consentController = this.consentController!!
        val inflater = LayoutInflater.from(view.context)
        val group = view.findViewById<ViewGroup>(R.id.controls_container)
        // Inflating with attachToRoot true returns the container rather than the new view, so
        // findViewById searches the whole controls_container.
        val button = inflater.inflate(2131624181, group, true).findViewById<View>(2131429653)
        if (button != null) {
            button.setOnClickListener(consentController)
            // The button starts disabled. Enabling it is left to the registered listener once the
            // consent state reports in.
            button.isEnabled = false
            consentController.view = button
            val listener = consentController.listener
            val state = consentController.manager.manager
            // This registration is paired with the unregister call in onDestroyView, using the
            // same listener object.
            state.listeners.register(listener)
            // When the SDK has already started (state 1), the listener is invoked right away, so
            // the button reflects the current state without waiting for a change.
            if (state.initState.get() == 1) {
                listener.onChanged(true)
            }
        }
        // Started after the consent wiring, with id 0 and no arguments.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks)
    }

    /**
     * Removes the listener that onViewCreated registered. A destroyed and recreated view therefore
     * registers it only once per view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val consentController = this.consentController
        if (consentController != null) {
            consentController.manager.manager.listeners.unregister(consentController.listener)
        }
    }

    /**
     * Builds the view intent through DeepLinkHandler with this fragment as provider data. When
     * buildViewIntent returns null, nothing starts and no error is shown.
     */
    fun openUrl(url: String) {
        val handler = DeepLinkHandler().apply {
            setUrl(url)
            setProviderData(this@SettingsHelpFragment)
        }
        val intent = handler.buildViewIntent(requireContext())
        if (intent != null) {
            startActivity(intent)
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.faq_button -> {
                val url = getString(R.string.settings_url_faq)
                val title: String = getString(R.string.label_faq)
                openUrl(url)
            }
            R.id.guidelines_button -> {
                val url = getString(R.string.settings_url_guidelines)
                val title: String = getString(R.string.label_guidelines)
                openUrl(url)
            }
            R.id.play_rating_button -> ParcelWebUriUtils.openAppInStore(requireContext())
            R.id.agreement_button -> {
                val url = getString(R.string.settings_url_agreement)
                val title: String = getString(R.string.label_user_agreement)
                openUrl(url)
            }
            R.id.cancel_oauth2_account_button -> {
                val url = getString(R.string.settings_url_cancel_oauth_2_account)
                val title: String = getString(R.string.label_cancel_oauth_2_account)
                openUrl(url)
            }
            R.id.general_account_button -> {
                val url = getString(R.string.settings_url_general_account)
                val title: String = getString(2132019333)
                openUrl(url)
            }
            R.id.upc_faq_button -> {
                val url = getString(R.string.settings_url_upc_faq)
                val title: String = getString(2132019242)
                openUrl(url)
            }
            R.id.share_button -> {
                val context: Context = requireContext()
                val builder = ShareIntent.Builder()
                val params = builder.params
                params.mimeType = "text/plain"
                params.subject = context.getString(R.string.cmp_share_dialog_title)
                params.text = context.getString(R.string.cmp_share_dialog_body)
                // The share chooser is launched first, then a "Share" event is dispatched with the
                // screen params built from description and subtitle.
                builder.buildChooser(0).share(requireContext())
                val tracker = this.tracker
                tracker.dispatchEvent(
                    null,
                    "Share",
                    tracker.buildScreenParams(description, subtitle)
                )
            }
            R.id.communities_button -> openUrl(getString(R.string.settings_url_communities))
            R.id.contact_us_button -> openUrl(getString(R.string.contact_us_form_url))
            else -> {}
        }
    }

    /**
     * Tracking values are passed through from the parent page and may be null.
     */
    override fun getText2(): String? {
        return parentPageViewId
    }

    override fun getLabel(): String? {
        return parentScreenKey
    }

    override fun getCategory(): String? {
        return parentTrackingId
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_help, container, false)
    }

    override fun onResultCancelled(action: Int, result: Bundle?) {}

    /**
     * Results and cancellations from child dialogs are accepted and ignored.
     */
    override fun onResultReceived(action: Int, params: Bundle?) {}
}
