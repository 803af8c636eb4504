package app.breastfeeding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import com.zennezo.R;

import androidx.core.content.ContextCompat;
/**
 * @see GridLinesDrawable
 */
public final class TickMarksDrawable extends GridLinesDrawable {

    /**
     * A single paint is shared, so each segment must set its stroke width before drawing.
     */
    public final Paint paint;

    public int majorEvery;
    public int side;
    public float originX;
    public float majorEndX;
    public float minorEndX;

    public final int majorLength;
    public final float majorStrokeWidth;
    public final int minorLength;
    public final float minorStrokeWidth;

    public TickMarksDrawable(Context context) {
        // Get the colors
        int primaryColor = ContextCompat.getColor(context, R.color.tick_marks_divider);
        // Get the dimensions
        Resources r = context.getResources();
        // Prepare the paint
        paint = new Paint();
        paint.setColor(primaryColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Major Tick Mark dimensions
        majorLength = r.getDimensionPixelOffset(R.dimen.liquid_volume_tick_marks_major_length);
        majorStrokeWidth = r.getDimensionPixelOffset(R.dimen.tick_marks_major_line_width);
        // Minor Tick Mark dimensions
        minorLength = r.getDimensionPixelOffset(R.dimen.liquid_volume_tick_marks_minor_length);
        minorStrokeWidth = r.getDimensionPixelOffset(R.dimen.tick_marks_minor_line_width);
    }

    @Override
    public final void drawSegment(Canvas canvas, float x0, float y0, int index) {
        // Determine whether we should render the major tick mark or not
        if (index % majorEvery == 0) {
            // Set the paint's stroke size
            paint.setStrokeWidth(majorStrokeWidth);

            // Draw the line
            canvas.drawLine(originX, y0, majorEndX, y0, paint);
        } else {
            // Set the paint's stroke size
            paint.setStrokeWidth(minorStrokeWidth);

            // Draw the minor line
            canvas.drawLine(originX, y0, minorEndX, y0, paint);
        }
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        // End points are computed only here, so side must be set before the bounds change or they
        // stay stale.
        super.onBoundsChange(bounds);
        // The origin x is the left edge when side is 1, otherwise the right edge
        originX = (side == 1 ? bounds.left : bounds.right);
        // side multiplies the lengths: 1 extends ticks rightward from the left edge, and -1
        // leftward from the right edge. Example: right 100, majorLength 12, side -1 gives
        // majorEndX 88.
        majorEndX = originX + majorLength * side;
        minorEndX = originX + minorLength * side;
    }

    // Drawable

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
