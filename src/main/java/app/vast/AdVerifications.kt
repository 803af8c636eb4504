/*
 * Wraps the list of verification entries used by inline ads and extensions.
 */
package app.vast

data class AdVerifications(val adVerification: ArrayList<AdVerification>)
