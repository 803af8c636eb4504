package app.forms

import android.content.Context
import android.view.View
import androidx.annotation.StringRes

/**
 * An input of a form together with the way it shows an error. isValid runs the rules in order:
 * the first that fails shows its error (its string resource, else its message) and the check
 * stops; when all pass, the error is cleared.
 */
abstract class InputErrorDisplay @JvmOverloads constructor(
    @JvmField val rules: Array<out ValidationRule>? = null
) {
    abstract val value: Any?

    abstract val view: View

    abstract fun showErrorRes(@StringRes errorRes: Int)

    abstract fun showError(error: CharSequence?)

    abstract fun clearError()

    open fun isValid(appContext: Context?): Boolean {
        for (rule in rules ?: return true) {
            if (!rule.matches2(this)) {
                val code = rule.errorCode
                if (code != 0) {
                    showErrorRes(code)
                } else {
                    showError(rule.message)
                }
                return false
            }
        }
        clearError()
        return true
    }
}
