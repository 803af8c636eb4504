/*
 * Turns the stored answers of one offer's custom fields into Selection2 entries, at most one per
 * field and in field order. Fields whose id starts with "app:" are handed to appFieldCollector and
 * left out of the result. Unchecked boxes, missing dates, blank dropdown choices and empty or
 * whitespace-only texts are skipped too.
 */
package app.offers

import app.forms2.CheckboxQuestion
import app.forms2.CustomField
import app.forms2.DateQuestion
import app.forms2.DropdownQuestion
import app.forms2.Selection2
import app.forms2.TextQuestion
import java.text.SimpleDateFormat

internal object FieldValueCollector {
    fun collectValues(
        fields: List<CustomField>,
        state: FieldState,
        dateConverter: SimpleDateFormat,
        appFieldCollector: (FieldState, CustomField) -> Unit,
    ): ArrayList<Selection2> {
        return fields.mapNotNullTo(ArrayList()) { field ->
            if (field.id.startsWith("app:")) {
                appFieldCollector(state, field)
                return@mapNotNullTo null
            }
            // Each branch yields a one-item list or null. A checked box reports its own text, and
            // a date is formatted with dateConverter unless it is Long.MIN_VALUE.
            val value = when (field) {
                is CheckboxQuestion -> state.isChecked(field)
                    .takeIf { it }?.let { listOf(field.text) }
                is DateQuestion -> state.getDate(field)
                    .takeUnless { it == Long.MIN_VALUE }
                    ?.let { dateConverter.format(it) }
                    ?.let(::listOf)
                is DropdownQuestion -> state.getPosition(field).let { position ->
                    if (position > 0) {
                        // The position is clamped into the options range, so with 3 options
                        // position 5 picks index 2. An empty options list throws here.
                        // The list's row 0 is the blank entry (CustomFieldsAdapter), so row n is option n - 1.
                        (position - 1).coerceIn(field.options.indices).let {
                            // An option with a null value is sent as an empty string.
                            listOf(field.options[it].value.orEmpty())
                        }
                    } else {
                        null
                    }
                }
                is TextQuestion -> state
                    .getText(field)
                    ?.trim()
                    ?.toString()
                    ?.takeIf { text -> text.isNotEmpty() }
                    ?.let(::listOf)
            }
            // A null value makes mapNotNullTo drop the field entirely.
            return@mapNotNullTo value?.let { Selection2(field.id, it) }
        }
    }
}
