package app.playback2;

import app.events2.ContextProviders;

/**
 * Listener type registered for SEEK_RANGE in PlayerEvent; it declares no callbacks of its own.
 */
public interface SeekRangeListener extends ContextProviders {
}
