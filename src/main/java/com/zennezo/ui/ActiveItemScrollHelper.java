/*
 * Tracks which item of a horizontal RecyclerView sits at the snap point and reports changes to a
 * listener. The constructor installs a horizontal layout manager with a layout-completed hook and
 * registers this helper as scroll listener. Each scroll recomputes the centered position through
 * the snap helper, and an idle scroll state clears any pinned position. scrollToPosition pins a
 * target so only that position can become active until scrolling goes idle, and the snap helper is
 * attached after a completed layout while a pin is set. The snap helper also tracks touches so
 * that a release after the active item changed mid-touch keeps the current item.
 */
package com.zennezo.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.log.Log;

public class ActiveItemScrollHelper extends RecyclerView.OnScrollListener {

    public final RecyclerView recyclerView;
    /**
     * Not attached here; it is attached only from layoutCompleteListener once a pin is set.
     */
    public InitialItemSnapHelper snapHelper;
    public final LinearLayoutManagerWithCompleteListener layoutManager;

    @Nullable
    public OnActiveItemChangedListener listener;
    /**
     * Last position reported to the listener; NO_POSITION until the first change.
     */
    public int active = RecyclerView.NO_POSITION;

    public ActiveItemScrollHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.snapHelper = new InitialItemSnapHelper();
        this.layoutManager = new LinearLayoutManagerWithCompleteListener(recyclerView.getContext());
        // layoutCompleteListener is a field initializer, which runs before this constructor body,
        // so it is already non-null here.
        this.layoutManager.setCompleteListener(layoutCompleteListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(this);
    }

