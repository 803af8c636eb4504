package app.lifecycle;

/**
 * Lifecycle events of the screen that hosts the player, as the player's parts register for them
 * with LifecycleEventDispatcher. Each event is delivered through its own listener interface.
 */
public enum LifecycleEvent {
    ON_CREATE,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
