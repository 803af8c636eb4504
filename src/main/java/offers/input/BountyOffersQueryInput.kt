/*
 * Carries the parameters of a bounty offers query as immutable data, with maxSupportedVersion
 * defaulting to 2 when callers omit it.
 */
package offers.input

import app.adapter.Present
import k6.e_2

data class BountyOffersQueryInput(
        val client: Present<String>,
        val offerBrand: Present<String>,
        val offerPlacement: Present<String>,
        val dueDate: e_2<String>,
        val ttcFlag: Present<Boolean>,
        val geoLocale: String,
        val maxSupportedVersion: Int = 2
)
