package app.player.event;

/**
 * Pairs an event name with the class that represents or handles that event.
 */
public interface EventType {
    String getEventName();

    /**
     * Returns a raw Class, so callers must cast or check types themselves.
     */
    Class getListenerClass();
}
