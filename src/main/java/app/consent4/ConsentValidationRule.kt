/*
 * Two validation rules that read the consent config and view state through lambdas on every check,
 * so they always see the current values. The first passes when every required checkbox is checked;
 * the second passes when both a config and a submit button exist.
 */
package app.consent4

import app.forms.InputErrorDisplay
import app.forms.ValidationRule

class ConsentValidationRule(
    private val onGetConsentConfig: () -> ConsentConfig?,
    private val onGetSavedState: () -> ConsentViewState
) : ValidationRule(2132017771, null) {

    override fun matches2(value: InputErrorDisplay): Boolean {
        // Without a config the form is never valid.
        val config = onGetConsentConfig.invoke() ?: return false
        val savedState = onGetSavedState.invoke()
        // The saved choice overrides the item's default. For example, required "a" (default false,
        // saved true) and required "b" (default true, nothing saved) pass. With no required items,
        // all on an empty list returns true.
        return config.checkboxes.filter {
            it.isRequired
        }.all {
            savedState.getChecked(it.id, it.isChecked)
        }
    }
}


class ConsentValidationDefaultRule(
    private val onGetConsentConfig: () -> ConsentConfig?,
    private val onGetSavedState: () -> ConsentViewState
) : ValidationRule(2132017771, null) {
    override fun matches2(value: InputErrorDisplay): Boolean {
        return onGetConsentConfig.invoke() != null && onGetSavedState.invoke().submitButton != null
    }
}
