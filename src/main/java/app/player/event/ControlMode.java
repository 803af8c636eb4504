package app.player.event;

import v4.AdLoadListener;

/**
 * The resize event family: the player entering or leaving fullscreen. Its one event carries a
 * LoadedFlagEvent (the fullscreen flag) to AdLoadListener.onVisibilityChanged.
 */
public enum ControlMode implements EventType {
    FULLSCREEN(AdLoadListener.class, "fullscreen");

    ControlMode(Class listener, String name) {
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
