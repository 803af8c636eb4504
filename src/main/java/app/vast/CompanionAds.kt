/*
 * Wraps the list of companion ads that a creative can carry.
 */
package app.vast

data class CompanionAds(val companion: ArrayList<CompanionAd>)
