package app.seek;

/**
 * The part of the current item the user can seek in, in whole seconds: the player's timeline
 * gives it (ExoPlaybackController.onTimelineChanged), the SEEK_RANGE event carries it to the
 * control bar, which shows its seek bar only from the range's start on.
 */
public final class SeekRange {
    public final long start;
    public final long end;

    public SeekRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
