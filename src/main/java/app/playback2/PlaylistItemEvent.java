/*
 * Event that pairs a RequestContext with a SeekRange stored as playlistItem; no null check is made
 * on the item.
 */
package app.playback2;

import androidx.annotation.NonNull;

import app.core.ActionHandler;

import app.error.RequestContext;

import app.seek.SeekRange;

public final class PlaylistItemEvent extends ActionHandler {
    public final SeekRange playlistItem;

    public PlaylistItemEvent(@NonNull RequestContext requestContext, SeekRange item) {
        super(requestContext);
        playlistItem = item;
    }
}
