/*
 * Adds swipe-to-reveal buttons to a RecyclerView, for items whose holder implements
 * SwipeViewHolder. During a swipe toward the start, onChildDraw shrinks the item's travel to the
 * button width and paints a subclass-supplied UnderlayButton in the uncovered strip. onSwiped
 * records the swiped position and its button. A touch listener on the RecyclerView forwards taps
 * that land on that item to a GestureDetector. A tap on the button calls its click listener; any
 * other tap on the item queues its position for notifyItemChanged so the item is rebound.
 * Subclasses supply instantiateIcon and call attachSwipe to hook the callback up.
 */
package com.zennezo.feeding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public abstract class RecyclerViewSwipeHelper extends ItemTouchHelper.SimpleCallback {
    /**
     * Callback interface invoked when the underlay button is clicked.
     */
    public interface UnderlayButtonClickListener {
        /**
         * Receives the adapter position that was recorded by the button's last onDraw.
         */
        void onClick(int pos);
    }

    /**
     * Wrapper for the swipe underlay button.
     */
    public static class UnderlayButton {
        private final int color;
        private final Drawable icon;
        private final UnderlayButtonClickListener clickListener;
        private final float cornerRadius;
        private final Paint paint;
        /**
         * Reused for every icon placement, so drawing allocates nothing.
         */
        private final Rect tmpRect;

        /**
         * Null until the first draw, so onClick returns false for a button that was never drawn.
         */
        private RectF bounds;
        private int position;

        public UnderlayButton(@NonNull Context context,
                              @NonNull UnderlayButtonClickListener clickListener,
                              int iconResId,
                              int color,
                              float cornerRadius) {
            this.color = color;
            this.clickListener = clickListener;
            this.cornerRadius = cornerRadius;
            icon = ContextCompat.getDrawable(context, iconResId);
            paint = new Paint();
            tmpRect = new Rect();
        }

        /**
         * x and y are in the RecyclerView's coordinates, the same space as the bounds that
         * drawButton passes to onDraw.
         */
        public boolean onClick(float x, float y) {
            if (bounds != null && bounds.contains(x, y)) {
                clickListener.onClick(position);
                return true;
            }
            return false;
        }

        /**
         * Example: bounds 800,0 to 1000,100 with a 48 by 48 icon give half sizes 24 and centre
         * 900,50, so the icon bounds are 876,26 to 924,74. The icon keeps its intrinsic size and
         * is centred whatever the button size.
         */
        public void onDraw(Canvas canvas, RectF bounds, int position) {
            paint.setColor(color);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

            bounds.roundOut(tmpRect);
            int intrinsicWidth = icon.getIntrinsicWidth() / 2;
            int intrinsicHeight = icon.getIntrinsicHeight() / 2;

            int cX = (int) ((bounds.left + bounds.right) / 2);
            int cY = (int) ((bounds.top + bounds.bottom) / 2);

            tmpRect.set(cX - intrinsicWidth,
                cY - intrinsicHeight,
                cX + intrinsicWidth,
                cY + intrinsicHeight);

            icon.setBounds(tmpRect);
            icon.draw(canvas);

            // Keeps the RectF passed in. drawButton passes the same helper-owned RectF on every
            // call, so the tap area follows the most recent draw.
            this.bounds = bounds;
            this.position = position;
        }
    }

    private final RecyclerView recyclerView;
    /**
     * The distance in px that a fully swiped item travels.
     */
    private final int buttonWidth;
    /**
     * Narrows the painted button and is added to buttonWidth when the swipe threshold is computed.
     */
    private final int extraWidth;
    /**
     * Buttons created during the current swipe, keyed by adapter position. onSwiped takes the
     * swiped item's button and then clears the map.
     */
    private final Map<Integer, UnderlayButton> buttonCache;
    /**
     * Positions waiting for notifyItemChanged; the add override in the constructor keeps each
     * position in it at most once.
     */
    private final Queue<Integer> pendingRefresh;

    /**
     * The button of the item left open by the last swipe, or null when no item is open.
     */
    private UnderlayButton swipedButton;

    /**
     * Adapter position of the last swiped item, -1 before any swipe. The touch listener ignores
     * events while it is negative.
     */
    private int currentPosition = -1;
    /**
     * Set to currentPosition when a tap closes that item, so onSwiped does not queue it for a
     * second refresh. Each swipe resets it to -1.
     */
    private int previousPosition = -1;
    /**
     * The fraction of the item width needed to count as a swipe. It is 0.5 until the first
     * onSwiped recomputes it.
     */
    private float swipeThreshold = 0.5f;

    private final RectF buttonBounds = new RectF();
    private final GestureDetector gestureDetector;
    private final GestureDetector.SimpleOnGestureListener tapListener =
        new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (swipedButton != null) {
                    // Swiped button has hit first
                    if (swipedButton.onClick(e.getX(), e.getY())) {
                        // Don't update the swipe position if tapped underlay
                        return true;
                    }

                    // Touch was outside so reset the swiped state
                    pendingRefresh.add(currentPosition);
                    swipedButton = null;
                    notifyPending();
                    previousPosition = currentPosition;
                }

                return super.onSingleTapUp(e);
            }
        };

    /**
     * Always returns false, so the RecyclerView and ItemTouchHelper still get every event; this
     * listener only watches.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private final Rect hitRect = new Rect();
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;

        // Y of the tracked pointer. It is updated on down, pointer up and move, and checked again
        // on up.
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (currentPosition < 0) {
                return false;
            }

            RecyclerView.ViewHolder viewHolder =
                recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder == null) {
                return false;
            }

            final View item = viewHolder.itemView;
            item.getHitRect(hitRect);

            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only touches inside the swiped item are passed to the gesture detector
                    final int index = e.getActionIndex();
                    downY = e.getY(index);
                    activePointerId = e.getPointerId(0);
                    // The bounds are strict, so a touch exactly on the item's top or bottom edge
                    // is not forwarded.
                    if (hitRect.top < downY && hitRect.bottom > downY) {
                        gestureDetector.onTouchEvent(e);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // No-op
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When the tracked pointer goes up, switch to the other pointer
                    final int pointerIndex = e.getActionIndex();
                    if (e.getPointerId(pointerIndex) == activePointerId) {
                        // Takes whichever of index 0 or 1 did not lift as the new tracked pointer.
                        final int newIndex = pointerIndex == 0 ? 1 : 0;
                        downY = e.getY(newIndex);
                        activePointerId = e.getPointerId(newIndex);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int idx = e.findPointerIndex(activePointerId);
                    // If the tracked pointer id is not in this event, findPointerIndex gives -1
                    // and the action index is read instead.
                    downY = e.getY(idx == -1 ? e.getActionIndex() : idx);
                    break;
                case MotionEvent.ACTION_UP:
                    final float upY = e.getY(e.getActionIndex());
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    // Both the up point and the last tracked point must lie within the item's
                    // vertical span, so a finger that slid off the item is not treated as a tap.
                    if (hitRect.top < upY && hitRect.bottom > upY) {
                        if (hitRect.top < downY && hitRect.bottom > downY) {
                            gestureDetector.onTouchEvent(e);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    protected RecyclerViewSwipeHelper(Context context, RecyclerView recyclerView,
                                      int buttonWidth, int extraWidth) {
        // Starts with no drag or swipe directions; getSwipeDirs turns on swiping for
        // SwipeViewHolder items only.
        super(0, 0);
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(context, tapListener);
        // Installs the tap-tracking listener directly on the RecyclerView, in place of any touch
        // listener set before.
        recyclerView.setOnTouchListener(touchListener);
        buttonCache = new HashMap<>();
        this.buttonWidth = buttonWidth;
        this.extraWidth = extraWidth;
        // A LinkedList whose add ignores positions already queued, so each position is refreshed
        // once per drain.
        pendingRefresh = new LinkedList<Integer>() {
            @Override
            public boolean add(Integer integer) {
                if (contains(integer)) {
                    return false;
                }
                return super.add(integer);
            }
        };
    }

    public void attachSwipe() {
        // Each call builds and attaches a new ItemTouchHelper.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    private void drawButton(Canvas canvas, View itemView,
                            UnderlayButton button, int position, float dX) {
        float right = itemView.getRight();
        // left equals right plus dX. With dX negative the button spans |dX| px ending at the
        // item's right edge; for example, right 1000 and dX -80 give 920 to 1000.
        float left = right - dX * -1;
        buttonBounds.set(left, itemView.getTop(), right, itemView.getBottom());
        button.onDraw(canvas, buttonBounds, position);
    }

    protected abstract UnderlayButton instantiateIcon(RecyclerView.ViewHolder viewHolder);

    /**
     * Drains the whole queue. Negative positions, and any position when there is no adapter, are
     * dropped without a refresh.
     */
    private synchronized void notifyPending() {
        while (!pendingRefresh.isEmpty()) {
            int position = pendingRefresh.poll();
            if ((position > -1) && (recyclerView.getAdapter() != null)) {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    }

    private int getTotalButtonWidth() {
        return buttonWidth + extraWidth;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView,
                                        @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof SwipeViewHolder) {
            return ItemTouchHelper.START;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Dragging is never enabled, so moves are always refused.
        return false;
    }

    @Override
    public void onMoved(@NonNull final RecyclerView recyclerView,
                        @NonNull final RecyclerView.ViewHolder viewHolder,
                        int fromPos,
                        @NonNull final RecyclerView.ViewHolder target,
                        int toPos,
                        int x,
                        int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas,
                            @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (viewHolder instanceof SwipeViewHolder) {
            int pos = viewHolder.getBindingAdapterPosition();

            View itemView = viewHolder.itemView;
            // A holder with no binding position makes currentPosition negative, so the touch
            // listener ignores events. It returns before the default drawing.
            if (pos < 0) {
                currentPosition = pos;
                return;
            }

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if (dX < 0) {
                    UnderlayButton button;
                    // A button is created once per position per swipe and reused on every frame
                    // until onSwiped clears the cache.
                    if (!buttonCache.containsKey(pos)) {
                        button = instantiateIcon(viewHolder);
                        buttonCache.put(pos, button);
                    } else {
                        button = buttonCache.get(pos);
                    }
                    // Scale the swipe offset to the button width; the scaled offset is also used below
                    dX = buttonWidth * dX / itemView.getWidth();
                    // Draw button
                    drawButton(canvas, itemView, button, pos, dX + extraWidth);
                }
            }
        }
        // Gets the scaled dX, so the default translation moves the item only by the scaled amount.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState,
                isCurrentlyActive);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // No refresh is queued when the same item is swiped again, or when a tap already closed
        // the previous item. At the start both positions are -1.
        if ((currentPosition != viewHolder.getBindingAdapterPosition()) && (previousPosition != currentPosition)) {
            // Different item was swiped, so refresh to previously selected
            pendingRefresh.add(currentPosition);
        }

        previousPosition = -1;
        // The position and button are read before the cache is cleared, because clear drops every
        // button, the swiped one included.
        currentPosition = viewHolder.getBindingAdapterPosition();
        if (buttonCache.containsKey(currentPosition)) {
            swipedButton = buttonCache.get(currentPosition);
        } else {
            swipedButton = null;
        }
        buttonCache.clear();
        // Example: buttonWidth 200, extraWidth 20 and a list width of 1000 give 0.5 × 220 / 1000 =
        // 0.11, so later swipes need to reach 11% of the width.
        swipeThreshold = 0.5f * getTotalButtonWidth() / recyclerView.getWidth();
        notifyPending();
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // Lowers the minimum fling speed that counts as a swipe to a tenth of the default.
        return SWIPE_ESCAPE_VELOCITY_MODIFIER * defaultValue;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Raises the cap on the fling velocity used for swipes to five times the default.
        return SWIPE_VELOCITY_THRESHOLD_MODIFIER * defaultValue;
    }

    private static final float SWIPE_ESCAPE_VELOCITY_MODIFIER = 0.1f;
    private static final int SWIPE_VELOCITY_THRESHOLD_MODIFIER = 5;
}
