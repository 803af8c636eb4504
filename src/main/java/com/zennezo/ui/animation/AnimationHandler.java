package com.zennezo.ui.animation;

/**
 * Marker for view holders that may be reused when their item is updated.
 */
public interface AnimationHandler {
}
