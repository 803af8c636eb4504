/*
 * Broadcasts view lifecycle events to ViewLifecycleProvider.Listener objects through the Observer
 * base class. Each notify method passes a shared Operation constant to notifyObservers with null
 * data. That operation calls the matching callback on a listener.
 */
package com.zennezo.ui.fragment;

import com.zennezo.utils.Observer;

public class LifecycleListenerObserver extends Observer<ViewLifecycleProvider.Listener> {

    /**
     * The operations are static and keep no state, so one instance serves every notification. The
     * Void data argument is never read.
     */
    public static final Operation<ViewLifecycleProvider.Listener, Void> OP_START = new Operation<ViewLifecycleProvider.Listener, Void>() {
        @Override
        public void execute(ViewLifecycleProvider.Listener observer, Void data) {
            observer.onStart();
        }
    };

    public static final Operation<ViewLifecycleProvider.Listener, Void> OP_RESUME = new Operation<ViewLifecycleProvider.Listener, Void>() {
        @Override
        public void execute(ViewLifecycleProvider.Listener observer, Void data) {
            observer.onResume();
        }
    };

    public static final Operation<ViewLifecycleProvider.Listener, Void> OP_PAUSE = new Operation<ViewLifecycleProvider.Listener, Void>() {
        @Override
        public void execute(ViewLifecycleProvider.Listener observer, Void data) {
            observer.onPause();
        }
    };

    public static final Operation<ViewLifecycleProvider.Listener, Void> OP_STOP = new Operation<ViewLifecycleProvider.Listener, Void>() {
        @Override
        public void execute(ViewLifecycleProvider.Listener observer, Void data) {
            observer.onStop();
        }
    };

    public static final Operation<ViewLifecycleProvider.Listener, Void> OP_DESTROY = new Operation<ViewLifecycleProvider.Listener, Void>() {
        @Override
        public void execute(ViewLifecycleProvider.Listener observer, Void data) {
            observer.onDestroy();
        }
    };

    public LifecycleListenerObserver() {
        super(ViewLifecycleProvider.Listener.class);
    }

    /**
     * Data is null because lifecycle events carry no payload; the other notify methods follow the
     * same pattern.
     */
    public void notifyStart() {
        notifyObservers(OP_START, null);
    }

    public void notifyResume() {
        notifyObservers(OP_RESUME, null);
    }

    public void notifyPause() {
        notifyObservers(OP_PAUSE, null);
    }

    public void notifyStop() {
        notifyObservers(OP_STOP, null);
    }

    /**
     * Nothing here enforces an order of events, such as start before resume or stop before
     * destroy. Callers decide the order in which the notify methods run.
     */
    public void notifyDestroy() {
        notifyObservers(OP_DESTROY, null);
    }
}
