package app.lifecycle;

/** Registered for LifecycleEvent.ON_STOP: called when the screen that hosts the player is stopped. */
public interface StopListener {

    void onStop();
}
