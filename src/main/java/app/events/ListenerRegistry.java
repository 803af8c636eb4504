package app.events;

import app.events2.EventListener;

/**
 * Where a player event family's listeners register: each listener under an event type of that
 * family. The player's dispatchers (BaseHolder and its subclasses) implement it.
 */
public interface ListenerRegistry {
    boolean addListener(Enum eventType, EventListener listener);

    boolean removeListener(Enum eventType, EventListener listener);
}
