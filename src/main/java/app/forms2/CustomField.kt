package app.forms2

import android.os.Parcelable

/**
 * An input field of a lead-gen form: a text, checkbox, dropdown or date question with its
 * validation rules. type tells the kinds apart; the four kinds are the only ones.
 */
sealed interface CustomField : Parcelable {
    val id: String
    val sortOrder: Int
    val type: Int
    val rules: List<FieldType>
}
