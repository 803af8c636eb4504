package app.events2;

/**
 * Common type of the player's event listeners: the dispatchers register any listener under an event
 * type, after checking that it implements the listener interface that type names.
 */
public interface EventListener {
}
