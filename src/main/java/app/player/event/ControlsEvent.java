/*
 * Maps player-controls events to EventType pairs of class and name. The constructor stores both
 * values once, and the getters return them.
 */
package app.player.event;

import app.player.viewmodel.ControlsEventHandler;

import v4.ControlbarVisibilityEvent;
import v4.DisplayClickEvent;

public enum ControlsEvent implements EventType {
    /**
     * CONTROLS takes its class from the viewmodel package, while the other two constants use v4
     * imports.
     */
    CONTROLS(ControlsEventHandler.class, "controls"),

    DISPLAY_CLICK(DisplayClickEvent.class, "displayClick"),

    CONTROLBAR_VISIBILITY(ControlbarVisibilityEvent.class, "controlbarVisibility");

    ControlsEvent(Class listener, String name) {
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
