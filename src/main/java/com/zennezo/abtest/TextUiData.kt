/*
 * Holds an optional title and description; toString prints it as UiData.
 */
package com.zennezo.abtest

data class TextUiData(
    val title: String?,
    val description: String?,
) {
    override fun toString(): String = "UiData(title=$title, description=$description)"
}
