/*
 * Declares the playlist, playlist-item and playlist-complete events as EventType constants, each
 * with its class and name.
 */
package app.player.event;

import v4.PlaylistCompleteEvent;
import v4.PlaylistItemEvent;

public enum PlaylistEvent implements EventType {

    /**
     * The class is fully qualified because this enum's own simple name hides the v4 class of the
     * same name.
     */
    PLAYLIST(v4.PlaylistEvent.class, "playlist"),

    PLAYLIST_ITEM(PlaylistItemEvent.class, "playlistItem"),

    PLAYLIST_COMPLETE(PlaylistCompleteEvent.class, "playlistComplete");

    PlaylistEvent(Class listener, String name) {
        this.eventName = name;
        this.listenerClass = listener;
    }

    @Override
    public final String getEventName() {
        return eventName;
    }

    @Override
    public final Class getListenerClass() {
        return listenerClass;
    }

    public final String eventName;
    public final Class listenerClass;
}
