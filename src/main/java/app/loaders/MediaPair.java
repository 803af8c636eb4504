/*
 * Holds together the Message2 and PositionData that FormBroadcastLoader reads from a single reply.
 */
package app.loaders;

import app.feed.model.Message2;
import app.feed.model.PositionData;

public final class MediaPair {
    public final Message2 detail;
    public final PositionData media;

    public MediaPair(Message2 detail, PositionData media) {
        this.detail = detail;
        this.media = media;
    }
}
