package recap

import android.os.Parcelable

/**
 * One card of the pregnancy recap. template tells the card kinds apart (1 error, 2 intro,
 * 3 standard, 4 summary); the cards are shown by sortOrder.
 */
interface RecapEntry : Parcelable {
    val cardId: String
    val sortOrder: Int
    val template: Int
    val trackingTopic: String?
}
