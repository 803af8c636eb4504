package app.player.event;

import v4.TransformListener;

/**
 * Buffer events of the player's event bridge. Names are camelCase forms of the constants.
 */
public enum BufferEventType implements EventType {
    BUFFER_CHANGE(TransformListener.class, "bufferChange");

    BufferEventType(Class listener, String name) {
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
