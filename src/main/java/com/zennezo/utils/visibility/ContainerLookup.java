package com.zennezo.utils.visibility;

import android.view.View;

/**
 * Point from where to start visibility lookup.
 */
public interface ContainerLookup {
	/**
	 * Returns the view whose on-screen bounds limit what counts as visible; returning null makes
	 * the view count as not visible.
	 */
	View lookupContainer(View view);
}
