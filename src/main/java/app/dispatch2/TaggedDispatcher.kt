package app.dispatch2

import app.breastfeeding.BreastfeedingSession
import app.breastfeeding.CodeLabel
import app.breastfeeding.TrackerCallbacks
import com.zennezo.utils.ValueListener

/**
 * Multi-purpose callback whose behaviour is selected by [kind]. Kinds the project creates: 3 to 5
 * (NumberRangeFilter's int, long and double types, read through [kind]), 8 to 10 (the breastfeeding
 * timer's events) and 12 (SizeComparisonViewHolder's helper).
 */
class TaggedDispatcher(val kind: Int) : ValueListener {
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

            // Kinds 3 to 5 (NumberRangeFilter's number types) and 12 only carry their kind;
            // nothing notifies through them.
            else -> {
            }
        }
    }
}
