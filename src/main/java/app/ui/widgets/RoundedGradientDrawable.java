/*
 * Fills its bounds with a linear gradient, optionally clipped to a rounded rectangle. Each bounds
 * change rebuilds the shader so the gradient spans the new bounds in the chosen direction, and
 * with corner radii set it also rebuilds the outline path; draw fills that path, or the plain
 * bounds when no path exists.
 */
package app.ui.widgets;

import app.util.IntValueHelper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedGradientDrawable extends Drawable {

    /**
     * Direction code; its ordinalOf value picks a case from 0 to 7 in onBoundsChange, and any
     * other value falls back to left to right.
     */
    public final int orientation;
    public final int[] colors;
    /**
     * Stop offsets for the colors, or null for even spacing as LinearGradient does.
     */
    @Nullable
    public final float[] positions;

    public final Paint paint;
    /**
     * When radii is non-null, onBoundsChange reuses path and bounds without creating them, so all
     * three must be set before the bounds change.
     */
    public Path path;
    @Nullable
    public float[] radii;
    public RectF bounds;

    public RoundedGradientDrawable(int[] colors, @Nullable float[] positions, int orientation) {
        this.colors = colors;
        this.positions = positions;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.orientation = orientation;
    }

    public LinearGradient createGradient(int x0, int y0, int x1, int y1, int[] colors,
            @Nullable float[] positions) {
        // CLAMP extends the end colors beyond the two endpoints.
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    public void draw(@NonNull Canvas canvas) {
        if (path != null) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawRect(getBounds(), paint);
        }
    }

    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        int x0, y0, x1, y1;
        // Cases run 0 top to bottom, 1 top-right to bottom-left, 2 right to left, 3 bottom-right
        // to top-left, 4 bottom to top, 5 bottom-left to top-right, 6 and default left to right, 7
        // top-left to bottom-right; bounds 0,0,100,50 with case 7 give a gradient from (0,0) to
        // (100,50).
        switch (IntValueHelper.ordinalOf(orientation)) {
            case 0:
                x0 = bounds.left;
                y0 = bounds.top;
                x1 = bounds.left;
                y1 = bounds.bottom;
                break;
            case 1:
                x0 = bounds.right;
                y0 = bounds.top;
                x1 = bounds.left;
                y1 = bounds.bottom;
                break;
            case 2:
                x0 = bounds.right;
                y0 = bounds.top;
                x1 = bounds.left;
                y1 = bounds.top;
                break;
            case 3:
                x0 = bounds.right;
                y0 = bounds.bottom;
                x1 = bounds.left;
                y1 = bounds.top;
                break;
            case 4:
                x0 = bounds.left;
                y0 = bounds.bottom;
                x1 = bounds.left;
                y1 = bounds.top;
                break;
            case 5:
                x0 = bounds.left;
                y0 = bounds.bottom;
                x1 = bounds.right;
                y1 = bounds.top;
                break;
            case 6:
            default:
                x0 = bounds.left;
                y0 = bounds.top;
                x1 = bounds.right;
                y1 = bounds.top;
                break;
            case 7:
                x0 = bounds.left;
                y0 = bounds.top;
                x1 = bounds.right;
                y1 = bounds.bottom;
                break;
        }
        paint.setShader(createGradient(x0, y0, x1, y1, this.colors, positions));
        if (radii != null) {
            path.reset();
            this.bounds.set(bounds);
            path.addRoundRect(this.bounds, radii, Path.Direction.CW);
        }
    }

    public void setAlpha(int alpha) {
        // Alpha and color filter go to the single paint, so they affect both the path and
        // rectangle fills.
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
