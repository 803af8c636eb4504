package app.base;

import app.delegate.DelegatingListener;

import app.install.entity.TrackerHolder;

/**
 * Adds nothing to DelegatingListener; it only forwards the listener to the superclass.
 */
public final class StatefulViewModel extends DelegatingListener {

    public StatefulViewModel(TrackerHolder listener) {
        super(listener);
    }

}
