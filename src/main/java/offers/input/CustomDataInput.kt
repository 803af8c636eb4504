/*
 * Links a custom data id to its selected string values.
 */
package offers.input

import k6.e_2

data class CustomDataInput(
        val id: Int,
        val selectedValues: e_2<List<String>>
)
