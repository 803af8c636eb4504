/*
 * Draws one horizontal divider line near the bottom of an otherwise empty view, and hides itself
 * whenever its height is no greater than the navigation item height. Visibility is recomputed both
 * after measuring and after a layout change.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qualalia.view.R;

public class EmptyDividerView extends View {

    private float dividerHeight;
    private final int itemHeight;
    private Paint dividerPaint;

    public EmptyDividerView(Context context) {
        // The byte argument only selects the private constructor, which passes null attributes and
        // style 0 to the full constructor.
        this(context, (byte) 0);
    }

    private EmptyDividerView(Context context, byte ignored) {
        this(context, null, 0);
    }

    public EmptyDividerView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        Resources res = getResources();
        itemHeight = (int) res.getDimension(R.dimen.nav_item_height);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(res.getColor(R.color.nav_list_selector));
        dividerHeight = res.getDimension(R.dimen.nav_list_view_divider_height);
        // The stroke is half the divider height, while draw() places the line a full divider
        // height above the bottom padding.
        dividerPaint.setStrokeWidth(dividerHeight / 2);
    }

    private void setDividerEnabled(boolean isEnabled) {
        setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Example: height 100, bottom padding 4 and divider height 2 give y = 94, truncated to a
        // whole pixel.
        final float dividerPosition = (int) (getHeight() - getPaddingBottom() - dividerHeight);
        canvas.drawLine(getPaddingLeft(), dividerPosition, getWidth() - getPaddingRight(),
                dividerPosition, dividerPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            final int height = b - t;
            // INVISIBLE rather than GONE keeps the view's space. Example: with item height 48, a
            // 48-pixel view hides the line and a 49-pixel view shows it.
            setDividerEnabled(height > itemHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = getMeasuredHeight();
        setDividerEnabled(height > itemHeight);
    }
}
