package offers.input

import app.consent.util.SharedHelper

/**
 * Data class: equals and hashCode cover both id and selectedValues together.
 */
data class CustomDataInput(
        val id: Int,
        val selectedValues: SharedHelper
)
