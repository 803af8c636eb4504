package app.player.event;

import v4.CaptionTextEvent;
import v4.CaptionsChangedEvent;
import v4.CaptionsListEvent;

/**
 * Defines the three caption events as EventType constants. The constructor stores each constant's
 * class and string name in public final fields, and the two getters return those fields unchanged.
 */
public enum CaptionsEvent implements EventType {
    CAPTIONS_LIST(CaptionsListEvent.class, "captionsList"),
    CAPTIONS_CHANGED(CaptionsChangedEvent.class, "captionsChanged"),
    CAPTION_TEXT(CaptionTextEvent.class, "captionText");

    CaptionsEvent(Class listener, String name) {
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
