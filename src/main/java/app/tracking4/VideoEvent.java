package app.tracking4;

import androidx.annotation.NonNull;

import app.ads2.VideoEntry;

/**
 * Tracking data of a video entry: a type 2 {@link TrackingHub}, which reports itself featured.
 */
public class VideoEvent extends TrackingHub {
    public VideoEvent(@NonNull VideoEntry entry) {
        super(entry, 2);
    }
}
