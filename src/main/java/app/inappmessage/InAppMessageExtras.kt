package app.inappmessage

import app.consent.util.IntentActions

/**
 * Extras of an in-app message screen's intent, under the keys its launcher
 * (AbstractEncoder.launchInAppActivity) writes them with, and the account of its loader.
 */
object InAppMessageExtras {
    /** Whether the host screen is displayable, which turns the message's tracking on. */
    const val TRACKING_ENABLED_EXTRA = IntentActions.INTENT_FOR_RESULT

    /** The host screen's page name, tracked as the message's campaign. */
    const val CAMPAIGN_ID_EXTRA = IntentActions.INTENT_PAGE_NAME

    /** The host screen's source context (internal_subsource, internal_tactic, ...). */
    const val TRACKING_PARAMS_EXTRA = IntentActions.INTENT_TRACKING_SOURCE

    const val ACCOUNT_EXTRA = IntentActions.EXTRA_ACCOUNT
}
