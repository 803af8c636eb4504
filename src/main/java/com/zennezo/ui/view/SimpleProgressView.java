package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A simple View which shows the progress of achieving a goal.
 */
public class SimpleProgressView extends View {

    /**
     * The color of slots.
     */
    private int slotColor = Color.RED;
    /**
     * A spacing between slots.
     */
    private float spacing = 0;
    /**
     * The number of slots.
     * should be > 0
     */
    private int maxValue = 1;
    /**
     * The number of achieved goals.
     */
    private int currentValue = 0;

    private Paint paint;
    private final RectF rect = new RectF();

    public SimpleProgressView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public SimpleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    /**
     * @param context      The current Context.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyle     The default style to apply to this view. If 0, no style
     *                     will be applied (beyond what is included in the theme). This may either be an
     *                     attribute resource, whose value will be retrieved from the current theme, or an
     *                     explicit style resource.
     */
    public SimpleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    private void updatePaintColor() {
        paint.setColor(slotColor);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Indices 0 to 3 are spacing, color, max and current in the Styleable order. Max is read
        // first so that current is clamped against it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.widgets.res.Styleable.SimpleProgressView, defStyle,
                0);
        slotColor = a.getColor(1, slotColor);
        spacing = a.getDimension(0, spacing);
        updateMaxValue(a.getInteger(2, maxValue));
        updateCurrentValue(a.getInteger(3, currentValue));
        a.recycle();
        // The paint exists only after the attributes are read, so updatePaintColor must not run
        // before this.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        updatePaintColor();
    }

    private boolean updateMaxValue(int maxValue) {
        // Unchanged or non-positive values are ignored and return false. A lower max clamps
        // currentValue down to it.
        boolean updated = this.maxValue != maxValue && maxValue > 0;
        if (updated) {
            this.maxValue = maxValue;
            // Max value has been changed.
            // We'll adjust current value.
            if (this.currentValue > maxValue) {
                this.currentValue = maxValue;
            }
        }
        return updated;
    }

    private boolean updateCurrentValue(int currentValue) {
        // Negative or unchanged values are ignored. Values above maxValue are stored as maxValue.
        boolean updated = this.currentValue != currentValue && currentValue >= 0;
        if (updated) {
            this.currentValue = currentValue > maxValue ? maxValue : currentValue;
        }
        return updated;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getSlotColor() {
        return slotColor;
    }

    public float getSpacing() {
        return spacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        // The width of the content area.
        final int width = getWidth() - paddingLeft - paddingRight;
        final int height = getHeight() - paddingTop - paddingBottom;

        // Evaluate a width of a slot.
        final float slotWidth = (width - (maxValue - 1) * spacing) / (float) maxValue;

        // Draw one slot per achieved goal.
        final RectF rect = this.rect;
        for (int i = 0, slots = currentValue; i < slots; i++) {
            // Slot i starts at paddingLeft + i * (slotWidth + spacing). Example: 0, 26, 52, 78
            // with no padding.
            final float slotStart = paddingLeft + i * (slotWidth + spacing);
            rect.set(slotStart, paddingTop, slotStart + slotWidth, paddingTop + height);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Sets a current value and initiates invalidation in case the value has been changed.
     */
    public void setCurrentValue(int currentValue) {
        if (updateCurrentValue(currentValue)) {
            // postInvalidate lets this be called from a non-UI thread.
            postInvalidate();
        }
    }

    public void setMaxValue(int maxValue) {
        if (updateMaxValue(maxValue)) {
            postInvalidate();
        }
    }

    /**
     * Does not invalidate, so the new color shows on the next draw.
     */
    public void setSlotColor(int slotColor) {
        this.slotColor = slotColor;
        updatePaintColor();
    }

    /**
     * Does not invalidate, so the new spacing shows on the next draw.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }
}
