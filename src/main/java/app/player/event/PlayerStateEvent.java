/*
 * Declares the player open, close and play events as EventType constants. All three names also
 * occur in LifecycleEvent or PlaybackEvent with different classes, so only the enum type tells
 * them apart.
 */
package app.player.event;

import v4.PlayerCloseEvent;
import v4.PlayerOpenEvent;
import v4.PlayerPlayEvent;

public enum PlayerStateEvent implements EventType {
    OPEN(PlayerOpenEvent.class, "open"),

    CLOSE(PlayerCloseEvent.class, "close"),

    PLAY(PlayerPlayEvent.class, "play");

    PlayerStateEvent(Class listener, String name) {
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
