package app.loaders;

import app.ads2.VideoEntry;
import app.feed.model.ArticleLinkList;

/**
 * A loader result class that connects video record to its source
 * article link.
 */
public final class VideoPair {
    /**
     * Video details.
     */
    public final VideoEntry details;

    /**
     * Source link of the video
     */
    public final ArticleLinkList source;

    /**
     * VideoResolveLoader builds this only with a resolved video and the link list it picked from.
     */
    public VideoPair(VideoEntry details, ArticleLinkList source) {
        this.details = details;
        this.source = source;
    }
}
