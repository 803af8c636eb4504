/*
 * Forwards touch events to the owner's gesture detector only while they stay on the row at the
 * owner's last invalid position, tracking one pointer's y across moves. Each event first refreshes
 * hitRect from that row's item view, and nothing happens when there is no such row. It always
 * returns false, so the view goes on handling every event.
 */
package app.breastfeeding;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.feeding.SwipeActionCallback;

public final class TouchHitListener implements View.OnTouchListener {

	public final Rect hitRect;
	public float lastY;
	public int activePointerId;
	public final SwipeActionCallback owner;

	public TouchHitListener(SwipeActionCallback owner) {
		this.owner = owner;
		hitRect = new Rect();
		activePointerId = MotionEvent.INVALID_POINTER_ID;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		SwipeActionCallback owner = this.owner;
		final int lastInvalidPosition = owner.getLastInvalidPosition();
		if (lastInvalidPosition < 0) {
			return false;
		}
		final RecyclerView.ViewHolder holder = owner.getRecyclerView().findViewHolderForAdapterPosition(lastInvalidPosition);
		if (holder == null) {
			return false;
		}
		holder.itemView.getHitRect(hitRect);
		// The action is not masked, so a pointer-up only matches when the first pointer goes up
		switch (event.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_CANCEL:
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			case MotionEvent.ACTION_DOWN: {
				final int actionIndex = event.getActionIndex();
				float y = event.getY(actionIndex);
				activePointerId = event.getPointerId(0);
				lastY = y;
				// The bounds check is strict, so a y exactly on the row's top or bottom edge is
				// not forwarded.
				if (hitRect.top < y && hitRect.bottom > y) {
					owner.getGestureDetector().onTouchEvent(event);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				final int actionIndex = event.getActionIndex();
				if (event.getPointerId(actionIndex) == activePointerId) {
					// The other pointer takes over: if pointer 0 lifts, index 1 is tracked,
					// otherwise index 0.
					final int newPointerIndex = actionIndex == 0 ? 1 : 0;
					lastY = event.getY(newPointerIndex);
					activePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int pointerIndex = event.findPointerIndex(activePointerId);
				// If the tracked pointer is not in this event, the action index is used instead.
				if (pointerIndex == -1) {
					pointerIndex = event.getActionIndex();
				}
				lastY = event.getY(pointerIndex);
				break;
			}
			case MotionEvent.ACTION_UP: {
				float y = event.getY(event.getActionIndex());
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				// A tap is forwarded only if both the up position and the last tracked y lie
				// inside the row, so a drag that ends off the row is dropped.
				if (hitRect.top < y && hitRect.bottom > y) {
					if (hitRect.top < lastY && hitRect.bottom > lastY) {
						owner.getGestureDetector().onTouchEvent(event);
					}
				}
				break;
			}
		}
		return false;
	}
}
