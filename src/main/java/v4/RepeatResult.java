package v4;

import app.events2.EventListener;

/**
 * Player event group key: the event enums name this type for their listener group; no listener
 * in the app takes this event.
 */
public interface RepeatResult extends EventListener {
}
