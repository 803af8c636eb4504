package app.lifecycle;

/** Registered for LifecycleEvent.ON_CREATE: called when the screen that hosts the player is created. */
public interface CreateListener {

    void onCreate();
}
