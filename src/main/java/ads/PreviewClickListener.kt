package ads

import android.content.DialogInterface
import android.widget.EditText
import kotlinx.coroutines.CancellableContinuation

/**
 * The DAS prompt's "Preview Ad" button: hands the typed DAS URL to the waiting prompt.
 */
class PreviewClickListener(
    private val input: EditText,
    private val continuation: CancellableContinuation<Any?>,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // A prompt that was cancelled meanwhile takes no answer.
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(input.text.toString()))
        }
    }
}
