package app.player.event;

import v4.FlagListener;

/**
 * Audio events of the player's event bridge. Names are camelCase forms of the constants.
 */
public enum AudioEventType implements EventType {
    AUDIO(FlagListener.class, "audio"),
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
