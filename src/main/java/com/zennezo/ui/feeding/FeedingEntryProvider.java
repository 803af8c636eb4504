/*
 * Supplies an article entry together with its position in a list.
 */
package com.zennezo.ui.feeding;

import content.articles.ArticleMeta;

public interface FeedingEntryProvider {
    int getPosition();
    ArticleMeta getEntry();
}
