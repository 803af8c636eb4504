/*
 * Snaps a RecyclerView so that the child whose center is nearest the layout's center lines up with
 * it, or snaps to pendingPosition when one is set. A fling moves at most one item. The helper also
 * registers itself as an item touch listener: ACTION_DOWN sets touchActive, and ACTION_UP clears
 * it. When snapPending is set, ACTION_UP clears that flag and intercepts the up event, and
 * findTargetSnapPosition keeps the current item. Orientation helpers are cached and rebuilt
 * whenever the layout manager changes.
 */
package com.zennezo.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * {@link SnapHelper} that snaps to the child closest to the center of the layout.
 */
public final class InitialItemSnapHelper extends SnapHelper implements RecyclerView.OnItemTouchListener {
    public int lastFlingDirection;

    /**
     * Tracks whether the user is currently touching the screen.
     */
    public boolean touchActive;

    /**
     * When set, a fling keeps the current position and the next ACTION_UP is intercepted.
     */
    public boolean snapPending;

    /**
     * Created lazily and replaced whenever the cached helper belongs to a different layout manager
     * than the one being snapped.
     */
    public OrientationHelper horizontalHelper;
    public OrientationHelper verticalHelper;

    /**
     * -1 in case no pending position has been set.
     */
    public int pendingPosition = -1;

    /**
     * Registers this as an item touch listener before attaching.
     * @param recyclerView recyclerView
     */
    @Override
    public final void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Removing first means attaching the same RecyclerView twice leaves only one touch
            // listener registered.
            recyclerView.removeOnItemTouchListener(this);
            recyclerView.addOnItemTouchListener(this);
        }
        // The base class installs this helper as the fling and scroll listener that drives the
        // snapping.
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    @Override
    public final boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Only an ACTION_UP that consumes snapPending returns true. Intercepting it keeps that up
        // event from reaching the child views.
        boolean dispatched = false;
        final int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchActive = true;
        } else if (action == MotionEvent.ACTION_UP) {
            touchActive = false;
            if (snapPending) {
                snapPending = false;
                dispatched = true;
            }
        }
        return dispatched;
    }

    @Override
    public final void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

    @Override
    public final @NonNull int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView) {
        // Example on the horizontal axis: a child starting at 100 with width 200 has center 200;
        // with start padding 0 and total space 600 the layout center is 300, so out[0] is -100,
        // and scrolling by -100 moves the child's center to 300.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
                horizontalHelper = OrientationHelper.createOrientationHelper(layoutManager, RecyclerView.HORIZONTAL);
            }
            OrientationHelper helper = horizontalHelper;
            final int childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2;
            out[0] = childCenter - (helper.getStartAfterPadding() + helper.getTotalSpace() / 2);
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
                verticalHelper = OrientationHelper.createOrientationHelper(layoutManager, RecyclerView.VERTICAL);
            }
            OrientationHelper helper = verticalHelper;
            final int childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2;
            out[1] = childCenter - (helper.getStartAfterPadding() + helper.getTotalSpace() / 2);
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView;
        // A pending position wins over the center search. If that item is not laid out,
        // findViewByPosition returns null and nothing snaps.
        final int pending = pendingPosition;
        if (pending != -1) {
            snapView = layoutManager.findViewByPosition(pending);
        } else if (layoutManager.canScrollVertically()) {
            if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
                verticalHelper = OrientationHelper.createOrientationHelper(layoutManager, RecyclerView.VERTICAL);
            }
            snapView = findCenterView(layoutManager, verticalHelper);
        } else if (layoutManager.canScrollHorizontally()) {
            if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
                horizontalHelper = OrientationHelper.createOrientationHelper(layoutManager, RecyclerView.HORIZONTAL);
            }
            snapView = findCenterView(layoutManager, horizontalHelper);
        } else {
            snapView = null;
        }
        return snapView;
    }

    @Override
    public final int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        final int itemCount = layoutManager.getItemCount();
        // An empty adapter reports 0, not NO_POSITION. It returns at the null snap view check
        // below, because findCenterView returns null when there are no children.
        if (itemCount == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        int position = layoutManager.getPosition(currentView);
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        // With a snap pending, the fling ends on the item already under the center, whatever its
        // velocity.
        if (snapPending) {
            return position;
        }

        int newPosition = position;
        // Only the sign of the velocity along the scrolling axis matters (vertical first, as in
        // findSnapView), so a fling moves at most one item whatever its speed.
        final int velocity = layoutManager.canScrollVertically() ? velocityY : velocityX;
        if (velocity > 0) {
            newPosition++;
        } else if (velocity < 0) {
            newPosition--;
        }
        // Clamp example: at position 4 of 5 items, a positive velocity gives 5, which is clamped
        // back to 4.
        if (newPosition < 0) {
            newPosition = 0;
        } else if (newPosition >= itemCount) {
            newPosition = itemCount - 1;
        }
        // velocityX is logged even when the vertical velocity decided the move.
        Log.e("InitialItemSnapHelper", "velocityX=" + velocityX + ", pos=" + position +
                ", newPos=" + newPosition);
        return newPosition;
    }

    /**
     * Scans the attached children linearly. Because the comparison is strict, a tie keeps the
     * earlier child. Example: with the center at 300 and children centered at 250 and 350, the
     * first one is returned.
     */
    public static View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        // Starting at MAX_VALUE guarantees that the first child is taken as the initial closest.
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2;
            int absDistance = Math.abs(childCenter - center);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }
}
