/*
 * Contract for holding a selected FeedPageCache and for receiving one FeedPage as details or a
 * list of them as items.
 */
package com.zennezo.ui.fragment;

import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;

import java.util.List;

public interface SelectionListener {

    void setSelected(FeedPageCache page);
    FeedPageCache getSelected();
    void setDetails(FeedPage page);
    void setItems(List<? extends FeedPage> result);
}
