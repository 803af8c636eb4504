package app.vast

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The view an ad is rendered into. It keeps the last down event that reached it, so a click
 * reported by the ad can be checked against where the user really touched
 * (CommonUtils.isTouchInsideView).
 */
open class AdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * A copy of the last ACTION_DOWN event, or null before the first touch.
     */
    var downEvent: MotionEvent? = null
        private set

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downEvent?.recycle()
            downEvent = MotionEvent.obtain(ev)
        }
        return super.onInterceptTouchEvent(ev)
    }
}
