/*
 * Adds itself to the given Lifecycle when constructed and keeps a list of listeners. Only
 * ON_DESTROY registrations are stored, and on destroy each listener's a() runs in the order it was
 * added.
 */
package com.longtailvideo.jwplayer.utils.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link LifecycleObserver} that forwards the destroy event of a {@link Lifecycle}
 * to the registered listeners.
 */
public class LifecycleEventDispatcher implements LifecycleObserver {

    private List<c> a;

    public LifecycleEventDispatcher(Lifecycle lifecycle) {
        lifecycle.addObserver(this);

        a = new ArrayList<>();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        for (c listener: a) {
            listener.a();
        }
    }

    public final void a(a_2 eventType, b eventListener) {
        switch (eventType) {
            case ON_DESTROY:
                // Any other event type is dropped; a listener that is not a c throws
                // ClassCastException.
                this.a.add((c) eventListener);
        }
    }
}
