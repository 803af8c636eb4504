package app.playback2;

import app.events2.EventListener;
import app.seek.SeekRange;

/**
 * Listener registered for SEEK_RANGE in PlayerEvent: it receives the current item's seek range.
 */
public interface SeekRangeListener extends EventListener {
    void onSeekRange(SeekRange range);
}
