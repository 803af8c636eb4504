package builders;

import captions.CaptionTrack;

/** Collects a caption track's values; a new builder makes a captions track (kind 1). */
public final class CaptionTrackBuilder {
    public String file;
    public String label;
    public int kind = 1;
    public Boolean isDefault;

    public CaptionTrackBuilder() {
    }

    /** Starts from a track's values, to change some of them. */
    public CaptionTrackBuilder(CaptionTrack track) {
        this.file = track.file;
        this.label = track.label;
        this.kind = track.kind;
        this.isDefault = track.isDefault;
    }
}
