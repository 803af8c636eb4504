package app.adapter2;

import app.feed.ui.FeedingType;

/**
 * Receives the feeding type picked in a feeding type list (FeedingAdapter's rows).
 */
public interface AdapterChangeListener {
    void onAdapterChanged(FeedingType type);
}
