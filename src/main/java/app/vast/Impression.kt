/*
 * Holds one impression's string value together with an optional identifier.
 */
package app.vast

data class Impression(
    val value: String,
    val id: String?
)
