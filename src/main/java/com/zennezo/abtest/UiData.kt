/*
 * Screen texts with an enabled flag; the main and skip button texts are required.
 */
package com.zennezo.abtest

data class UiData(
    val isEnabled: Boolean,
    val title: String?,
    val description: String?,
    val notes: String?,
    val buttonText: String,
    val skipButtonText: String
)
