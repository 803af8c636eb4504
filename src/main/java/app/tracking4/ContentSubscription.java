package app.tracking4;

/**
 * A tracker that follows content changes; TrackingManager keeps the ones among its trackers apart.
 */
public interface ContentSubscription {
}
