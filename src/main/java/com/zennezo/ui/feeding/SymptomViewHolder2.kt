/*
 * Row holder for one symptom check item: a click toggles the checkbox and pushes the new state
 * into the adapter's items, its selection state and the symptoms fragment, then redraws the whole
 * list.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.CheckedTextView
import app.feed.ui.TextHolder2
import com.lansano.otpublishers.headless.UI.fragment.d_2

internal class SymptomViewHolder2(
    itemView: View,
    private val callback: d_2
) : TextHolder2(itemView), View.OnClickListener {
    val checkBox = itemView.findViewById<CheckedTextView>(android.R.id.text1)

    var item: Symptom? = null
    /**
     * Last state written to the checkbox, read by the adapter's bind to skip rows that already
     * show it.
     */
    var checkedState = false

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        item?.let { item ->
            val newState = !checkBox.isChecked
            checkBox.isChecked = newState
            checkedState = newState
            // Keep the adapter's items and the stored selection in step with the toggled symptom
            val adapter = callback.b as SymptomsAdapter
            // A symptom can appear both under recently logged and in its category, so every entry
            // with its id is updated.
            for (entry in adapter.items) {
                if (entry is SymptomCheckItem) {
                    val symptom = entry.value as Symptom?
                    if (symptom != null && symptom.id == item.id) {
                        entry.isChecked = newState
                    }
                }
            }
            adapter.selectionState.setItemSelected(item.id, newState)
            (adapter.menuListener.b as JournalSymptomsFragment).pushSelectedIds()
            adapter.notifyDataSetChanged()
        }
    }
}
