/*
 * Function object whose kind picks one of three checks. Kind 0 tests whether a
 * SymptomsNotification's id is in the target set, kind 1 whether the target TextInputLayout is
 * visible, and any other kind whether the target helper's layout is visible. Input and target are
 * cast to the types each kind expects, so a mismatch throws ClassCastException.
 */
package app.notification

import android.view.View
import app.address.StateOfResidenceHelper
import app.forms.InputErrorDisplay
import app.notifications.SymptomsNotification
import com.google.android.material.textfield.TextInputLayout

class VisibilityPredicate(
    private val target: Any, private val kind: Int
) : (Any) -> Boolean {
    override fun invoke(input: Any): Boolean {
        when (kind) {
            0 -> {
                val notification = input as SymptomsNotification
                val id = notification.notificationId
                @Suppress("UNCHECKED_CAST")
                return id in (target as LinkedHashSet<Long?>)
            }

            1 -> {
                val layout = input as InputErrorDisplay
                // For kind 1 and the default branch, the result depends only on the target's
                // visibility; the input just has to be an InputErrorDisplay.
                return (target as TextInputLayout).visibility == View.VISIBLE
            }

            else -> {
                val trigger = input as InputErrorDisplay
                // Both INVISIBLE and GONE give false here.
                return (target as StateOfResidenceHelper).layout.visibility == View.VISIBLE
            }
        }
    }
}
