package ads

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Once the DAS prompt shows, its URL field takes the focus and the keyboard opens for it.
 */
class DasDialogShowListener(
    private val input: EditText,
    private val context: Context,
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        input.requestFocus()
        val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        keyboard?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
}
