/*
 * Holds time-ranged thumbnail images for the current playlist item. On each playlist-item event it
 * requests the thumbnail WebVTT file. That file's listener fills cues and loads each image into
 * bitmapCache, and getThumbnail maps a time to a cached image.
 */
package app.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.StringRequest;
import com.zennezo.ui.feeding.FeedCallbacks;

import app.dispatch8.HandlerDispatcher;
import app.events2.ProgressEvent;
import captions.CaptionTrack;
import app.player.event.PlaylistEvent;
import app.player3.FullscreenController;

import v4.PlaylistItemEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ThumbnailTrack implements PlaylistItemEvent {
    public final Context context;
    public String url;
    public ArrayList cues = new ArrayList();
    public final HashMap bitmapCache = new HashMap();


    public ThumbnailTrack(final Context context, final HandlerDispatcher dispatcher) {
        this.context = context;
        dispatcher.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }

    @Override
    public void onProgress(final ProgressEvent playlistItem) {
        List tracks = playlistItem.stepInfo.getCaptionTracks();
        // The image cache is emptied for each new item. cues is only replaced when the new VTT
        // response arrives.
        bitmapCache.clear();
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            CaptionTrack captionTrack = (CaptionTrack) iterator.next();
            if (captionTrack.getKind() == 3) {
                // With several kind-3 tracks, url ends as the last one. Each ThumbnailVttListener
                // applies its response only if its URL still matches, so only the last track's
                // cues are kept. The shared request queue is created lazily on first use.
                url = captionTrack.file;
                if (FullscreenController.handler == null) {
                    FullscreenController.handler = FeedCallbacks.createRequestQueue(context);
                }
                FullscreenController.handler.add(new StringRequest(url, new ThumbnailVttListener(this), new ThumbnailVttListener(this)));
            }
        }
    }

    /**
     * position is in seconds, as parseTimestamp produces, and both cue ends are inclusive. The
     * first cue that covers position and has its image cached wins; the result is null if there is
     * none.
     */
    public Bitmap getThumbnail(double position) {
        for (Iterator iterator = cues.iterator(); iterator.hasNext(); ) {
            ThumbnailCue thumbnailCue = (ThumbnailCue) iterator.next();
            if (position >= thumbnailCue.start && position <= thumbnailCue.end) {
                if (bitmapCache.containsKey(thumbnailCue.url)) {
                    Bitmap bitmap = (Bitmap) bitmapCache.get(thumbnailCue.url);
                    // The bounds hold the x, y, width and height parsed from a #xywh= fragment, so
                    // right and bottom go in as width and height when cropping the sprite.
                    return thumbnailCue.bounds != null ? Bitmap.createBitmap(bitmap, thumbnailCue.bounds.left, thumbnailCue.bounds.top, thumbnailCue.bounds.right, thumbnailCue.bounds.bottom) : bitmap;
                }
            }
        }

        return null;
    }
}
