package com.jwplayer.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.lifecycle.CreateListener;
import app.lifecycle.DestroyListener;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.PauseListener;
import app.lifecycle.ResumeListener;
import app.lifecycle.StopListener;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the host screen's lifecycle on to the player's parts. Each part registers for the events
 * it needs and must implement the listener interface of each such event (ResumeListener for
 * ON_RESUME, PauseListener for ON_PAUSE, ...). Listeners are called in registration order.
 */
public class LifecycleEventDispatcher implements LifecycleEventObserver {

    private final Lifecycle lifecycle;
    private final Map<LifecycleEvent, Set<Object>> observers = new EnumMap<>(LifecycleEvent.class);

    public LifecycleEventDispatcher(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        for (LifecycleEvent event : LifecycleEvent.values()) {
            observers.put(event, new CopyOnWriteArraySet<>());
        }
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void addObserver(LifecycleEvent event, Object observer) {
        observers.get(event).add(observer);
    }

    public void removeObserver(LifecycleEvent event, Object observer) {
        observers.get(event).remove(observer);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                for (Object o : observers.get(LifecycleEvent.ON_CREATE)) ((CreateListener) o).onCreate();
                break;
            case ON_RESUME:
                for (Object o : observers.get(LifecycleEvent.ON_RESUME)) ((ResumeListener) o).onResume();
                break;
            case ON_PAUSE:
                for (Object o : observers.get(LifecycleEvent.ON_PAUSE)) ((PauseListener) o).onPause();
                break;
            case ON_STOP:
                for (Object o : observers.get(LifecycleEvent.ON_STOP)) ((StopListener) o).onStop();
                break;
            case ON_DESTROY:
                for (Object o : observers.get(LifecycleEvent.ON_DESTROY)) ((DestroyListener) o).onDestroy();
                break;
            default:
                break;
        }
    }
}
