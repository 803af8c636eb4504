package textfield

import com.google.android.material.textfield.TextInputLayout

/**
 * Reads the text of form fields.
 */
object TextFieldUtils {

    /**
     * The text of the layout's field without leading and trailing blanks (characters up to the
     * space), or "" when the layout has no field.
     */
    @JvmStatic
    fun getTrimmedText(layout: TextInputLayout): String =
        layout.editText?.text?.toString()?.trim { it <= ' ' } ?: ""
}
