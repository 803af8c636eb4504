package app.offer.holder

import app.forms.InputErrorDisplay
import app.forms.ValidationRule

/**
 * An offer card's required consent checkbox (its field's RequiredRule, with that rule's message):
 * it must be checked unless [exempt] answers true. GetOffersCommand ties the required consent items
 * of an optional field to that field (CheckboxQuestion.dependentOn), so they apply only while the
 * field is used; [DependentValueFunction] answers whether it is unused. Items without such a field
 * pass a function that always answers false (ValueFactory(6)), so they are always required.
 */
class KeyedValue(message: String?, @JvmField val exempt: Function0<*>) : ValidationRule(0, message) {

    override fun matches2(inputErrorDisplay: InputErrorDisplay): Boolean {
        if (exempt.invoke() == true) {
            return true
        }
        // A checkbox's value is its checked state.
        return inputErrorDisplay.value == true
    }
}
