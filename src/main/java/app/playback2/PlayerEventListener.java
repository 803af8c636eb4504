package app.playback2;

import app.events2.ContextProviders;

/**
 * Listener whose only method accepts SeekRangeEvent payloads.
 */
public interface PlayerEventListener extends ContextProviders {
    void dispatch(SeekRangeEvent event);
}
