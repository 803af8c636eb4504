/*
 * Relays events from an androidx Lifecycle to a_2 callbacks, holding the Lifecycle only weakly.
 * Calling a() wraps the callbacks in a LifecycleObserverWrapper, stores the wrapper in b keyed by
 * those callbacks, and adds it as an observer. Resume, pause, stop and destroy go to a.a(), a.b(),
 * a.a_() and a.d_(); create and start do nothing.
 */
package com.jwplayer.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LifecycleWrapper {
    /**
     * Weak, so this wrapper alone does not keep the Lifecycle reachable; a() returns silently once
     * it has been cleared.
     */
    private final WeakReference<Lifecycle> a;
    /**
     * ConcurrentHashMap rejects null keys, so null callbacks throw in a() before any observer is
     * added.
     */
    private final Map<a_2, LifecycleObserverWrapper> b = new ConcurrentHashMap<>();

    public static class LifecycleObserverWrapper implements DefaultLifecycleObserver {

        private final a_2 a;

        public LifecycleObserverWrapper(a_2 callbacks) {
            this.a = callbacks;
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {

        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {

        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            a.a();
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            a.b();
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            a.a_();
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            a.d_();
        }
    }

    public LifecycleWrapper(Lifecycle lifecycle) {
        a = new WeakReference<>(lifecycle);
    }

    /**
     * Registering the same callbacks twice replaces their map entry, but the Lifecycle still
     * receives a second observer.
     */
    public final void a(a_2 callbacks) {
        Lifecycle lifecycle = a.get();
        if (lifecycle == null) {
            return;
        }

        LifecycleObserverWrapper observer = new LifecycleObserverWrapper(callbacks);
        b.put(callbacks, observer);
        lifecycle.addObserver(observer);
    }
}
