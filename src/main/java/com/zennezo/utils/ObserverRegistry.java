/*
 * Keeps observers without duplicates under the registry's own lock and notifies them through a
 * ValueListener. notifyObservers copies the list into an observerType array while locked, then
 * calls the bridge outside the lock, so callbacks may register or unregister freely. Registering
 * an object that is not an observerType makes that copy throw ArrayStoreException.
 */
package com.zennezo.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class ObserverRegistry {
    public final ArrayList<Object> observers = new ArrayList<>();
    public final Class observerType;

    public ObserverRegistry(final Class observerType) {
        this.observerType = observerType;
    }

    public final void register(final Object o) {
        if (o == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(o)) {
                observers.add(o);
            }
        }
    }

    public final synchronized void unregister(final Object o) {
        observers.remove(o);
    }

    public final synchronized void unregisterAll() {
        observers.clear();
    }

    public final void notifyObservers(final ValueListener bridge, final Object data) {
        final Object[] copy;
        synchronized (this) {
            final int count = observers.size();
            copy = (Object[]) Array.newInstance(observerType, count);
            observers.toArray(copy);
        }
        if (copy != null) {
            for (final Object o : copy) {
                bridge.onNotify(o, data);
            }
        }
    }
}
