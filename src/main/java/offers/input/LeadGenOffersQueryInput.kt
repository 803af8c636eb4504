/*
 * Carries lead-gen offers query parameters, with dueDate and ttcFlag unwrapped and
 * maxSupportedVersion defaulting to 2.
 */
package offers.input

import app.adapter.Present

data class LeadGenOffersQueryInput(
        val client: Present<String>,
        val offerBrand: Present<String>,
        val offerPlacement: Present<String>,
        val dueDate: String,
        val ttcFlag: Boolean,
        val geoLocale: String,
        val maxSupportedVersion: Int = 2
)
