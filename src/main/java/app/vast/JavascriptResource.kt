/*
 * Describes one script resource: optional framework, a browser-optional flag and the script value.
 */
package app.vast

data class JavascriptResource(
    val apiFramework: String?,
    val browserOptional: Boolean,
    val value: String?
)
