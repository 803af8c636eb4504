package offers.input

import app.adapter.Present

/**
 * Every field except maxSupportedVersion must be given; it defaults to 2.
 */
data class LeadGenOffersQueryInput(
        val client: Present,
        val offerBrand: Present,
        val offerPlacement: Present,
        val dueDate: String,
        val ttcFlag: Boolean,
        val geoLocale: String,
        val maxSupportedVersion: Int = 2
)
