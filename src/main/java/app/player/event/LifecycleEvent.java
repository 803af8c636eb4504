/*
 * Declares the open and close lifecycle events as EventType constants. The names "open" and
 * "close" also appear in PlayerStateEvent with different classes, so a name alone does not
 * identify the enum.
 */
package app.player.event;

import v4.CloseEvent;
import v4.OpenEvent;

public enum LifecycleEvent implements EventType {
    OPEN(OpenEvent.class, "open"),

    CLOSE(CloseEvent.class, "close");

    LifecycleEvent(Class listener, String name) {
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
