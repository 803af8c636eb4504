package app.base;

import app.install.entity.TrackerHolder;

/**
 * The controller SnowplowTracker keeps for a tracker holder (its tracker and its subject): it only
 * hands on the holder it was made for.
 */
public final class StatefulViewModel {

    /** The holder this controller was made for. */
    public final TrackerHolder delegate;

    public StatefulViewModel(TrackerHolder listener) {
        this.delegate = listener;
    }

}
