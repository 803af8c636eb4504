package offers.input

import app.adapter.Present
import app.consent.util.SharedHelper

/**
 * maxSupportedVersion defaults to 2; dueDate and ttcFlag are wrapped types, unlike
 * LeadGenOffersQueryInput.
 */
data class BountyOffersQueryInput(
        val client: Present,
        val offerBrand: Present,
        val offerPlacement: Present,
        val dueDate: SharedHelper,
        val ttcFlag: Present,
        val geoLocale: String,
        val maxSupportedVersion: Int = 2
)
