/*
 * Declares the seek-related EventType constants: the seek request, its completion and the time
 * event. Each stores its class and name in final fields that the getters return.
 */
package app.player.event;

import v4.SeekRequestEvent;
import v4.SeekedEvent;
import v4.TimeEvent;

public enum SeekEvent implements EventType {
    SEEK(SeekRequestEvent.class, "seek"),

    SEEKED(SeekedEvent.class, "seeked"),

    TIME(TimeEvent.class, "time");

    SeekEvent(Class listener, String name) {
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
