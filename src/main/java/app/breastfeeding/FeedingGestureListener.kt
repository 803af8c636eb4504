/*
 * Dispatches GestureDetector callbacks to one of several client objects, with the integer mode
 * deciding both how each callback behaves and what type client is cast to. Mode 1 consumes
 * scrolls, mode 2 toggles UI visibility on a confirmed single tap, mode 0 handles taps on a swipe
 * background, mode 3 claims down events and turns a tap-up into a request, and mode 5 forwards
 * tap-ups to a circle-click handler. Every other case returns the default listener result.
 */
package app.breastfeeding

import android.view.GestureDetector
import android.view.MotionEvent
import com.zennezo.ui.CommunityPhotosTouchListener
import com.zennezo.ui.feeding.JournalSymptomsFragment
import com.zennezo.ui.feeding.SwipeActionCallback
import com.zennezo.ui.view.PregnancyTrackerView

// The mode selects which kind of client the gestures are handled for
class FeedingGestureListener(
    val client: Any,
    val mode: Int
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Mode 3 returns true so the detector's caller sees the touch sequence as handled from the
     * first down event.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return when (mode) {
            3 -> true
            else -> super.onDown(e)
        }
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Flings are not handled in any mode; the when has only a default branch.
        return when (mode) {
            else -> super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return when (mode) {
            // Mode 1 reports every scroll as consumed without acting on it.
            1 -> true
            else -> super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return when (mode) {
            0, 1, 3 -> super.onSingleTapConfirmed(e)
            2 -> {
                // The cast throws if the client given with mode 2 is not a
                // CommunityPhotosTouchListener.
                val listener = client as CommunityPhotosTouchListener
                val activity = listener.activity
                // Without a visibility helper the tap gets the default result and nothing is
                // toggled.
                val controller = activity.uiVisibilityHelper ?: return super.onSingleTapConfirmed(e)
                controller.onVisibilityChanged(!controller.uiVisible)
                super.onSingleTapConfirmed(e)
            }
            5 -> super.onSingleTapConfirmed(e)
            else -> super.onSingleTapConfirmed(e)
        }
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                val fragment = client as SwipeActionCallback
                val swipe = fragment.swipeBackground
                if (swipe != null) {
                    val x = e.x
                    val y = e.y
                    val rect = swipe.rect
                    // A tap inside the swipe rectangle notifies the listener with swipe.spacing
                    // and consumes the tap.
                    if (rect != null && rect.contains(x, y)) {
                        swipe.listener.onPositionSelected(swipe.spacing)
                        return true
                    }
                    // A tap outside the rectangle removes the swipe state kept for
                    // lastInvalidPosition and makes that position active, then falls through to
                    // the default result below.
                    val pos = fragment.lastInvalidPosition
                    fragment.swipeState.remove(pos)
                    fragment.activePosition = fragment.lastInvalidPosition
                }
            }
            3 -> {
                val fragment = client as JournalSymptomsFragment
                fragment.executeRequest(0, 0, null)
                return true
            }
            5 -> {
                PregnancyTrackerView.performCircleClick(
                    client as PregnancyTrackerView,
                    e
                )
                return true
            }
            else -> {
                return super.onSingleTapUp(e)
            }
        }
        // Reached only from mode 0 when the tap did not land inside the swipe rectangle.
        return super.onSingleTapUp(e)
    }
}
