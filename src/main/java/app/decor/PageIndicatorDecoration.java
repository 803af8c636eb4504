/*
 * Draws page dots under a horizontally paged RecyclerView: one dot per adapter item, centred along
 * the bottom, with an active dot that slides between positions as the list scrolls. getItemOffsets
 * reserves a strip at the bottom of each item and onDrawOver paints into it; both do nothing until
 * the public visible flag is set. Sizes are density-scaled pixels, using the density read once
 * from the system display metrics.
 */
package app.decor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class PageIndicatorDecoration extends RecyclerView.ItemDecoration {
    public static final float density;
    public final int activeColor;
    public final int bottomOffset;
    public final float dotSize;
    public final int inactiveColor;
    public final AccelerateDecelerateInterpolator interpolator;
    public final Paint paint;
    public final float spacing;
    public final Paint.Style style;
    public boolean visible;

    static {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        density = displayMetrics.density;
    }

    public PageIndicatorDecoration(int active, int inactive, Paint.Style s, float size) {
        float f = density;
        // With density 2 this gives a 32 px strip, 16 px dots and a 2 px stroke.
        bottomOffset = (int) (16.0f * f);
        dotSize = 8.0f * f;
        interpolator = new AccelerateDecelerateInterpolator();
        paint = new Paint();
        activeColor = active;
        inactiveColor = inactive;
        style = s;
        spacing = size;
        paint.setStrokeWidth(f);
        paint.setStyle(s);
        paint.setAntiAlias(true);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);

        if (!visible) return;
        rect.bottom = bottomOffset;
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (!visible) return;

        int itemCount = parent.getAdapter().getItemCount();
        // Centres the row: a width of 1080 with 3 dots of 16 px and spacing 20 gives 48 + 40 = 88,
        // so left = (1080 - 88) / 2 = 496.
        float left = (parent.getWidth() - (dotSize * itemCount + spacing * Math.max(0, itemCount - 1))) / 2;
        float top = parent.getHeight() - bottomOffset / 2.0f;

        // The style is set again on every draw because the active dot switches the shared paint to
        // FILL_AND_STROKE.
        paint.setColor(inactiveColor);
        paint.setStyle(style);
        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(left + i * (dotSize + spacing), top, dotSize / 2, paint);
        }

        // The cast is unchecked, so the list needs a LinearLayoutManager.
        LinearLayoutManager mgr = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = mgr.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) return;

        final View activeChild = mgr.findViewByPosition(activePosition);
        int left2 = activeChild.getLeft();
        int width = activeChild.getWidth();
        int right = activeChild.getRight();

        // scroll progress of the first visible page
        float progress = -left2;

        // Example: a first visible child at left -270 with width 1080 gives 0.25, which the ease
        // curve turns into about 0.15 of a step.
        progress /= width;

        progress = interpolator.getInterpolation(progress);

        paint.setColor(activeColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (progress == 0) {
            c.drawCircle(left + activePosition * (dotSize + spacing), top, dotSize / 2, paint);
        } else {
            c.drawCircle(left + activePosition * (dotSize + spacing) + progress * dotSize + progress * spacing, top,
                    dotSize / 2, paint);
        }
    }
}
