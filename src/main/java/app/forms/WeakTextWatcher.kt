/*
 * Watches text changes and, by kind, clears an error or updates helper text on a target held only
 * through a WeakReference, which doesn't keep the target from being collected. Each constructor
 * fixes kind for one target type. Once the target is collected, get() returns null and the change
 * is ignored.
 */
package app.forms

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import app.address.CountryDropdownHolder
import app.address.StateOfResidenceHelper
import java.lang.ref.WeakReference

class WeakTextWatcher : TextWatcher {
    @JvmField
    val kind: Int

    @JvmField
    val target: WeakReference<*>

    constructor(editText: TextView) {
        kind = 0
        target = WeakReference(editText)
    }

    constructor(view: CountryDropdownHolder) {
        kind = 1
        target = WeakReference(view)
    }

    constructor(view: StateOfResidenceHelper) {
        kind = 2
        target = WeakReference(view)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> {
                // Clears the error only when the inserted length differs from the replaced length:
                // typing one character (before 0, count 1) clears it, but replacing one character
                // with another (before 1, count 1) leaves it.
                if (count != before) {
                    val view = target.get() as TextView?
                    view?.error = null
                }
            }
            // Clears the layout's helper text on every change, whatever the new text is.
            1 -> {
                val view = target.get() as CountryDropdownHolder?
                view?.layout?.setHelperText(null)
            }
            else -> {
                val helper = target.get() as StateOfResidenceHelper?
                if (helper != null) {
                    // Show the helper text only while the field is empty
                    val text = if (TextUtils.isEmpty(s)) helper.error else null
                    helper.layout.setHelperText(text)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
