/*
 * A FieldValidator for the date row that checks the second hint text of a TwoHintsEditText,
 * reached through owner. An empty string is used when that text is null, and any other edit text
 * type fails the cast.
 */
package app.offer.holder

import app.forms.FieldValidator
import app.forms.ValidationRule
import com.zennezo.ui.TextInputLayoutWithCustomErrorText
import com.zennezo.ui.view.TwoHintsEditText

class SecondHintTextSource(
    private val owner: DatePickerFieldHolder,
    textLayout: TextInputLayoutWithCustomErrorText,
    rules: Array<out ValidationRule>
) : FieldValidator(textLayout, false, false, *rules) {

    override val value: CharSequence
        get() = (owner.textLayout.editText as TwoHintsEditText).secondHintText ?: ""
}
