/*
 * Bundles one lead-gen offer submission: offer id, client, brand, placement, user details, due
 * date or birthday, locale, custom data entries and opt-in consent text, date and entries.
 */
package offers.input

import app.adapter.Present
import k6.e_2

data class LeadGenOfferMutationInput(
        val offerId: Int,
        val clientId: Present<String>,
        val offerBrand: Present<String>,
        val offerPlacement: Present<String>,
        val userData: UserInput,
        val dueDateOrBirthday: String,
        val ttcFlag: Boolean,
        val geoLocale: String,
        val customData: e_2<List<CustomDataInput>>,
        val optInConsentText: e_2<String>,
        val optInConsentDate: e_2<String>,
        val optInConsent: e_2<List<ConsentInput>>
)
