package com.zennezo.utils.visibility;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public class VisibilityHelper {

	public static final float DEFAULT_VISIBILITY_PERCENT = 0.5f;

	public final View view;
	public final ContainerLookup containerLookup;
	public Rect viewRect;
	public Rect containerRect;
	public Rect screenRect;
	public float lastVisibleArea;
	public float visiblePercent = DEFAULT_VISIBILITY_PERCENT;
	public int[] viewLocation;
	public int[] containerLocation;

	public VisibilityHelper(@NonNull View view, @NonNull ContainerLookup containerLookup) {
		this.viewLocation = new int[2];
		this.containerLocation = new int[2];
		this.viewRect = new Rect();
		this.containerRect = new Rect();
		this.screenRect = new Rect();
		this.view = view;
		this.containerLookup = containerLookup;
	}

	/**
	 * Overwrites both buffers with the view's on-screen bounds. Example: location (10, 200) and
	 * size 100x50 give the rect [10, 200, 110, 250].
	 */
	public static void computeBounds(@NonNull View view, @NonNull int[] locBuffer,
			@NonNull Rect rectBuffer) {
		view.getLocationOnScreen(locBuffer);
		rectBuffer.left = locBuffer[0];
		rectBuffer.top = locBuffer[1];
		rectBuffer.right = rectBuffer.left + view.getWidth();
		rectBuffer.bottom = locBuffer[1] + view.getHeight();
	}

	/**
	 * Called on every visibility check, so the rect always follows the current display metrics.
	 */
	public final void updateScreenRect(@NonNull Resources resources) {
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// Assuming that Screen position is [0,0] and size [widthPixels, heightPixels]
		screenRect.left = 0;
		screenRect.top = 0;
		screenRect.right = metrics.widthPixels;
		screenRect.bottom = metrics.heightPixels;
	}

	/**
	 * Visibility of {@link #view} is measured against its container, found via
	 * {@link ContainerLookup}, and the screen bounds.
	 * {@link #view} is not visible if windowVisibility is not VISIBLE, it has no size,
	 * no container is found or the container is off screen.
	 * @return true if the visible share of {@link #view} is at least {@link #getVisiblePercent()}.
	 */
	public boolean isVisible() {
		// Reset first so that every early return below leaves a visible share of 0.
		lastVisibleArea = 0f;
		if (view.getWindowVisibility() != View.VISIBLE
				|| view.getHeight() == 0 || view.getWidth() == 0) {
			return false;
		}
		// Find the container to measure against.
		View container = containerLookup.lookupContainer(view);
		// no container to compare with.
		if (container == null) {
			return false;
		}
		computeBounds(view, viewLocation, viewRect);

		// Precompute view area.
		int viewArea = viewRect.width() * viewRect.height();

		// Zero area - assume not visible.
		if (viewArea == 0) {
			return false;
		}

		// Rect.intersect replaces screenRect with the overlap. After the two intersections below,
		// screenRect holds the part of the view that lies inside both the screen and the
		// container.
		computeBounds(container, containerLocation, containerRect);

		// Update screen Rect.
		updateScreenRect(view.getResources());

		// Intersect Container Window and Screen.
		if (!screenRect.intersect(containerRect)) {
			// case window and screen have no intersections
			return false;
		}

		// if have any intersections with containerView
		if (screenRect.intersect(viewRect)) {
			// Example: a 100x50 view with a 100x20 strip showing gives 2000 / 5000 = 0.4, which is
			// below the 0.5 default.
			int area = screenRect.width() * screenRect.height();

			// the view is visible if the visible share of its area reaches the threshold
			lastVisibleArea = (float) area / viewArea;
			return lastVisibleArea >= visiblePercent;
		}
		return false;
	}

	/**
	 * Return a value of visible area of the {@link #view}.
	 * This value is updated every time when {@link #isVisible()} is called.
	 * @return visible area of the {@link #view} calculated during the last call of
	 * {@link #isVisible()}.
	 */
	public float getLastVisibleArea() {
		return lastVisibleArea;
	}

	/**
	 * The percent of the view that needs to be visible to be considered visible.
	 * @return the visibility threshold, 0.5 by default.
	 */
	@FloatRange(from = 0f, to = 1f)
	public float getVisiblePercent() {
		return visiblePercent;
	}

	/**
	 * @param newValue percent of the view that needs to be visible to be considered visible.
	 * @return true if new value was set.
	 */
	public boolean setVisibilityPercent(@FloatRange(from = 0f, to = 1f) float newValue) {
		// The range test is negated so that NaN is rejected along with out-of-range values.
		if (!(newValue >= 0f && newValue <= 1f))
			return false;
		visiblePercent = newValue;
		return true;
	}
}
