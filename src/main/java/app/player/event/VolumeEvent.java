/*
 * Declares the mute and volume events as EventType constants. Each pairs the class given in its
 * declaration with its event name, in final fields that the getters return.
 */
package app.player.event;

import v4.AdCompleteListener;
import v4.AdMuteListener;

public enum VolumeEvent implements EventType {
    MUTE(AdCompleteListener.class, "mute"),
    VOLUME(AdMuteListener.class, "volume");

    VolumeEvent(Class listener, String name) {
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
