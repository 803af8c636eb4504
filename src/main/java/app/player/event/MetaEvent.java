/*
 * Declares the metadata events as EventType constants, pairing "meta" and "metadataCueParsed" with
 * their classes. The constructor stores these in final fields, which the getters return.
 */
package app.player.event;

import v4.MetaDataEvent;
import v4.MetadataCueParsedEvent;

public enum MetaEvent implements EventType {
    META(MetaDataEvent.class, "meta"),

    METADATA_CUE_PARSED(MetadataCueParsedEvent.class, "metadataCueParsed");

    MetaEvent(Class listener, String name) {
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
