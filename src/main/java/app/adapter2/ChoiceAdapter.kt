/*
 * Shows one switch row per key in items, labelled with the string resource at the same index in
 * texts. Each switch starts from the flag stored in state and counts as checked when the key has
 * no entry. Toggles come back through stateListener into applyState, which subclasses may
 * override; by default it writes the flag into state.
 */
package app.adapter2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.feed.ui.ItemActionListener
import app.feed.ui.SwitchViewHolder
import com.zennezo.R
import com.zennezo.ui.feeding.FilterState

abstract class ChoiceAdapter(
    context: Context,
    val items: Array<Int>,
    val texts: Array<Int>,
    val state: FilterState,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Shared by every holder; it forwards each toggle to applyState with the adapter's own state.
     */
    private val stateListener = object : ItemActionListener {
        // The holder reports the key it was bound with and its label's text.
        override fun onItemAction(view: View, key: Int, text: String, checked: Boolean) {
            applyState(state, key, text, checked)
        }
    }

    /**
     * Counts only items, so texts needs at least as many entries or binding throws.
     */
    final override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createViewHolder(parent)

    open fun createViewHolder(parent: ViewGroup): SwitchViewHolder =
        SwitchViewHolder(
            inflater.inflate(R.layout.switch_card_layout, parent, false),
            stateListener,
        )

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as SwitchViewHolder) {
            val key = items[position]
            val text = texts[position]
            // Keys missing from the stored entries show as checked.
            val checked = state.entries.get(key, true)
            // checkedCount holds the label resource and itemPosition the key; when both match,
            // along with the checked value, the holder already shows this row.
            if (checkedCount == text && itemPosition == key && this.checked == checked) {
                return
            }
            checkedCount = text
            itemPosition = key
            this.checked = checked
            labelView.setText(text)
            switchView.setChecked(checked)
        }
    }

    /**
     * Default handling stores the new checked value under the key; the text is ignored here.
     */
    open fun applyState(state: FilterState, key: Int, text: String, checked: Boolean) {
        state.setFlag(key, checked)
    }
}
