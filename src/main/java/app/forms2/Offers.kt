package app.forms2

/**
 * A plain holder that is not Parcelable.
 */
data class Offers(
    val target: Target,
    val items: List<Offer>
)
