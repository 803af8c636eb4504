package app.offer.holder

import app.forms2.CheckboxQuestion
import app.forms2.CustomField
import app.forms2.DateQuestion
import app.forms2.DropdownQuestion
import app.forms2.TextQuestion

/**
 * Whether the optional field a consent checkbox depends on ([field], CheckboxQuestion.dependentOn)
 * is still unused in the offer's stored state: no text, no list position, no date (the state's own
 * "nothing chosen" values). While it is unused, the checkbox's required rule ([KeyedValue]) does
 * not apply.
 */
internal class DependentValueFunction(
    private val holder: CheckBoxFieldHolder,
    private val offerId: String,
    private val field: CustomField,
) : () -> Boolean {

    override fun invoke(): Boolean {
        val state = holder.state.getOfferState(offerId)
        return when (field) {
            is TextQuestion -> state.getText(field).isNullOrEmpty()
            is DropdownQuestion -> state.getPosition(field) < 0
            is DateQuestion -> state.getDate(field) == Long.MIN_VALUE
            is CheckboxQuestion -> !state.isChecked(field)
            else -> true
        }
    }
}
