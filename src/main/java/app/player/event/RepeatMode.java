package app.player.event;

import v4.RepeatResult;

/**
 * The viewability event family: whether the player is in view. Its one event carries a
 * HighlightEvent to RepeatResult.onHighlight; ToggleEventRouter passes it on only when the flag
 * matches the value it waits for.
 */
public enum RepeatMode implements EventType {
    VIEWABLE(RepeatResult.class, "viewable");

    RepeatMode(Class listener, String name) {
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
