/*
 * Handles text edits for three holder kinds chosen by type, casting owner to match. A mismatched
 * owner and type throws ClassCastException. Date and drop-down rows only re-validate; text rows
 * also save and report the text.
 */
package app.offer.holder

import android.text.Editable
import androidx.recyclerview.widget.RecyclerView
import app.offers.FieldState
import app.ui.widgets.NoOpTextWatcher

class FieldTextWatcher(
    private val owner: RecyclerView.ViewHolder,
    private val type: Int
) : NoOpTextWatcher() {

    // type 0: date field, 1: drop-down field, anything else: plain text field
    override fun afterTextChanged(s: Editable?) {
        when (type) {
            0 -> {
                val holder = owner as DatePickerFieldHolder
                holder.validatorTask?.isValid(holder.itemView.context)
            }
            1 -> {
                val holder = owner as AutoCompleteFieldHolder
                holder.validatorTask?.isValid(holder.itemView.context)
            }
            else -> {
                val holder = owner as TextFieldHolder
                // Validation runs even on an unbound row. Storing and reporting happen only once
                // both the offer id and the field are attached.
                holder.validatorTask?.isValid(holder.itemView.context)
                val offerId = holder.attachedOfferId ?: return
                val field = holder.attachedField ?: return
                val offerState = holder.state.getOfferState(offerId)
                // A null Editable is stored as a null string under the field's "text" key.
                offerState.data.putString(FieldState.fieldKey(field, "text"), s?.toString())
                holder.onDataEntered.invoke(offerId, field)
            }
        }
    }

}
