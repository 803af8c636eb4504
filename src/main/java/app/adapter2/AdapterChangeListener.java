package app.adapter2;

import app.feed.ui.FeedViewHolder;

/**
 * Receives the FeedViewHolder passed when an adapter change is reported.
 */
public interface AdapterChangeListener {
    void onAdapterChanged(FeedViewHolder holder);
}
