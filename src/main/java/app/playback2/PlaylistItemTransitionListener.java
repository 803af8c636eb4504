/*
 * Listener type with no methods of its own, bound to PLAYLIST_ITEM_TRANSITION in PlayerEvent.
 */
package app.playback2;

import app.events2.EventListener;

public interface PlaylistItemTransitionListener extends EventListener {
}
