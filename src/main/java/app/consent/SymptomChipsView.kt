/*
 * Keeps a ChipGroup of removable symptom cards in step with an array of selected symptom ids, and
 * shows a separate empty view while that array is empty. setSymptoms compares the new array with
 * the previous one. It removes cards whose ids left and inflates cards for ids that arrived,
 * tagging each card with its id for the next pass.
 */
@file:Suppress("UNCHECKED_CAST")

package app.consent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.chip.ChipGroup
import app.breastfeeding.FeedingUtils
import com.zennezo.ui.feeding.Symptom

/**
 * The chips of the selected symptoms with the empty-state view (split out of ConsentDataHelper,
 * kind 8).
 */
class SymptomChipsView {
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    constructor(
        itemView: View,
        callback: com.lansano.otpublishers.headless.UI.fragment.d_2,
    ) {
        host = itemView
        source = callback
        label = LayoutInflater.from(itemView.context)
        entries = itemView.findViewById<ChipGroup>(2131429260)
        storage = itemView.findViewById<View>(2131428127)
        // Starts empty, so the empty view shows at once and the first non-empty setSymptoms adds a
        // card for every named id.
        extra = IntArray(0)
        updateEmptyState()
    }

    /** Shows the empty description only while no symptom is selected. */
    fun updateEmptyState() {
        val emptyView = storage as View
        emptyView.visibility = if ((extra as IntArray).isEmpty()) View.VISIBLE else View.GONE
    }

    fun setSymptoms(value: IntArray) {
        // contentEquals compares element by element: the same ids in the same order return early,
        // while the same ids reordered go through the diff, which then adds and removes nothing.
        if (value.contentEquals(extra as IntArray?)) return
        val oldSymptoms = extra as IntArray
        extra = value
        val length = value.size
        val parent: ViewGroup = entries as ChipGroup

        if (length == 0) {
            // Child 0 is never removed; with 4 children, count is 3 and removeViews(1, 3) clears
            // the rest.
            val count = parent.childCount - 1
            if (count > 0) {
                parent.removeViews(1, count)
            }
            updateEmptyState()
            return
        }

        val oldIds = oldSymptoms.toHashSet()
        val idSet = value.toHashSet()
        // Runs backwards so that removing index i does not shift the indices still to visit;
        // children without an Int tag are kept.
        for (i in parent.childCount - 1 downTo 1) {
            val tag = parent.getChildAt(i).tag as? Int
            if (tag != null && !idSet.contains(tag)) {
                parent.removeViewAt(i)
            }
        }
        for (id in value) {
            if (!oldIds.contains(id)) {
                val context = (host as View).context
                val name = FeedingUtils.getSymptomName(id, context)

                // An id with a missing or empty name gets no card but stays in extra, so the empty
                // view stays hidden for it.
                if (name != null && name.length != 0) {
                    val item = Symptom(id, name, 0)
                    val view = (label as LayoutInflater).inflate(2131624676, parent, false) as CardView
                    val labelView = view.findViewById<TextView>(2131429259)
                    val removeButton = view.findViewById<ImageButton>(2131429258)
                    view.tag = id
                    labelView.text = name
                    removeButton.setOnClickListener(
                        com.lansano.otpublishers.headless.UI.adapter.j_2(3, parent, view, this, item)
                    )
                    parent.addView(view)
                }
            }
        }
        updateEmptyState()
    }
}
