/*
 * RecyclerView touch hook with two behaviours chosen by mode. Mode 0 never intercepts; on each
 * event it only decides whether the parent may take the gesture. Every other mode finds the view
 * holder under the touch and, if it is a TouchListener, lets it handle the event. The target
 * object is read as a float array in mode 0 and as a GestureDetector otherwise, so the
 * two-argument constructor must pass the matching type.
 */
package app.feed.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import views.ItemGestureListener;
import app.ui.widgets.TouchListener;

/**
 * Mode 0 keeps horizontal scrolling inside the list, mode 1 forwards touches to the video player,
 * any other mode passes gestures to the touched item.
 */
public final class GestureInterceptor implements RecyclerView.OnItemTouchListener {
	public final int mode;
	public final Object target;

	public GestureInterceptor(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	public GestureInterceptor(Context context) {
		mode = 2;
		target = new GestureDetector(context, new ItemGestureListener());
	}

	private void setLocked(boolean paramBoolean) {
	}

	private void setPaused(boolean paramBoolean) {
	}

	private void setSuspended(boolean paramBoolean) {
	}

	private void handleTouch(RecyclerView paramRecyclerView, MotionEvent paramMotionEvent) {
	}

	@Override
	public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
		switch (mode) {
			case 0: {
				float scrollingFrom = event.getX();
				boolean canHorizScroll = recyclerView.canScrollHorizontally(2);
				float[] lastX = (float[]) this.target;
				// The parent is told not to intercept in two cases: the list can still scroll
				// right during a move, or the finger moved right since the last event. For
				// example, x 120 after a stored 100 blocks the parent for any action.
				boolean status = canHorizScroll && event.getAction() == MotionEvent.ACTION_MOVE
						|| scrollingFrom > lastX[0];

				recyclerView.getParent().requestDisallowInterceptTouchEvent(status);

				// The one-element array holds the previous X and is updated after every event.
				lastX[0] = scrollingFrom;
				return false;
			}
			default: {
				View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
				RecyclerView.ViewHolder holder;
				TouchListener touchListener;
				if (view != null && (holder = recyclerView.findContainingViewHolder(view)) instanceof TouchListener) {
					touchListener = (TouchListener) holder;
				} else {
					touchListener = null;
				}

				// The short-circuit order matters. The detector sees only events over a
				// TouchListener holder, and onTouch runs only when the detector reports a handled
				// event.
				return touchListener != null && ((GestureDetector) target).onTouchEvent(event)
						&& touchListener.onTouch(event);
			}
		}
	}

	@Override
	public final void onRequestDisallowInterceptTouchEvent(boolean paramBoolean) {
	}

	@Override
	public final void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
		switch (mode) {
			case 0:
				break;
			default: {
				View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
				RecyclerView.ViewHolder holder;
				TouchListener touchListener;
				if (view != null && (holder = recyclerView.findContainingViewHolder(view)) instanceof TouchListener) {
					touchListener = (TouchListener) holder;
				} else {
					touchListener = null;
				}

				if (touchListener != null) {
					// Unlike during interception, events here go straight to the holder without
					// the detector.
					touchListener.onTouch(event);
				}
			}
		}
	}
}
