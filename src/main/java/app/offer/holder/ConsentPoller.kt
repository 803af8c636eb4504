package app.offer.holder

import android.view.View

/**
 * Click listener of an offer card's date field ([DatePickerFieldHolder]): kind 0 on the field's
 * layout, kind 1 on its text box. A tap on either opens the holder's date picker (these two
 * listeners are its only callers).
 */
class ConsentPoller(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0, 1 -> (target as DatePickerFieldHolder).showDatePicker()
            else -> throw IllegalArgumentException("Unsupported kind $kind")
        }
    }
}
