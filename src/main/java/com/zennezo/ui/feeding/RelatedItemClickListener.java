/*
 * Callback receiving the feeding item whose related-content row was clicked.
 */
package com.zennezo.ui.feeding;

public interface RelatedItemClickListener {
    void onItemClick(final FeedingItem relatedItem);
}
