package app.tracking4;

/**
 * A tracker that resets its per-user state when the user signs out (StartupTask's logout step
 * calls every one that TrackingManager holds).
 */
public interface ConsentListener {

    void logout();
}
