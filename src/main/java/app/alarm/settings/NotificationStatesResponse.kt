package app.alarm.settings

import android.util.SparseBooleanArray
import android.util.SparseIntArray

/**
 * Result of [NotificationStatesLoader].
 *
 * @property isEnabled enabled flags keyed by item type
 * @property itemLocalIds item local ids keyed by item type
 */
data class NotificationStatesResponse(
    val isEnabled: SparseBooleanArray,
    val itemLocalIds: SparseIntArray
) {
    /**
     * Prints the name Response instead of the generated data-class form, but keeps both arrays in
     * the output.
     */
    override fun toString(): String =
        "Response(isEnabled=$isEnabled, itemLocalIds=$itemLocalIds)"
}
