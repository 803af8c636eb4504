// Stand-in for the "android-wheel" widget library (kankan.wheel.widget.WheelView), which the registry
// doesn't serve (com.isanwenyu.android-wheel:wheel was refused). Only what the app's wheel date
// pickers use: a vertical wheel of text rows, `visibleItems` tall, the current row in the middle
// drawn in the inverse colour; dragging and flinging scroll it, and it settles on a row. The
// changing listeners (the app adds its own to `p`, the name the app's code uses for the library's
// listener collection; a set, so re-attaching an adapter doesn't add a listener twice) hear of a
// new current row from setCurrentItem and when a scroll settles on another row.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    /** The changing listeners. */
    public final Set<OnWheelChangedListener> p = new LinkedHashSet<>();

    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private int inverseColor = 0xff000000;
    private int textColor = 0x8a000000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /** Offset of the rows from their rest position, in pixels (positive: the rows moved down). */
    private float offset;
    private float lastY;
    private int lastScrollerY;
    private boolean settling;
    /** The current row when the touch or the programmatic scroll began. */
    private int itemBeforeScroll;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        itemHeight = Math.round(paint.getTextSize() * 2.2f);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /** The colour of the current row's text. */
    public void setInverseColor(int color) {
        inverseColor = color;
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    /** Shows the adapter's rows; the current row is kept if the new adapter has it. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        settling = false;
        offset = 0;
        int count = itemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes the row current (clamped to the rows); the listeners hear of a change. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        settling = false;
        offset = 0;
        int old = currentItem;
        currentItem = index;
        invalidate();
        if (old != index) {
            notifyChanged(old, index);
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(p)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        int width = Math.round(paint.getTextSize() * 4) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float baseline = -(paint.descent() + paint.ascent()) / 2f;
        int half = visibleItems / 2 + 1;
        // The row nearest the middle is drawn in the inverse colour.
        int nearest = currentItem - Math.round(offset / itemHeight);
        for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            float y = centerY + (i - currentItem) * itemHeight + offset;
            paint.setColor(i == nearest ? inverseColor : textColor);
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!settling) {
                    itemBeforeScroll = currentItem;
                }
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                settling = true;
                lastScrollerY = 0;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -100000, 100000);
                } else {
                    startSnap();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Moves the rows by dy pixels, changing the current row as rows pass the middle. */
    private void scrollBy(float dy) {
        int count = itemsCount();
        offset += dy;
        while (offset > itemHeight / 2f && currentItem > 0) {
            offset -= itemHeight;
            currentItem--;
        }
        while (offset < -itemHeight / 2f && currentItem < count - 1) {
            offset += itemHeight;
            currentItem++;
        }
        // Past the first or the last row the wheel stops.
        float limit = itemHeight / 2f;
        if ((currentItem == 0 && offset > limit) || (currentItem == count - 1 && offset < -limit)) {
            offset = Math.signum(offset) * limit;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    private void startSnap() {
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
    }

    @Override
    public void computeScroll() {
        if (!settling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            postInvalidateOnAnimation();
            return;
        }
        if (Math.abs(offset) >= 1f) {
            startSnap();
            postInvalidateOnAnimation();
            return;
        }
        offset = 0;
        settling = false;
        invalidate();
        if (currentItem != itemBeforeScroll) {
            notifyChanged(itemBeforeScroll, currentItem);
        }
    }
}
