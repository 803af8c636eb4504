package app.lifecycle;

/** Registered for LifecycleEvent.ON_PAUSE: called when the screen that hosts the player is paused. */
public interface PauseListener {

    void onPause();
}
