/*
 * Holds one checkbox row of a custom-field form and acts as its own checked-change listener. Each
 * new checked value is stored under the field's "isChecked" key in the bound offer's state, then
 * the offer id and field are reported through onDataEntered. The title, hint and checkbox views
 * come from platform ids, and recycle detaches the checkbox listener and unregisters pendingJob
 * from validator.
 */
package app.offer.holder

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ViewClickDispatcher
import app.forms.CheckBoxErrorPresenter
import app.forms2.CheckboxQuestion
import app.offers.CustomFieldsState
import app.offers.FieldState
import com.zennezo.utils.Recyclable
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Toggleable

class CheckBoxFieldHolder internal constructor(
    itemView: View,
    internal val validator: MiscHelpers,
    internal val state: CustomFieldsState,
    onTrackClientDataEntered: ViewClickDispatcher
) : RecyclerView.ViewHolder(itemView),
    CompoundButton.OnCheckedChangeListener,
    Recyclable,
    Toggleable {

    private val onDataEntered = onTrackClientDataEntered
    val checkBox: CheckBox = itemView.findViewById(android.R.id.button1)
    val titleView: TextView = itemView.findViewById(android.R.id.text1)
    val hintView: TextView = itemView.findViewById(android.R.id.hint)

    /**
     * Cleared on every check change, so an error it shows goes away as soon as the box is toggled.
     */
    var pendingJob: CheckBoxErrorPresenter? = null
    var attachedOfferId: String? = null
    var attachedField: CheckboxQuestion? = null

    var recycled = false

    init {
        itemView.setOnClickListener(
            com.zennezo.ui.survey.ViewClickDispatcher(
                this,
                3
            )
        )
    }

    /**
     * The error is cleared before the attachment checks, so it also goes away on an unbound row.
     * When either the offer id or the field is null, nothing is stored or reported.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        pendingJob?.clearError()
        val offerId = attachedOfferId ?: return
        val field = attachedField ?: return
        val offerState = state.getOfferState(offerId)
        offerState.data.putBoolean(FieldState.fieldKey(field, "isChecked"), isChecked)
        onDataEntered.invoke(offerId, field)
    }

    /**
     * Runs once. Clearing the checked-change listener stops a reused checkbox from writing into
     * the offer it was last bound to.
     */
    override fun recycle() {
        if (!recycled) {
            recycled = true
            checkBox.setOnCheckedChangeListener(null)
            pendingJob?.let {
                validator.removeItem(it)
            }
        }
    }

    override fun setEnabled(value: Boolean) {
        // Only the checkbox is disabled; the row click listener set in init stays attached.
        checkBox.isEnabled = value
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
