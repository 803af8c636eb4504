/*
 * Pairs a call-to-action label with its link; either may be null.
 */
package app.inappmessage

data class CallToAction(
    val text: String?,
    val link: String?,
)
