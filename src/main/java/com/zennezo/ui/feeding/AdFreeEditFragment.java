package com.zennezo.ui.feeding;

/**
 * Marks an entry screen that shows no ads: BaseFeedingEditFragment.isFeedingTracker() is false for
 * it, so no banner or ad controller is built. Screens may instead override isFeedingTracker(), as
 * the journal's symptoms and weight screens do.
 */
public interface AdFreeEditFragment {
}
