package ads

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation

/**
 * A cancelled DAS prompt (back or a tap outside) answers null, so no DAS ad is requested.
 */
class CancelListener(
    private val continuation: CancellableContinuation<Any?>,
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(null))
        }
    }
}
