package app.tracking4;

/**
 * Marks the host that tracks screens for the fragments and dialogs it holds. Those look it up
 * among their parents and treat it as a TrackingBaseActivity.
 */
public interface TrackedScreen {
}
