/*
 * Captures a laid-out recap card as a bitmap and passes it with its caption to the
 * RecapBitmapLoader, acting as its own pre-draw listener. If the view is not laid out yet, it
 * requests layout and re-registers so the next pre-draw retries. Once the view is laid out, the
 * drawn flag limits the capture to one run per instance, and the listener removes itself.
 */
package recap

import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import app.helpers.ConfigHelpers
import app.log.CrashLog
import com.zennezo.recap.PregnancyRecap2Activity

class CardBitmapCapturer(
    val view: View,
    private val activity: PregnancyRecap2Activity,
    private val mBitmapLoader: RecapBitmapLoader,
    private val position: Int,
    private val type: RecapResponse
) : ViewTreeObserver.OnPreDrawListener {
    private var drawn = false

    fun captureCard() {
        val card = view
        if (card.isLaidOut) {
            // Later pre-draw callbacks return here after the first capture.
            if (drawn) {
                return
            }
            drawn = true
            val activity = activity
            activity.preDrawListener = null
            try {
                val bitmap = ConfigHelpers.drawToBitmap2(card)
                val caption = PregnancyRecap2Activity.getRecapTitle(activity, activity, position, type)
                mBitmapLoader.onBitmapCaptured(caption, bitmap)
            } catch (e: Exception) {
                // A failure while drawing or building the caption is logged and shown as a long
                // toast, and the listener is still removed below.
                CrashLog.logErrorWithCause("PregnancyRecap2Activity", "Unable to save card bitmap", e)
                Toast.makeText(card.context.applicationContext, 2132018589, Toast.LENGTH_LONG).show()
            }
            val vto = card.viewTreeObserver
            if (vto.isAlive) {
                vto.removeOnPreDrawListener(this)
            }
        } else {
            card.requestLayout()
            val vto = card.viewTreeObserver
            if (vto.isAlive) {
                // Removing before adding leaves only one registration when this runs repeatedly.
                vto.removeOnPreDrawListener(this)
                vto.addOnPreDrawListener(this)
            }
        }
    }

    override fun onPreDraw(): Boolean {
        captureCard()
        // Returning true lets the current draw pass go on.
        return true
    }
}
