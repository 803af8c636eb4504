/*
 * Fills its bounds with a linear gradient, drawn either as a plain rectangle or as a rounded
 * rectangle when corner radii are set. The colors and stop positions are fixed at construction,
 * and the Orientation picks which edges or corners the gradient runs between. onBoundsChange
 * rebuilds the shader, and the rounded path when radii are present, from the new bounds; draw then
 * only paints with the shared paint. setRadii does not build the path itself, so radii must be set
 * before the bounds are applied, or the next bounds change must follow, for the rounded shape to
 * appear.
 */
package com.zennezo.ui.view;

import android.content.Context;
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

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class GradientDrawable extends Drawable {

    /**
     * Each constant names the gradient's start and end side or corner; for example TR_BL runs from
     * (right, top) to (left, bottom).
     */
    public enum Orientation {
        T_B,
        TR_BL,
        R_L,
        BR_TL,
        B_T,
        BL_TR,
        L_R,
        TL_BR
    }

    public final Orientation orientation;
    /**
     * Stored by reference, so caller changes to the array are picked up the next time the bounds
     * change and the shader is rebuilt.
     */
    public final int[] colors;
    public final float[] positions;

    public final Paint paint;

    /**
     * Null means a plain rectangle; set these through setRadii, which keeps path and roundRect
     * non-null exactly when radii is non-null.
     */
    public float[] radii;
    public Path path;
    public RectF roundRect;

    public GradientDrawable(@NonNull Context context) {
        // Four resource colors with stops 0, 0.25, 0.6 and 1, running left to right through the
        // two-argument constructor's L_R default.
        this(new int[]{
                UIUtils.getColor(context, R.color.native_article_image_gradient_color1),
                UIUtils.getColor(context, R.color.native_article_image_gradient_color2),
                UIUtils.getColor(context, R.color.native_article_image_gradient_color3),
                UIUtils.getColor(context, R.color.native_article_image_gradient_color4),
        }, new float[]{0f, 0.25f, 0.6f, 1f});
    }

    public GradientDrawable(int[] colors, float[] positions) {
        this(colors, positions, Orientation.L_R);
    }

    public GradientDrawable(int[] colors, float[] positions, @NonNull Orientation orientation) {
        this.colors = colors;
        this.positions = positions;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.orientation = orientation;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A path exists only after setRadii got non-null radii.
        if (path != null) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int x0;
        int y0;
        int x1;
        int y1;
        // Pure vertical or horizontal cases pin the unused axis to left or top; a linear gradient
        // varies only along the line between its points, so that value does not shift the colors.
        // With bounds (0, 0, 300, 100), L_R gives (0, 0) to (300, 0).
        switch (orientation) {
            case T_B:
                x0 = x1 = bounds.left;
                y0 = bounds.top;
                y1 = bounds.bottom;
                break;
            case B_T:
                x0 = x1 = bounds.left;
                y0 = bounds.bottom;
                y1 = bounds.top;
                break;
            case TL_BR:
                x0 = bounds.left;
                y0 = bounds.top;
                x1 = bounds.right;
                y1 = bounds.bottom;
                break;
            case TR_BL:
                x0 = bounds.right;
                y0 = bounds.top;
                x1 = bounds.left;
                y1 = bounds.bottom;
                break;
            case BL_TR:
                x0 = bounds.left;
                y0 = bounds.bottom;
                x1 = bounds.right;
                y1 = bounds.top;
                break;
            case BR_TL:
                x0 = bounds.right;
                y0 = bounds.bottom;
                x1 = bounds.left;
                y1 = bounds.top;
                break;
            case R_L:
                x0 = bounds.right;
                x1 = bounds.left;
                y0 = y1 = bounds.top;
                break;
            case L_R:
            default:
                x0 = bounds.left;
                x1 = bounds.right;
                y0 = y1 = bounds.top;
                break;
        }
        // Going through the overridable hook lets a subclass supply its own gradient for the same
        // points.
        LinearGradient shader = onCreateLinearGradient(x0, y0, x1, y1, colors, positions);
        paint.setShader(shader);
        if (radii != null) {
            // Reset first so the new rounded rectangle replaces the one built for the old bounds
            // instead of being added to it.
            path.reset();
            roundRect.set(bounds);
            path.addRoundRect(roundRect, radii, Path.Direction.CW);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        // The result does not depend on the colors; UNKNOWN is returned whatever they are.
        return PixelFormat.UNKNOWN;
    }

    /**
     * Set round corners.
     *
     * @param radii An array of 8 values, 4 pairs of [X,Y] radii
     */
    public void setRadii(@Nullable float[] radii) {
        // Only stores the radii; the path is filled on the next onBoundsChange. Passing null drops
        // the path so draw falls back to the full bounds rectangle.
        this.radii = radii;
        if (radii != null) {
            if (path == null) {
                path = new Path();
            }
            if (roundRect == null) {
                roundRect = new RectF();
            }
        } else {
            path = null;
            roundRect = null;
        }
    }

    public @NonNull LinearGradient onCreateLinearGradient(
            int x0, int y0,
            int x1, int y1,
            @NonNull int[] colors,
            @NonNull float[] stops) {
        // CLAMP repeats the end colors beyond the two points.
        return new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
    }

    public final @NonNull Orientation getOrientation() {
        return orientation;
    }

    public final @NonNull Paint getPaint() {
        return paint;
    }

    /**
     * Null whenever no radii are set.
     */
    public final @Nullable Path getPath() {
        return path;
    }
}
