/*
 * Declares the setup, ready and setup-error events as EventType constants. SETUP takes its class
 * from the playback2 package, and the other two take theirs from v4 imports.
 */
package app.player.event;

import app.playback2.PlayerEventListener;

import v4.ReadyEvent;
import v4.SetupErrorEvent;

public enum SetupEvent implements EventType {
    SETUP(PlayerEventListener.class, "setup"),

    READY(ReadyEvent.class, "ready"),

    SETUP_ERROR(SetupErrorEvent.class, "setupError");

    SetupEvent(Class eventClass, String name) {
        this.eventName = name;
        this.listenerClass = eventClass;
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
