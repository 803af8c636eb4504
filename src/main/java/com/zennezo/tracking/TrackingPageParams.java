package com.zennezo.tracking;

/**
 * An interface to define Page parameters.
 */
public interface TrackingPageParams {
    /**
     * Get screen name for tracking.
     *
     * @return A screen name.
     */
    String getScreen();

    /**
     * Get section name for tracking.
     *
     * @return A section name.
     */
    String getSection();

    /**
     * Check tracking condition for the page.
     *
     * @return {@code true} if tracking is allowed and {@code false} otherwise.
     */
    boolean isTrackingAllowed();
}
