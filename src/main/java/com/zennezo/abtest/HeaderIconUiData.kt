/*
 * Holds an enabled flag, an optional icon URL, title and description, and button text; it prints
 * as UiData.
 */
package com.zennezo.abtest

data class HeaderIconUiData(
    val isEnabled: Boolean,
    val headerIconUrl: String?,
    val title: String?,
    val description: String?,
    val button: String,
) {
    override fun toString(): String =
        "UiData(isEnabled=$isEnabled, headerIconUrl=$headerIconUrl, title=$title, description=$description, button=$button)"
}
