/*
 * Packs two unrelated callbacks into one two-argument function, chosen by kind. Kind 0 copies the
 * text of the app-defined first and last name fields into the two ObjectRef holders passed as
 * primary and secondary. Any other kind treats primary as a RecyclerView and secondary as an
 * ElementImpressionTracker. On each visibility change it either schedules an impression once per
 * tracking id or cancels a pending one.
 */
package app.offers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.forms2.CustomField
import app.forms2.TextQuestion
import impression.ElementImpressionTracker
import impression.Trackable
import kotlin.jvm.internal.Ref

internal class ViewCallback(
    private val kind: Int,
    private val primary: Any?,
    private val secondary: Any?,
) : Function2<Any?, Any?, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            0 -> {
                // picks the first and last name out of the app-defined fields
                val state = first as FieldState
                val field = second as CustomField
                // Other field ids are ignored. Both name fields must be TextQuestion, or the cast
                // throws.
                when (field.id) {
                    "app:FIRST_NAME" -> (primary as Ref.ObjectRef<String?>).element =
                        state.getText(field as TextQuestion)
                    "app:LAST_NAME" -> (secondary as Ref.ObjectRef<String?>).element =
                        state.getText(field as TextQuestion)
                }
            }

            else -> {
                // starts or stops impression tracking when a child view changes visibility
                val childView = first as View
                val isVisible = second as Boolean
                val childViewHolder = (primary as RecyclerView).getChildViewHolder(childView)
                if (childViewHolder is Trackable) {
                    val impressionId = childViewHolder.getTrackingId()
                    if (impressionId != null) {
                        val tracker = secondary as ElementImpressionTracker
                        if (isVisible) {
                            // An id the tracker already holds is not scheduled again. Holders
                            // without a tracking id or event are ignored.
                            if (!tracker.containsImpression(impressionId)) {
                                val impression = childViewHolder.getTrackingEvent()
                                if (impression != null) {
                                    tracker.scheduleImpression(impression)
                                }
                            }
                        } else {
                            tracker.cancelPending(impressionId)
                        }
                    }
                }
            }
        }
    }
}
