/*
 * Handles a date picked in a dialog for a date custom field. It reads the offer id and the field
 * from the dialog's arguments, stores the chosen day as epoch milliseconds in that offer's
 * FieldState, and then notifies OffersFragment. The view model's adapter state gets a
 * CustomFieldsState on first use, so a date can be stored before any other field state exists.
 */
package app.offers

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.forms2.CustomField
import app.forms2.DateQuestion
import app.helpers.AppHelpers
import com.zennezo.ui.fragment.DateSetListener

internal class CustomFieldDateListener(private val fragment: OffersFragment) :
    DateSetListener {

    override fun onDateSet(dialogFragment: DialogFragment, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val fragment = this.fragment
        val adapterState = fragment.viewModel.adapterState
        // The new state is assigned back before use, so later reads of contentState return the
        // same object the date is written into.
        val state = adapterState.contentState ?: CustomFieldsState().also { adapterState.contentState = it }
        onDateSet2(dialogFragment.arguments, year, monthOfYear, dayOfMonth, fragment, state)
    }

    private fun onDateSet2(
        arguments: Bundle?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int,
        fragment: OffersFragment,
        state: CustomFieldsState
    ) {
        if (null == arguments) {
            return
        }
        // Missing arguments, a missing offer id or a field that is not a DateQuestion end the call
        // silently, with no state change and no callback.
        val offerId = arguments.getString("CustomFieldsUiController.OFFER_ID") ?: return
        val customField = AppHelpers.getParcelableCompat(arguments, "CustomFieldsUiController.CUSTOM_FIELD", CustomField::class.java)
        if (customField is DateQuestion) {
            onDateSet3(fragment, year, monthOfYear, dayOfMonth, offerId, customField, state)
        }
    }

    private fun onDateSet3(
        fragment: OffersFragment,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int,
        offerId: String,
        customField: DateQuestion,
        state: CustomFieldsState
    ) {
        val fieldState = state.getOfferState(offerId)
        // Only year, month and day are set, so the time of day already held by the fragment's
        // shared calendar carries into the stored millis. Calendar treats monthOfYear as
        // zero-based.
        fragment.calendar.set(year, monthOfYear, dayOfMonth)
        val time = fragment.calendar.timeInMillis
        // The key comes from FieldState.fieldKey with the "date" suffix, which FieldState.getDate
        // reads back.
        fieldState.data.putLong(FieldState.fieldKey(customField, "date"), time)
        fragment.onCustomFieldDateSet(offerId, customField)
    }
}
