/*
 * Binds a labelled switch row and reports real state changes to ItemActionListener, along with the
 * row's position and label text.
 */
package app.feed.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ui.view.SwitchCompat

class SwitchViewHolder(
        itemView: View,
        val callback: ItemActionListener
) : RecyclerView.ViewHolder(itemView), CompoundButton.OnCheckedChangeListener {
    val labelView: TextView
    val switchView: SwitchCompat

    var itemPosition = 0
    var checked = false
    var checkedCount = 0

    init {
        labelView = itemView.findViewById(android.R.id.text1)
        switchView = itemView.findViewById(android.R.id.button1)
        switchView.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
    ) {
        // The stored checked value filters out repeat events. If a binder sets checked to the new
        // state before it changes the switch, no callback is sent for that programmatic change.
        if (checked != isChecked) {
            checked = isChecked
            // itemPosition is passed exactly as it was last assigned, so callers must keep it
            // current when they bind.
            callback.onItemAction(itemView, itemPosition,
                labelView.text.toString(), isChecked)
        }
    }
}
