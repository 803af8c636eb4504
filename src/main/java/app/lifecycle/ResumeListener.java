package app.lifecycle;

/** Registered for LifecycleEvent.ON_RESUME: called when the screen that hosts the player is resumed. */
public interface ResumeListener {

    void onResume();
}
