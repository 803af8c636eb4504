/*
 * Pairs an optional image URL with the medical disclaimer text.
 */
package com.zennezo.abtest

data class MedicalDisclaimer(
    val imageUrl: String?,
    val text: String
)
