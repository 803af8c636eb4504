/*
 * Lists player event types, each binding an event name to the listener interface that handles it.
 * SEEK_RANGE maps to SeekRangeListener and PLAYLIST_ITEM_TRANSITION to
 * PlaylistItemTransitionListener. The two getters return these values for the EventType contract.
 */
package app.playback2;

import androidx.annotation.NonNull;

import app.player.event.EventType;

public enum PlayerEvent implements EventType {
    SEEK_RANGE(SeekRangeListener.class, "seekRange"),
    PLAYLIST_ITEM_TRANSITION(PlaylistItemTransitionListener.class, "playlistItemTransition"),
    ;

    public final String eventName;
    public final Class listenerType;

    /**
     * The listener class comes first and the name second, the reverse of the field order.
     */
    PlayerEvent(Class listenerClass, String eventName) {
        this.eventName = eventName;
        this.listenerType = listenerClass;
    }

    @NonNull
    @Override
    public final String getEventName() {
        return eventName;
    }

    @NonNull
    @Override
    public final Class getListenerClass() {
        return listenerType;
    }
}
