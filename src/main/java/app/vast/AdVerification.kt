/*
 * Holds one verification entry: script resources, optional tracking, vendor and parameters.
 */
package app.vast

data class AdVerification(
    val javascriptResource: ArrayList<JavascriptResource>,
    val trackingEvents: TrackingEvents?,
    val vendor: String?,
    val verificationParameters: String?
)
