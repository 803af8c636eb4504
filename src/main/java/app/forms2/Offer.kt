package app.forms2

import android.os.Parcelable

/**
 * An offer card of the offers feed: a bounty (a link out) or a lead-gen form.
 */
sealed interface Offer : Parcelable {
    val id: String
    val sortOrder: Int
    val title: String?
    val description: String?
    val logoUrl: String?
    val logoAltText: String?
    val imageUrl: String?
    val primaryCta: CallToAction
}
