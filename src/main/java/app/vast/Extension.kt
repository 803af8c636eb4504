/*
 * Pairs an optional extension type with optional ad verifications.
 */
package app.vast

data class Extension(
    val type: String?,
    val adVerifications: AdVerifications?
)
