package app.lifecycle;

/** Registered for LifecycleEvent.ON_DESTROY: called when the screen that hosts the player is destroyed. */
public interface DestroyListener {

    void onDestroy();
}
