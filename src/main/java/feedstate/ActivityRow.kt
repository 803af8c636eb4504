package feedstate

import app.activity.Activity2
import app.adapter2.ComparableItem

/**
 * One activity row of the feeding history list (FeedingAdapter2): the activity is the row's value,
 * shown by the holder of [type]; [title] is the screen's title the feeding rows carry (null for
 * the other rows). Rows of the same stored activity keep their id across rebuilds.
 */
class ActivityRow(activity: Activity2, private val type: Int, @JvmField val title: String?) :
    ComparableItem(activity) {

    override fun getId2(): Long {
        val activity = value as Activity2
        // An activity that is not stored yet has no row id of its own.
        return if (activity.id != -1L) activity.id else activity.hashCode().toLong()
    }

    override fun getViewType(): Int = type

    override fun hasSameContent(another: ComparableItem): Boolean =
        another is ActivityRow && another.type == type && another.value == value &&
                another.title == title
}
