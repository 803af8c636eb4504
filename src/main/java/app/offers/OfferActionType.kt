package app.offers

/**
 * What was tapped on an offer card: its main action, or the privacy-policy or terms-of-use link.
 * The offers screen maps each to a metric by ordinal, so the order is fixed.
 */
enum class OfferActionType {
    PRIMARY,
    PRIVACY_POLICY,
    TERMS_OF_USE
}
