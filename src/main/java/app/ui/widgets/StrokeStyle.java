/*
 * Immutable stroke settings (colour, width, inset and gap) plus a Paint built from the colour and
 * width. equals and hashCode use the four values and ignore the Paint, so two styles with equal
 * numbers are equal even though each owns its own Paint.
 */
package app.ui.widgets;

import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class StrokeStyle {
    @NonNull
    public final Paint paint;
    @ColorInt
    public final int color;
    public final int strokeWidth;
    public final int inset;
    public final int gap;

    public StrokeStyle(@ColorInt int color, int strokeWidth, int inset, int gap) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.inset = inset;
        this.gap = gap;
        Paint paint = new Paint();
        // FILL_AND_STROKE fills shapes and also outlines them by strokeWidth. inset and gap do not
        // reach the paint and only take part in equality here.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        this.paint = paint;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StrokeStyle that = (StrokeStyle) o;
        return that.color == this.color &&
                that.strokeWidth == this.strokeWidth &&
                that.inset == this.inset &&
                that.gap == this.gap;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, strokeWidth, inset, gap);
    }
}
