/*
 * Keeps one FeedPage in a final field set at construction.
 */
package app.loaders;

import app.feed.model.FeedPage;

public final class EntityHolder {

    public final FeedPage entity;

    public EntityHolder(FeedPage feedPage) {
        this.entity = feedPage;
    }
}
