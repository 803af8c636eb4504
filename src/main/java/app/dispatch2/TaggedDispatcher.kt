package app.dispatch2

import app.breastfeeding.BreastfeedingSession
import app.breastfeeding.CodeLabel
import app.breastfeeding.TrackerCallbacks
import android.text.Spannable
import com.zennezo.utils.ValueListener
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils

/**
 * Multi-purpose callback whose behaviour is selected by [kind]. Kinds the project creates: 3 to 5
 * (NumberRangeFilter's int, long and double types, read through [kind]), 8 to 10 (the breastfeeding
 * timer's events) and 12 (SizeComparisonViewHolder's baby-name highlight helper).
 */
class TaggedDispatcher(val kind: Int) : ValueListener,
    BabyTextPersonalizationUtils.OnBabyNameHighlightListener {

    override fun onHighlight(text: Spannable, start: Int, end: Int) {
        // Leaves the text unchanged.
    }

    /**
     * Kinds 8 to 10 (BreastFeedingTimerService's session updated, ended and error events) discard
     * any exception, including a ClassCastException from wrong argument types.
     */
    override fun onNotify(obj: Any?, data: Any?) {
        when (kind) {
             8 -> {
                try {
                    (obj as TrackerCallbacks).onTimerUpdated(data as BreastfeedingSession)
                } catch (_: Exception) {
                }
            }

            9 -> {
                try {
                    (obj as TrackerCallbacks).onTimerStopped()
                } catch (_: Exception) {
                }
            }

            10 -> {
                try {
                    (obj as TrackerCallbacks).onEventRecorded(data as CodeLabel)
                } catch (_: Exception) {
                }
            }

            // Kinds 3 to 5 (NumberRangeFilter's number types) and 12 (the highlight helper)
            // notify nothing.
            else -> {
            }
        }
    }
}
