/*
 * On item click, stores position under the field's "position" key in the owner's bound offer
 * state, then reports the offer id and field through owner.onDataEntered. It does nothing while
 * either is unattached.
 */
package app.offer.holder

import android.view.View
import android.widget.AdapterView
import app.offers.FieldState

class DropDownItemClickListener(
    private val owner: AutoCompleteFieldHolder
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val offerId = owner.attachedOfferId ?: return
        val customField = owner.attachedField ?: return
        val offerState = owner.state.getOfferState(offerId)
        offerState.data.putInt(FieldState.fieldKey(customField, "position"), position)
        owner.onDataEntered.invoke(offerId, customField)
    }
}
