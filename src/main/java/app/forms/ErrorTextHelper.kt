/*
 * Reads a TextView's text and shows or clears its error for form validation, with kind choosing
 * the behaviour. Kind 0 returns the text as value and sets or clears TextView.error. Any other
 * kind throws when value is read and leaves errors untouched, while view returns the same TextView
 * for every kind.
 */
package app.forms

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.StringRes

open class ErrorTextHelper : InputErrorDisplay {
    @JvmField
    val kind: Int

    @JvmField
    val textView: TextView

    open val textValue: CharSequence?
        get() = textView.text

    constructor(input: TextView, rules: Array<ValidationRule>, kind: Int) : super(
        if (kind == 1) rules.copyOf() else rules
    ) {
        this.kind = kind
        textView = input
    }

    @get:Nullable
    override val value: Any?
        get() = when (kind) {
            0 -> textValue
            else -> throw UnsupportedOperationException()
        }

    @get:NonNull
    final override val view: View
        get() = when (kind) {
            0 -> textView
            else -> textView
        }

    override fun showErrorRes(@StringRes errorRes: Int) {
        when (kind) {
            0 -> {
                val string = textView.resources.getString(errorRes)
                textView.error = SpannableStringBuilder(string)
            }
        }
    }

    override fun showError(error: CharSequence?) {
        when (kind) {
            0 -> textView.error = error
            else -> {}
        }
    }

    override fun clearError() {
        when (kind) {
            0 -> textView.error = null
            else -> {}
        }
    }
}
