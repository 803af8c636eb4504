package offers.input

import app.adapter.Present
import app.consent.util.SharedHelper

/**
 * dueDateOrBirthday is a plain String and ttcFlag a non-null Boolean, so both must be supplied on
 * construction.
 */
data class LeadGenOfferMutationInput(
        val offerId: Int,
        val clientId: Present,
        val offerBrand: Present,
        val offerPlacement: Present,
        val userData: UserInput,
        val dueDateOrBirthday: String,
        val ttcFlag: Boolean,
        val geoLocale: String,
        val customData: SharedHelper,
        val optInConsentText: SharedHelper,
        val optInConsentDate: SharedHelper,
        val optInConsent: SharedHelper
)
