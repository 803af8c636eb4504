package offers.input

import app.adapter.Present
import k6.e_2

/**
 * userId is a plain non-null String; email is always given, while the name and address fields
 * may be left out.
 */
data class UserInput(
        val userId: String,
        val firstName: e_2<String>,
        val lastName: e_2<String>,
        val email: Present<String>,
        val address1: e_2<String>,
        val address2: e_2<String>,
        val city: e_2<String>,
        val stateOrProvince: e_2<String>,
        val county: e_2<String>,
        val postalCode: e_2<String>
)
