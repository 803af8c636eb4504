/*
 * Holds one drop-down row of a custom-field form, built around the AutoCompleteTextView inside
 * textLayout. Its text watcher re-validates through validatorTask on each edit, and its item click
 * listener saves the picked position into state for the attached offer and field. recycle detaches
 * both listeners and unregisters validatorTask from validator.
 */
package app.offer.holder

import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import app.address.ActionClickListener
import app.feed.ui.ViewClickDispatcher
import app.forms.FieldValidator
import app.forms2.DropdownQuestion
import app.offers.CustomFieldsState
import com.zennezo.R
import com.zennezo.ui.TextInputLayoutWithCustomErrorText
import com.zennezo.utils.Recyclable
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Toggleable

class AutoCompleteFieldHolder internal constructor(
    itemView: View,
    internal val validator: MiscHelpers,
    internal val state: CustomFieldsState,
    onTrackClientDataEntered: ViewClickDispatcher
) : RecyclerView.ViewHolder(itemView), Recyclable, Toggleable {

    /**
     * Exposed so DropDownItemClickListener can report each pick with the bound offer id and field.
     */
    val onDataEntered = onTrackClientDataEntered
    val itemClickListener = DropDownItemClickListener(this)
    val textLayout: TextInputLayoutWithCustomErrorText = itemView.findViewById(R.id.inputLayout)

    val pool = ActionClickListener(4)

    /**
     * Type 1 makes the watcher only re-run validatorTask against the row's context; it never
     * stores the typed text.
     */
    val textWatcher = FieldTextWatcher(this, 1)

    var validatorTask: FieldValidator? = null

    var attachedOfferId: String? = null
    var attachedField: DropdownQuestion? = null
    var recycled = false

    /**
     * Runs its body once; after that recycled stays true and later calls do nothing. The cast
     * throws ClassCastException unless editText is an AutoCompleteTextView.
     */
    override fun recycle() {
        if (!recycled) {
            recycled = true
            (textLayout.editText as AutoCompleteTextView).also {
                it.removeTextChangedListener(textWatcher)
                it.onItemClickListener = null
            }
            validatorTask?.also {
                validator.removeItem(it)
            }
        }
    }

    override fun setEnabled(value: Boolean) {
        // Only the inner edit text is toggled, not the surrounding layout.
        textLayout.editText!!.isEnabled = value
    }

}
