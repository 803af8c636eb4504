package app.consent3

import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.breastfeeding.BreastfeedingActionReceiver
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.DataModel.OTUXParams
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.vungle.ads.internal.util.e_2
import com.zennezo.ui.fragment.FragmentCallbacks
import consent.OneTrustProvider
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * OneTrust consent manager.
 */
class ConsentManager(override val manager: ListenerManager) : OneTrustProvider {

    override lateinit var oneTrustClient: OTPublishersHeadlessSDK

    // Start retries after an error, and the error being recovered from.
    override val retryCount = AtomicInteger(0)
    override val lastError = AtomicReference<Any?>()

    // Callback of the OneTrust SDK start.
    private val sdkListener = FragmentCallbacks(this, 17)

    // Receiver of the consent broadcasts.
    private val consentReceiver = BreastfeedingActionReceiver(this, 16)

    // Listener of OneTrust events.
    @JvmField
    val eventListener = ConsentEventListener(this)

    private val sink = e_2(29)

    // Operations telling the banner's observers that the banner or the preference center was
    // shown or hidden.
    @JvmField
    val bannerVisibility = SectionHandler(0)
    @JvmField
    val preferenceCenterVisibility = SectionHandler(0)

    /** The listener registry and consent state this manager belongs to. */
    val store: ListenerManager
        get() = manager

    /** MainActivity reads the banner's observers through here. */
    val settings: ListenerManager
        get() = manager

    fun getConsent(otGroupId: Int): Boolean? = getConsentStatus(otGroupId)

    fun addListener(listenerType: Int, listener: UserConsentListener) =
        manager.addListener(listenerType, listener)

    override fun initialize() = startSdk()

    /**
     * Returns null when the id has no topic, the topic is empty, or the SDK answers anything but 1
     * (granted) or 0 (denied). startSdk must run first, or the lateinit client throws.
     */
    fun getConsentStatus(otGroupId: Int): Boolean? {
        var status: Boolean? = null
        synchronized(manager.listenersLock) {
            val otTopic = consentGroupIds[otGroupId]
            if (otTopic?.isNotEmpty() == true) {
                // Ids carrying the GROUP bit are asked as group ids, all others as SDK ids. For
                // example, CONSENT_NPA (0x10000001) has the bit, so "C0004" is a group lookup,
                // while ids 1 to 6 are SDK lookups.
                val result = if ((otGroupId and GROUP) == GROUP) {
                    oneTrustClient.getConsentStatusForGroupId(otTopic)
                } else {
                    oneTrustClient.getConsentStatusForSDKId(otTopic)
                }
                when (result) {
                    1 -> status = true
                    0 -> status = false
                }
            }
        }

        return status
    }

    fun startSdk() {
        val context = manager.context
        oneTrustClient = OTPublishersHeadlessSDK(context)

        val oTUXParams = OTUXParams.OTUXParamsBuilder.newInstance()
            .setOTSDKTheme("OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR")
            .build()

        val paramsBuilder = OTSdkParams.SdkParamsBuilder.newInstance()
            .setOTUXParams(oTUXParams)

        val languageCode = ""

        oneTrustClient.startSDK(
            "cdn.cookielaw.org",
            "YOUR_ONETRUST_APP_ID",
            languageCode,
            paramsBuilder.build(),
            sdkListener
        )
        oneTrustClient.addEventListener(eventListener)
        // Unregistering first means a repeated startSdk replaces the registration instead of
        // adding a second one.
        try {
            // Unregister a previous registration of the consent receiver.
            context.unregisterReceiver(consentReceiver)
        } catch (ignore: IllegalArgumentException) {
            // There was no previous consent receiver.
        }
        // Register consent receiver of NPA and other custom groups.
        val intentFilter = IntentFilter()
        // The topic strings themselves are the broadcast actions. Empty topics are skipped so no
        // empty action is added.
        consentGroupIds[CONSENT_NPA]?.let {
            if (it.isNotEmpty()) {
                intentFilter.addAction(it)
            }
        }
        for (group in 1..6) {
            consentGroupIds[group]?.let {
                if (it.isNotEmpty()) {
                    intentFilter.addAction(it)
                }
            }
        }
        // With RECEIVER_NOT_EXPORTED, other apps cannot deliver these actions to the receiver.
        ContextCompat.registerReceiver(
            context,
            consentReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    companion object {

        /** Consent id of each topic (the broadcast action), as the receivers look it up. */
        val GROUP_IDS_BY_NAME: Map<String, Int> get() = consentGroupIdsByTopic

        // Ids carrying this flag are OneTrust group ids, the others are SDK ids.
        private const val GROUP = 0x10000000
        /**
         * This id carries the GROUP bit, so its topic is looked up as a group id.
         */
        private const val CONSENT_NPA = 0x10000001

        val consentGroupIds: Map<Int, String> = mapOf(
            CONSENT_NPA to "C0004",
            1 to "c013b884-3f81-43cc-a42c-b8cb19238481",
            2 to "2a9b72e3-c563-4901-b99e-c0d597258c0c",
            3 to "b5d21a38-75a9-4a39-8320-be677b183ee2",
            4 to "6b68832d-dfe0-43dc-80db-a2435236edba",
            5 to "5510aa4b-4b64-49bf-a4e6-493153685067",
            6 to "cc8c9293-0fde-413f-b60b-1a7d809ac2e0",
        )

        /**
         * This is the reverse lookup from topic to id. If two ids ever shared a topic, the later
         * entry in consentGroupIds would win.
         */
        val consentGroupIdsByTopic: Map<String, Int>

        init {
            val map = LinkedHashMap<String, Int>()
            for ((groupId, topic) in consentGroupIds) {
                map[topic] = groupId
            }
            consentGroupIdsByTopic = map.toMap()
        }
    }
}
