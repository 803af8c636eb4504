package app.breastfeeding

import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason

/**
 * One event of the consent screens, handed on to the app's consent event listener. [type] tells
 * what was shown or what the user did (7 purpose consent changed, 15 vendor consent changed,
 * 5 preference centre shown, 17 all consent screens dismissed, ...); [category] is 2 for these
 * UI events. The other fields carry that event's details; a screen sets only those its event has.
 */
class ConsentLogEvent(@JvmField val type: Int, @JvmField val category: Int) {

    /** The purpose (consent group) whose consent changed. */
    @JvmField var groupId: String? = null

    /** The vendor whose consent changed. */
    @JvmField var customId: String? = null

    /** Which consent of the vendor changed ("general"). */
    @JvmField var consentType: String? = null

    /** The new state: 1 given, 0 withdrawn. */
    @JvmField var consentStatus: Int = 0

    /** Why the banner or the preference centre is shown. */
    @JvmField var displayReason: OTUIDisplayReason? = null

    /** The interaction that closed the consent screens, e.g. "Banner - Close". */
    @JvmField var payload: String? = null

    /** [consentStatus], as the vendor and purpose toggles name it. */
    var status: Int
        get() = consentStatus
        set(value) {
            consentStatus = value
        }

    /** [displayReason], as the TV preference centre names it. */
    var reason: OTUIDisplayReason?
        get() = displayReason
        set(value) {
            displayReason = value
        }

    /** [payload], as the TV screens name the closing interaction. */
    var label: String?
        get() = payload
        set(value) {
            payload = value
        }
}
