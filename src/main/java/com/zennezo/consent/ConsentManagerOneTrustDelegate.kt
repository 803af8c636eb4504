/*
 * Adapts the headless consent SDK to ConsentManager.Delegate: it starts the SDK client, answers
 * consent queries for seven integer types mapped to SDK or group ids, and hands out small
 * providers for settings, web views, consent UI and menus. Consent changes arrive two ways, as
 * broadcasts whose action is a mapped id and as SDK UI events; both forward to the manager's
 * observers and may replace the client. The client field is lateinit, so init must run before any
 * other delegate call. UI visibility listeners live in the manager's Observer, so every UI
 * provider and the event listener share one set.
 */
package com.zennezo.consent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.DataModel.OTUXParams
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.zennezo.ZenneZoConfig
import com.zennezo.ui.BaseActivity
import com.zennezo.utils.Observer
import com.zennezo.utils.log.Log
import com.qualalia.view.R

import java.util.LinkedHashMap

internal class ConsentManagerOneTrustDelegate(
    private val manager: ConsentManager
) : ConsentManager.Delegate {

    companion object {

        /**
         * Key 268435457 has the 0x10000000 bit set, so getUserConsentState treats its id as a
         * group id; keys 1 to 6 lack the bit and are read as SDK ids.
         */
        val typeToId: Map<Int, String> = mapOf(
            268435457 to "C0004",
            1 to "c013b884-3f81-43cc-a42c-b8cb19238481",
            2 to "2a9b72e3-c563-4901-b99e-c0d597258c0c",
            3 to "b5d21a38-75a9-4a39-8320-be677b183ee2",
            4 to "6b68832d-dfe0-43dc-80db-a2435236edba",
            5 to "5510aa4b-4b64-49bf-a4e6-493153685067",
            6 to "cc8c9293-0fde-413f-b60b-1a7d809ac2e0",
        )

        val idToType: Map<String, Int> = invertMap(typeToId)

        /**
         * A value that occurs twice would keep only the last key, but the current ids are
         * distinct, so the inverse is one-to-one.
         */
        private fun invertMap(src: Map<Int, String>): Map<String, Int> {
            val dst = LinkedHashMap<String, Int>()
            src.entries.forEach { dst[it.value] = it.key }
            return dst.toMap()
        }

        private fun notifyBannerVisibility(listener: UiProvider.OnUiVisibilityChangedListener, visible: Boolean) {
            listener.onBannerUiVisibilityChanged(visible)
        }

        private fun notifyPreferencesVisibility(listener: UiProvider.OnUiVisibilityChangedListener, visible: Boolean) {
            listener.onPreferencesUiVisibilityChanged(visible)
        }
    }

    private lateinit var oneTrustClient: OTPublishersHeadlessSDK

    /**
     * Null, empty or unmapped actions give 0, which has no id, so getUserConsentState answers null
     * for it.
     */
    private fun typeForAction(action: String?): Int {
        return if (action.isNullOrEmpty()) 0 else idToType[action] ?: 0
    }

    /**
     * Visits the same seven keys that typeToId holds, group type first, then 1 through 6.
     */
    private fun forEachType(op: (Int) -> Unit) {
        op(268435457)
        for (type in 1..6) {
            op(type)
        }
    }

    /**
     * Failure sets state -1 and success sets 1, each followed by a notification carrying the
     * matching boolean.
     */
    private val initializationCallback = object : OTCallback {

        override fun onFailure(err: OTResponse) {
            Log.e("ConsentManager", err.toString())
            manager.setInitializationState(-1)
            manager.notifyInitializationStateChanged(false)
        }

        override fun onSuccess(response: OTResponse) {
            manager.setInitializationState(1)
            manager.notifyInitializationStateChanged(true)
        }
    }

    /**
     * The handlers read bannerVisibilityOperation and preferencesVisibilityOperation only when an
     * event fires, after construction has set both fields, so their later declaration does no
     * harm.
     */
    private val eventListener: OTEventListener = object : OneTrustEventListener() {

        override fun onShowPreferenceCenter(r: OTUIDisplayReason?) {
            super.onShowPreferenceCenter(r)
            manager.uiVisibilityListeners.notifyObservers(preferencesVisibilityOperation, true)
        }

        override fun onShowBanner(r: OTUIDisplayReason?) {
            super.onShowBanner(r)
            manager.uiVisibilityListeners.notifyObservers(bannerVisibilityOperation, true)
        }

        // The client is replaced before notifyAllConsentStateChanged, so any getUserConsentState
        // call made during that notification reads through the new instance.
        override fun allSDKViewsDismissed(p0: String?) {
            super.allSDKViewsDismissed(p0)
            manager.uiVisibilityListeners.notifyObservers(preferencesVisibilityOperation, false)
            manager.uiVisibilityListeners.notifyObservers(bannerVisibilityOperation, false)
            recreateClient()
            manager.notifyAllConsentStateChanged()
        }

        override fun onHidePreferenceCenter() {
            super.onHidePreferenceCenter()
            manager.uiVisibilityListeners.notifyObservers(preferencesVisibilityOperation, false)
        }

        override fun onHideBanner() {
            super.onHideBanner()
            manager.uiVisibilityListeners.notifyObservers(bannerVisibilityOperation, false)
        }
    }

    private val bannerVisibilityOperation =
        Observer.Operation { listener: UiProvider.OnUiVisibilityChangedListener, data: Boolean ->
            notifyBannerVisibility(listener, data)
        }

    private val preferencesVisibilityOperation =
        Observer.Operation { listener: UiProvider.OnUiVisibilityChangedListener, data: Boolean ->
            notifyPreferencesVisibility(listener, data)
        }

    private fun idForType(type: Int): String? {
        return typeToId[type]
    }

    /**
     * The action is a mapped id and the status extra holds the new value. For example, an action
     * equal to the id of type 3 with status 1 gives newState true; if the current client reports 0
     * for type 3, the states differ and the client is recreated. The manager is notified even when
     * the state did not change.
     */
    private val forwardingBroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val type = typeForAction(intent.action)

            val oldState = getUserConsentState(type)
            // A missing extra falls back to -1, which toConsentState turns into null.
            val newState = toConsentState(intent.getIntExtra("OTT_EVENT_STATUS", -1))
            "Receive broadcast ${intent.action}, state=$newState"
            if (oldState != newState) {
                recreateClient()
            }
            manager.notifyConsentStateChanged(type, newState)
        }
    }

    /**
     * Every status other than 1 or 0, including the -1 default, means unknown.
     */
    private fun toConsentState(status: Int): Boolean? =
        when (status) {
            1 -> true
            0 -> false
            else -> null
        }

    /**
     * The filter holds one action for each non-empty id, so broadcasts for unmapped actions never
     * reach the receiver.
     */
    private fun createIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        forEachType {
            idForType(it)?.let { id ->
                if (id.isNotEmpty()) {
                    filter.addAction(id)
                }
            }
        }
        return filter
    }

    /**
     * The order matters: the client must exist before startSDK, and the listener and receiver are
     * attached only after startup has been requested. Startup completes asynchronously through
     * initializationCallback.
     */
    override fun init() {
        val context = manager.context
        oneTrustClient = createClient()
        val ux = OTUXParams.OTUXParamsBuilder.newInstance()
            .setOTSDKTheme("OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR")
            .build()
        val sdk = OTSdkParams.SdkParamsBuilder.newInstance()
            .shouldCreateProfile("true")
            .setOTUXParams(ux)
            .build()

        oneTrustClient.startSDK(
            ZenneZoConfig.OneTrust.getLocationStorage(),
            ZenneZoConfig.OneTrust.getDomainIdentifier(),
            ZenneZoConfig.OneTrust.getLanguageCode(),
            sdk, initializationCallback)

        registerEventListener(oneTrustClient)
        context.registerReceiver(forwardingBroadcastReceiver, createIntentFilter())
    }

    /**
     * A new client does not inherit listeners, so the shared eventListener is added again.
     */
    private fun recreateClient() {
        this.oneTrustClient = createClient()
        registerEventListener(oneTrustClient)
    }

    override fun reset() {
        oneTrustClient.resetUpdatedConsent()
    }

    private fun registerEventListener(oneTrustClient: OTPublishersHeadlessSDK) {
        oneTrustClient.addEventListener(eventListener)
    }

    private fun createClient() = OTPublishersHeadlessSDK(manager.context)

    override fun shouldRequestConsent(): Boolean {
        return oneTrustClient.shouldShowBanner()
    }

    override fun isAdsInitializationAllowed(): Boolean {
        // Ads initialization is allowed only when the user has an account.
        return manager.hasAccount()
    }

    override fun onHasRegisterUserData(hasData: Boolean) {
        // NOP
    }

    override fun onAccountStateChanged() {
        // NOP
    }

    override val isPreferencesSupported = true

    override fun getSettingsProvider(activity: BaseActivity): SettingsProvider = SettingsProviderImpl(manager, activity)

    /**
     * The consent entry stays disabled until the manager reports initialization, and then follows
     * the boolean it receives.
     */
    class SettingsProviderImpl(
        private val manager: ConsentManager,
        private val activity: BaseActivity
    ) : SettingsProvider, View.OnClickListener {

        private var consentView: View? = null

        private val initializationListener = ConsentManager.InitializationListener {
            consentView?.isEnabled = it
        }

        override fun inflate(inflater: LayoutInflater, parent: ViewGroup) {
            // The layout is attached to parent, so findViewById searches the inflated hierarchy
            // for the consent entry.
            val view = inflater.inflate(R.layout.fragment_help_feedback_consent_onetrust, parent, true)
                .findViewById<View>(R.id.user_consent)
            // Without the entry no click handler or initialization listener is set up;
            // onDestroyView still unregisters, on a listener that was never registered.
            if (view != null) {
                view.setOnClickListener(this)
                view.isEnabled = false
                this.consentView = view
                manager.registerInitializationListener(initializationListener)
            }
        }

        override fun onDestroyView() {
            manager.unregisterInitializationListener(initializationListener)
        }

        override fun onClick(v: View) {
            if (v.id == R.id.user_consent) {
                manager.getUiProvider().showPreferences(activity)
            }
        }
    }

    /**
     * Holds manager.lock for the whole lookup. Type 268435457 ANDed with 0x10000000 equals
     * 0x10000000, so it takes the group branch; type 3 ANDed with it gives 0 and takes the SDK
     * branch. Types without an id, such as 0, give null.
     */
    override fun getUserConsentState(type: Int): Boolean? {
        synchronized(manager.lock) {
            var state: Boolean? = null
            idForType(type)?.let { id ->
                if (id.isNotEmpty()) {
                    // Types with the 0x10000000 bit set are OneTrust groups, the rest are SDK ids
                    if (type and 0x10000000 == 0x10000000) {
                        state = toConsentState(oneTrustClient.getConsentStatusForGroupId(id))
                    } else {
                        state = toConsentState(oneTrustClient.getConsentStatusForSDKId(id))
                    }
                }
            }
            return state
        }
    }

    /**
     * The returned provider keeps the client that is current at this call; a later recreateClient
     * does not change it.
     */
    override fun getWebViewConsentProvider(): WebViewConsentProvider = OneTrustWebViewConsentProvider(oneTrustClient)

    private class OneTrustWebViewConsentProvider(
        private val client: OTPublishersHeadlessSDK
    ) : WebViewConsentProvider {

        // Runs on each of the four page callbacks below; a null or empty script is skipped, and
        // the evaluation result is discarded because the callback is null.
        private fun injectConsentJs(view: WebView) {
            val js = client.getOTConsentJSForWebView()
            if (!js.isNullOrEmpty()) {
                view.evaluateJavascript("javascript:$js", null)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String) {
            injectConsentJs(view)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) {
            injectConsentJs(view)
        }

        override fun onPageFinished(view: WebView, url: String) {
            injectConsentJs(view)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            injectConsentJs(view)
        }
    }

    /**
     * Like the web view provider, it wraps the client current at this call, while its listener set
     * is the manager's shared Observer.
     */
    override fun getUiProvider(): UiProvider =
        OneTrustUiProvider(oneTrustClient, manager.uiVisibilityListeners)

    private class OneTrustUiProvider(
        private val oneTrustClient: OTPublishersHeadlessSDK,
        private val listeners: Observer<UiProvider.OnUiVisibilityChangedListener>
    ) : UiProvider {

        override fun showBanner(activity: BaseActivity) {
            oneTrustClient.showBannerUI(activity)
        }

        override fun showPreferences(activity: BaseActivity) {
            oneTrustClient.showPreferenceCenterUI(activity)
        }

        override fun registerUiVisibilityChangedListener(listener: UiProvider.OnUiVisibilityChangedListener) {
            listeners.addObserver(listener)
        }

        override fun unregisterUiVisibilityChangedListener(listener: UiProvider.OnUiVisibilityChangedListener) {
            listeners.deleteObserver(listener)
        }
    }

    override fun getMenuProvider(): ConsentMenuProvider = NoOpConsentMenuProvider()

    /**
     * Adds no items and answers false to both queries.
     */
    private class NoOpConsentMenuProvider : ConsentMenuProvider {

        override fun inflate(inflater: MenuInflater, menu: Menu) {
            // NOP
        }

        override fun onOptionsItemSelected(context: Context, item: MenuItem): Boolean {
            return false
        }

        override fun onPrepareOptionsMenu(menu: Menu): Boolean {
            return false
        }
    }

    /**
     * Gives every callback an empty default so subclasses override only the events they handle;
     * calls to super from eventListener have no visible effect.
     */
    private open class OneTrustEventListener : OTEventListener() {

        override fun allSDKViewsDismissed(p0: String?) {
            "allSDKViewsDismissed. $p0"
        }

        override fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String?, legitInterest: Int) {
            "onPreferenceCenterPurposeLegitimateInterestChanged. $purposeId, $legitInterest"
        }

        override fun onPreferenceCenterPurposeConsentChanged(purposeId: String?, consentStatus: Int) {
            "onPreferenceCenterPurposeConsentChanged. $purposeId, $consentStatus"
        }

        override fun onVendorListVendorLegitimateInterestChanged(vendorId: String?, legitInterest: Int) {
            "onVendorListVendorLegitimateInterestChanged. $vendorId, $legitInterest"
        }

        override fun onVendorListVendorConsentChanged(vendorId: String?, consentStatus: Int) {
            "onVendorListVendorConsentChanged. $vendorId, $consentStatus"
        }

        override fun onShowVendorList() {
        }

        override fun onShowPreferenceCenter(r: OTUIDisplayReason?) {
        }

        override fun onBannerClickedAcceptAll() {
        }

        override fun onBannerClickedRejectAll() {
        }

        override fun onShowBanner(r: OTUIDisplayReason?) {
        }

        override fun onPreferenceCenterAcceptAll() {
        }

        override fun onPreferenceCenterRejectAll() {
        }

        override fun onPreferenceCenterConfirmChoices() {
        }

        override fun onHidePreferenceCenter() {
        }

        override fun onHideBanner() {
        }

        override fun onHideVendorList() {
        }

        override fun onVendorConfirmChoices() {
        }
    }
}
