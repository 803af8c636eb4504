/*
 * Begins watching a tracker's view; VisibilityTracker.start calls attach at most once per tracker.
 */
package app.visibility;

public interface TrackerStarter {
    void attach(VisibilityTracker target);
}
