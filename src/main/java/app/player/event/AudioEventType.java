package app.player.event;

import v4.FlagListener;

/**
 * Cast events of the player's event bridge (a cast device found, connected or dropped). Names are
 * camelCase forms of the constants.
 */
public enum AudioEventType implements EventType {
    CAST(FlagListener.class, "cast"),
    STATE_CHANGED(FlagListener.class, "stateChanged");

    AudioEventType(Class listener, String name) {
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
