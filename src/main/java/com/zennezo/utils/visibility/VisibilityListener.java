/*
 * Callback told when a measured view switches between visible and hidden.
 */
package com.zennezo.utils.visibility;

public interface VisibilityListener {
	void onVisibilityChange(boolean aVisible);
}
