/*
 * Shows a dialog with a list of filter choices and returns the chosen FilterState in the negative
 * button's extras. onViewCreated picks one of two option sets from the tracker-type argument. It
 * seeds the adapter with state from the saved bundle or from the arguments and keeps the adapter
 * in filterView. onSaveInstanceState and getNegativeExtras read that adapter's state under the
 * same key, so a recreated dialog keeps choices that were not yet applied.
 */
package com.zennezo.ui.feeding

import app.adapter2.ChoiceAdapter
import app.adapter2.StateTextAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import compat.BundleUtils
import app.decor.InsetDividerDecoration
import app.dialog2.DialogBase
import com.zennezo.R

class FeedingHistoryFilterFragment2 : DialogBase() {
    override fun getType(): Int {
        return 46
    }

    override fun getLayoutId(): Int {
        return 2131624108
    }

    /**
     * Null until onViewCreated runs, so both readers check it first.
     */
    private var filterView: ChoiceAdapter? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val choiceAdapter = filterView
        if (choiceAdapter != null) {
            outState.putParcelable(
                "FeedingHistoryFilterDialogFragment.STATE",
                choiceAdapter.state
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The positive button shows the cancel label. The chosen state is returned through the
        // negative button's extras, so it reads Apply, as in FeedingHistoryFilterFragment.
        positiveButton!!.setText(android.R.string.cancel)
        negativeButton.setText(R.string.apply_button)
        val recyclerView = view.findViewById<RecyclerView>(android.R.id.list)
        val context = recyclerView.getContext()
        // Orientation 1 is vertical, and the layout is not reversed.
        val layoutManager = LinearLayoutManager(context, 1, false)
        recyclerView.setLayoutManager(layoutManager)
        val sizeInset = context.getResources().getDimensionPixelSize(2131165579)
        recyclerView.addItemDecoration(InsetDividerDecoration(context, sizeInset, 1))
        val args = requireArguments()
        var state: FilterState?
        val `in` = savedInstanceState ?: args
        state = BundleUtils.getParcelableCompat(
            `in`,
            "FeedingHistoryFilterDialogFragment.STATE",
            FilterState::class.java
        )
        if (state == null) {
            state = FilterState()
        }
        // A tracker type of 0, including a missing argument, selects the seven-option list; any
        // other value selects the six-option list.
        val title = args.getInt("FeedingHistoryFilterDialogFragment.TRACKER_TYPE", 0)
        val trackerMode = args.getInt("FeedingHistoryFilterDialogFragment.TRACKER_MODE", 0)
        val choiceOption: StateTextAdapter
        if (title == 0) {
            // types and titles are paired by index, so both arrays must keep the same length and
            // order.
            val types = arrayOf(1, 4, 5, 3, 8, 7, 6)
            val titles = arrayOf(2132017877, 2132017879, 2132017882, 2132017881, 2132017880, 2132017883, 2132017878)
            choiceOption = StateTextAdapter(context, types, titles, state, 1)
        } else {
            val types = arrayOf(9, 11, 12, 14, 10, 13)
            // The third title depends on trackerMode: modes 1 and 3 use one string and every other
            // mode uses another.
            val titles = arrayOf(
                2132018121,
                2132018119,
                if (trackerMode != 1 && trackerMode != 3) 2132018118 else 2132018120,
                2132018122,
                2132018117,
                2132018116
            )
            choiceOption = StateTextAdapter(context, types, titles, state, 0)
        }
        recyclerView.setAdapter(choiceOption)
        val choiceAdapter: ChoiceAdapter =
            choiceOption
        filterView = choiceAdapter
    }

    override fun getNegativeExtras(): Bundle {
        val result = Bundle(1)
        val args = filterView
        // When the view was never created, the extras hold null under the state key.
        result.putParcelable("FeedingHistoryFilterDialogFragment.STATE", if (args != null) args.state else null)
        return result
    }
}
