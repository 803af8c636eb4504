/*
 * Holds one free-text row of a custom-field form. Its FieldTextWatcher, using the text-field
 * branch, re-validates each edit, stores the text under the field's "text" key in the bound
 * offer's state and reports through onDataEntered. recycle removes the watcher and unregisters
 * validatorTask from validator, so a reused view stops writing into the field it last showed.
 */
package app.offer.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ViewClickDispatcher
import app.forms.FieldValidator
import app.forms2.TextQuestion
import app.offers.CustomFieldsState
import com.zennezo.R
import com.zennezo.ui.TextInputLayoutWithCustomErrorText
import com.zennezo.utils.Recyclable
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Toggleable

class TextFieldHolder internal constructor(
    itemView: View,
    internal val validator: MiscHelpers,
    internal val state: CustomFieldsState,
    onTrackClientDataEntered: ViewClickDispatcher
) : RecyclerView.ViewHolder(itemView), Recyclable, Toggleable {

    val onDataEntered = onTrackClientDataEntered

    val textLayout: TextInputLayoutWithCustomErrorText = itemView.findViewById(R.id.inputLayout)

    /**
     * Type 2 selects the watcher's text-field branch, which is the only branch that saves text;
     * any value other than 0 or 1 would select it as well.
     */
    val textWatcher = FieldTextWatcher(this, 2)

    var validatorTask: FieldValidator? = null

    var attachedOfferId: String? = null
    /**
     * Saving and reporting wait until both this and attachedOfferId are set; validation does not.
     */
    var attachedField: TextQuestion? = null
    var recycled = false

    override fun recycle() {
        // Runs once; later calls skip the body because recycled stays true.
        if (!recycled) {
            recycled = true
            textLayout.editText!!.removeTextChangedListener(textWatcher)
            validatorTask?.also {
                validator.removeItem(it)
            }
        }
    }

    override fun setEnabled(value: Boolean) {
        // Only the inner edit text is toggled, not the layout around it.
        textLayout.editText!!.isEnabled = value
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
