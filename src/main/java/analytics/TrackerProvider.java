package analytics;

import app.tracking4.TrackingManager;

/** A screen's host that hands its fragments the app's tracker (BaseFragment requires one). */
public interface TrackerProvider {
    TrackingManager getTracker();
}
