package app.visibility;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The arrays and rects are reused on every call, so one instance must not be used by two threads
 * at once.
 */
public final class VisibilityCalculator {
    public final View view;
    public final ContainerLocator containerLocator;
    public final int[] viewLocation = new int[2];
    public final int[] containerLocation = new int[2];
    public final Rect viewRect = new Rect();
    public final Rect containerRect = new Rect();
    public final Rect screenRect = new Rect();

    // Minimum fraction of the view's area that has to be visible.
    public float minVisibleRatio = 0.5f;

    // Minimum fraction of the container's area that the visible part of the view has to cover.
    public float containerMinRatio = 0.0f;

    public VisibilityCalculator(View view, ContainerLocator containerLocator) {
        this.view = view;
        this.containerLocator = containerLocator;
    }

    // Utility Functions

    public static void getRectOnScreen(View v, int[] location, Rect outRect) {
        v.getLocationOnScreen(location);
        outRect.left = location[0];
        outRect.top = location[1];
        outRect.right = v.getWidth() + location[0];
        outRect.bottom = v.getHeight() + location[1];
    }

    // Calculation

    public final boolean isVisible() {
        // The view is not visible if its window or the view itself is not visible or it has no size.
        if (view.getWindowVisibility() != View.VISIBLE || view.getVisibility() != View.VISIBLE ||
                view.getHeight() == 0 || view.getWidth() == 0) {
            return false;
        }

        // Find the container of the view.
        View list = containerLocator.lookupContainer(view);
        if (list == null) {
            // No container, can't measure visibility
            return false;
        }

        // Measure the area of the view on screen.
        int[] viewLocation = this.viewLocation;
        Rect viewRect = this.viewRect;
        getRectOnScreen(view, viewLocation, viewRect);
        int viewArea = viewRect.width() * viewRect.height();
        if (viewArea == 0) {
            return false;
        }

        int[] containerLocation = this.containerLocation;
        Rect containerRect = this.containerRect;
        getRectOnScreen(list, containerLocation, containerRect);

        // Intersect the screen with the container and the view.
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        Rect screenRect = this.screenRect;
        screenRect.left = 0;
        screenRect.top = 0;
        // The display size stands in for the screen bounds the view is clipped to.
        screenRect.right = dm.widthPixels;
        screenRect.bottom = dm.heightPixels;
        // intersect overwrites screenRect with the overlap. After both calls it holds the part of
        // the view inside both the container and the screen, and false means no overlap.
        if (!screenRect.intersect(containerRect) || !screenRect.intersect(viewRect)) {
            return false;
        }

        int screenArea = screenRect.width() * screenRect.height();
        // Example: a 100x200 view with 100x80 visible gives 8000 / 20000 = 0.4, below the default
        // 0.5.
        float areaRatio = screenArea / (float) viewArea;
        if (areaRatio >= minVisibleRatio) {
            return true;
        }

        // A zero containerMinRatio turns off the container test.
        if (containerMinRatio == 0) {
            return false;
        }

        // This lets a view taller than its container count as visible. Example: 600x1000 visible
        // in a 1000x1000 container gives 0.6.
        float listRatio = screenArea / (float) (containerRect.width() * containerRect.height());
        return listRatio >= containerMinRatio;
    }
}
