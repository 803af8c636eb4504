/*
 * Routes a click on an autocomplete dropdown row to the owning AddressCaptureDialogFragment's
 * onSuggestionSelected, passing the text view this listener was built for, the adapter view and
 * the clicked position; the type value does not change which call is made.
 */
package app.offers

import android.view.View
import android.widget.AdapterView
import com.zennezo.ui.view.DelayedAutoCompleteTextView

internal class AutoCompleteItemClickListener(
    private val fragment: AddressCaptureDialogFragment,
    private val textView: DelayedAutoCompleteTextView,
    private val type: Int
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, unusedView: View, position: Int, id: Long) {
        when (type) {
            0 -> fragment.onSuggestionSelected(textView, parent, position)
            1 -> fragment.onSuggestionSelected(textView, parent, position)
            else -> fragment.onSuggestionSelected(textView, parent, position)
        }
    }
}
