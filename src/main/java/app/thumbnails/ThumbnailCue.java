package app.thumbnails;

import com.zennezo.ui.Bounds;

/**
 * One cue of a WebVTT thumbnail track: from start to end (seconds) the seek bar shows the image at
 * url, or only the part of it that bounds marks (x, y, width, height of a sprite sheet; null for
 * the whole image).
 */
public final class ThumbnailCue {
    public final double start;
    public final double end;
    public final Bounds bounds;
    public final String url;

    public ThumbnailCue(double start, double end, Bounds bounds, String url) {
        this.start = start;
        this.end = end;
        this.bounds = bounds;
        this.url = url;
    }
}