    /**
     * Returns the pinned item's position while a pin is set, otherwise the item LinearSnapHelper
     * finds closest to the center; NO_POSITION when there is no layout manager or no such view is
     * laid out.
     */
    public final int findCenteredPosition(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        final View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return RecyclerView.NO_POSITION;
        }
        return layoutManager.getPosition(snapView);
    }

    /**
     * Only a real, changed position is taken, and while a pin is set only the pinned one: with pin
     * 5, centered 3 is ignored, centered 5 makes active 5. The snap helper is told before the
     * listener so its touch state is updated first.
     */
    public final void updateActivePosition(RecyclerView recyclerView) {
        final int activeIndicatorPosition = findCenteredPosition(recyclerView);
        final int pinnedPosition = snapHelper.getPinnedPosition();
        if ((pinnedPosition == RecyclerView.NO_POSITION || pinnedPosition == activeIndicatorPosition)
                && activeIndicatorPosition != RecyclerView.NO_POSITION && activeIndicatorPosition != active) {
            active = activeIndicatorPosition;
            snapHelper.onSnapPositionChanged(active);
            OnActiveItemChangedListener l = this.listener;
            if (l != null) {
                l.onActiveItemPositionChanged(active);
            }
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Every transition to idle drops the pin and reports centering, even when the active
        // position did not change.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            snapHelper.setPinnedPosition(RecyclerView.NO_POSITION);
            final OnActiveItemChangedListener l = this.listener;
            if (l != null) {
                l.onActiveItemCentered();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Scroll callbacks dispatched during a layout pass are ignored so positions read
        // mid-layout are not reported.
        if (recyclerView.isInLayout()) {
            return;
        }
        updateActivePosition(recyclerView);
    }

    public void scrollToPosition(int position) {
        // Pinning first makes findSnapView return the target view and keeps other positions from
        // becoming active until scrolling goes idle.
        snapHelper.setPinnedPosition(position);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Only the scroll listener is removed; the layout manager and snap helper stay on the list.
     */
    public void destroy() {
        recyclerView.removeOnScrollListener(this);
    }

    public int getActivePosition() {
        return active;
    }

    public void setActiveItemListener(@Nullable ActiveItemScrollHelper.OnActiveItemChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Attaches the snap helper after a completed layout while a pin is set, so the pinned item is
     * laid out by then; repeated attaches leave a single touch listener because it is removed
     * before being re-added.
     */
    public final LinearLayoutManagerWithCompleteListener.OnCompleteListener layoutCompleteListener =
            new LinearLayoutManagerWithCompleteListener.OnCompleteListener() {

        @Override
        public void onLayoutComplete(@NonNull RecyclerView.State state) {
            if (InitialItemSnapHelper.getPinnedPositionOf(snapHelper) != RecyclerView.NO_POSITION) {
                snapHelper.attachToRecyclerView(recyclerView);
            }
        }

    };

    public interface OnActiveItemChangedListener {
        void onActiveItemPositionChanged(int position);
        void onActiveItemCentered();
    }

    /**
     * Horizontal, non-reversed LinearLayoutManager that reports each completed layout.
     */
    public static class LinearLayoutManagerWithCompleteListener extends LinearLayoutManager {

        public interface OnCompleteListener {
            void onLayoutComplete(@NonNull RecyclerView.State state);
        }

        @Nullable
        public OnCompleteListener completeListener;

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            // The superclass runs first so the layout is finished when the listener is called.
            super.onLayoutCompleted(state);
            final OnCompleteListener listener = this.completeListener;
            if (listener != null) {
                listener.onLayoutComplete(state);
            }
        }

        public LinearLayoutManagerWithCompleteListener(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        public void setCompleteListener(@Nullable OnCompleteListener completeListener) {
            this.completeListener = completeListener;
        }

    }

    /**
     * Snap helper that honours a pinned position and steps at most one item per fling.
     */
    public static class InitialItemSnapHelper extends LinearSnapHelper
                implements RecyclerView.OnItemTouchListener {

        /**
         * touching is true between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; touchHeld records
         * that the active item changed while the finger was down.
         */
        public boolean touching, touchHeld;
        public int pinnedPosition = RecyclerView.NO_POSITION;
        /**
         * Last position passed to onSnapPositionChanged, used to react only to real changes.
         */
        public int lastPosition = RecyclerView.NO_POSITION;

        @Override
        public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
            if (recyclerView != null) {
                // Removing before adding keeps one registration when this is attached again.
                recyclerView.removeOnItemTouchListener(this);
                recyclerView.addOnItemTouchListener(this);
            }
            super.attachToRecyclerView(recyclerView);
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            if (pinnedPosition != RecyclerView.NO_POSITION) {
                // A pinned item that is not laid out yields null, which callers turn into
                // NO_POSITION.
                return layoutManager.findViewByPosition(pinnedPosition);
            }
            return super.findSnapView(layoutManager);
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            final int layoutItemCount = layoutManager.getItemCount();
            if (layoutItemCount == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }
            View currentView = findSnapView(layoutManager);
            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }
            int currentPosition = layoutManager.getPosition(currentView);
            if (currentPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }
            // After the item changed during the touch, the fling does not step further and stays
            // on the current item.
            if (touchHeld) {
                return currentPosition;
            }
            int nextPosition = currentPosition;
            if (velocityX > 0) {
                nextPosition++;
            }
            else if (velocityX < 0) {
                nextPosition--;
            }
            if (nextPosition < 0) {
                nextPosition = 0;
            }
            else if (nextPosition >= layoutItemCount) {
                nextPosition = layoutItemCount - 1;
            }
            Log.e("InitialItemSnapHelper", "velocityX=" + velocityX + ", pos=" + currentPosition + ", newPos=" + nextPosition);
            return nextPosition;
        }

        /**
         * Called with each new active position; captures whether the finger was down at that
         * moment.
         */
        public void onSnapPositionChanged(int position) {
            if (lastPosition != position) {
                lastPosition = position;
                touchHeld = touching;
            }
        }
        
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    break;
                // A cancelled gesture clears both flags without intercepting.
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    touchHeld = false;
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;
                    boolean held = touchHeld;
                    touchHeld = false;
                    // Returning true intercepts the release, so RecyclerView's own handling does
                    // not turn it into a fling.
                    if (held) {
                        return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        /**
         * Static form of getPinnedPosition, reading the same field.
         */
        public static int getPinnedPositionOf(InitialItemSnapHelper helper) {
            return helper.pinnedPosition;
        }

        @Override
        public int[] calculateDistanceToFinalSnap(
                @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }

        public int getPinnedPosition() {
            return pinnedPosition;
        }

        /**
         * Set by scrollToPosition and reset to NO_POSITION when scrolling goes idle.
         */
        public void setPinnedPosition(int pinnedPosition) {
            this.pinnedPosition = pinnedPosition;
        }

    }

}
