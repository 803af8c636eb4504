package app.offers

import app.forms2.Leadgen

// 0: copy of the form's custom fields, 1: has a first name field, else: has a last name field
internal class NameFieldPresenceCheck(
    private val form: Leadgen,
    private val action: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (action) {
            // toList makes a new list, so later changes to customFields are not seen in the
            // result.
            0 -> form.customFields.toList()
            1 -> form.customFields.any { field ->
                field.id == "app:FIRST_NAME"
            }
            else -> form.customFields.any { field ->
                field.id == "app:LAST_NAME"
            }
        }
    }
}
