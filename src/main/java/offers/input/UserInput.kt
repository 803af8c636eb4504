package offers.input

import app.adapter.Present
import app.consent.util.SharedHelper

/**
 * userId is a plain non-null String; email is Present, while name and address fields are
 * SharedHelper.
 */
data class UserInput(
        val userId: String,
        val firstName: SharedHelper,
        val lastName: SharedHelper,
        val email: Present,
        val address1: SharedHelper,
        val address2: SharedHelper,
        val city: SharedHelper,
        val stateOrProvince: SharedHelper,
        val county: SharedHelper,
        val postalCode: SharedHelper
)
