/*
 * Holds one date row whose value is picked in a MaterialDatePicker rather than typed. Clicks on
 * the layout and on its edit text are wired in init. showDatePicker builds the picker from the
 * field's MinDate and MaxDate rules and the date stored in state, puts the offer id and field into
 * the picker's arguments, and hands it to onDisplayDatePicker. Long.MIN_VALUE stands for "no date"
 * throughout.
 */
package app.offer.holder

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ConfigHelpers
import app.delegate2.ViewCallbacks
import app.feed.ui.CallbackRef
import app.forms2.DateQuestion
import app.forms2.MaxDate
import app.forms2.MinDate
import app.offers.CustomFieldsState
import com.google.android.material.datepicker.MaterialDatePicker
import com.zennezo.R
import com.zennezo.ui.TextInputLayoutWithCustomErrorText
import com.zennezo.ui.fragment.CalendarConstraintsHelper
import com.zennezo.utils.Recyclable
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Toggleable
import java.util.Calendar

class DatePickerFieldHolder internal constructor(
    itemView: View,
    internal val validator: MiscHelpers,
    internal val state: CustomFieldsState,
    private val onDisplayDatePicker: CallbackRef
) : RecyclerView.ViewHolder(itemView),
    Recyclable,
    Toggleable {

    /**
     * One Calendar serves both rule conversions. set(year, month, day) leaves the time-of-day
     * fields untouched, so both millis keep the time at which this holder was built.
     */
    private val calendar = Calendar.getInstance()
    val pool = ViewCallbacks(16)

    val textWatcher = FieldTextWatcher(this, 0)

    val textLayout: TextInputLayoutWithCustomErrorText = itemView.findViewById(R.id.inputLayout)

    /**
     * Validates the edit text's second hint text rather than its typed content.
     */
    var validatorTask: SecondHintTextSource? = null

    var selectedMillis: Long = Long.MIN_VALUE

    var attachedOfferId: String? = null
    var attachedField: DateQuestion? = null
    var recycled = false

    init {
        textLayout.setOnClickListener(ConsentPoller(this, 0))
        (textLayout.editText!!).setOnClickListener(ConsentPoller(this, 1))
    }

    /**
     * Returns without showing anything while no offer or field is attached.
     */
    fun showDatePicker() {
        val offerId = attachedOfferId ?: return
        val field = attachedField ?: return
        val ruleSet = field.rules
        var minDateMillis = Long.MIN_VALUE
        var maxDateMillis = Long.MIN_VALUE
        // Only the first MinDate and the first MaxDate rule count; any later ones are ignored.
        ruleSet.filterIsInstance<MinDate>().firstOrNull()?.also { minDate ->
            calendar.set(minDate.year, minDate.month, minDate.dayOfMonth)
            minDateMillis = calendar.timeInMillis
        }
        ruleSet.filterIsInstance<MaxDate>().firstOrNull()?.also { maxDate ->
            calendar.set(maxDate.year, maxDate.month, maxDate.dayOfMonth)
            maxDateMillis = calendar.timeInMillis
        }
        // Crossed rules, for example min 10 March and max 1 March, pull min down to max, so the
        // range shrinks to the max day.
        if (minDateMillis != Long.MIN_VALUE && maxDateMillis != Long.MIN_VALUE && minDateMillis > maxDateMillis) {
            minDateMillis = maxDateMillis
        }

        val date = state.getOfferState(offerId).getDate(field)
        // Precedence is the stored date, then the max date, then now raised to min. With no stored
        // date, no max and min set to tomorrow, the result is min. With no min, minDateMillis is
        // Long.MIN_VALUE, so now always wins.
        val selectionMillis = if (date != Long.MIN_VALUE) {
            date
        } else if (maxDateMillis != Long.MIN_VALUE) {
            maxDateMillis
        } else {
            val nowMillis = System.currentTimeMillis()
            if (nowMillis >= minDateMillis) {
                nowMillis
            } else {
                minDateMillis
            }
        }

        val openAtMillis = minDateMillis.takeIf { it != Long.MIN_VALUE }
            ?: Long.MIN_VALUE
        // The max is passed only when it is set and not below min; otherwise Long.MIN_VALUE is
        // passed.
        val maxOpenAtMillis = maxDateMillis.takeIf {
            it != Long.MIN_VALUE &&
                (minDateMillis == Long.MIN_VALUE || minDateMillis <= it)
        }
            ?: Long.MIN_VALUE
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .apply {
                if (!TextUtils.isEmpty(null)) {
                    setTitleText(null)
                }
                val converter = com.lansano.otpublishers.headless.Internal.Network.f_2(7)
                CalendarConstraintsHelper.applyDateRange(this, converter, openAtMillis, maxOpenAtMillis)
                if (selectionMillis != Long.MIN_VALUE) {
                    // The selection goes through the same converter that applyDateRange receives,
                    // and only when a date exists.
                    setSelection(converter.W0(selectionMillis))
                }
            }.build()
        ConfigHelpers.attachPositiveClickListener(datePicker)
        // Reuses the picker's own arguments bundle when there is one, so existing entries are
        // kept; otherwise a new bundle is attached.
        val arguments = datePicker.arguments ?: Bundle(2).also {
            datePicker.arguments = it
        }
        // The offer id and field travel with the picker instance itself, not with this holder,
        // which may be rebound by the time a date is picked.
        arguments.putString(
            "CustomFieldsUiController.OFFER_ID",
            offerId
        )
        arguments.putParcelable(
            "CustomFieldsUiController.CUSTOM_FIELD",
            field
        )
        onDisplayDatePicker.invoke(datePicker)
    }

    override fun recycle() {
        // Runs once and removes only the text watcher; the click listeners set in init stay
        // attached.
        if (!recycled) {
            recycled = true
            textLayout.editText!!.removeTextChangedListener(textWatcher)
            validatorTask?.also {
                validator.removeItem(it)
            }
        }
    }

    override fun setEnabled(value: Boolean) {
        textLayout.editText!!.isEnabled = value
    }

}
