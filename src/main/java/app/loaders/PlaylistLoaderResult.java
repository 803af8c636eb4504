/*
 * An Outcome whose value is a FeedPage, which also keeps the Topic2 and Group2 given with it.
 */
package app.loaders;

import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.Topic2;

import com.zennezo.utils.Outcome;

public final class PlaylistLoaderResult extends Outcome {

    public final Topic2 detail;
    public final Group2 filter;

    public PlaylistLoaderResult(FeedPage feedPage, Topic2 topic2, Group2 group2) {
        super(feedPage);
        this.detail = topic2;
        this.filter = group2;
    }
}
