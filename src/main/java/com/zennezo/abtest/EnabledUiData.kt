/*
 * Holds an enabled flag, an optional title and description, and button text; it prints as UiData.
 */
package com.zennezo.abtest

data class EnabledUiData(
    val isEnabled: Boolean,
    val title: String?,
    val description: String?,
    val buttonText: String,
) {
    override fun toString(): String =
        "UiData(isEnabled=$isEnabled, title=$title, description=$description, buttonText=$buttonText)"
}
