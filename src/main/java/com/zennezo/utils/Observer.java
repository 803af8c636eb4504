/*
 * Keeps a list of observers of type T without duplicates and runs an Operation on each. Changes
 * and reads of the list lock the instance. notifyObservers copies the list into an array under the
 * lock and calls the operation outside it, so observers added or removed during a notification
 * only affect later ones.
 */
package com.zennezo.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Observer<T> {
    public List<T> observers;
    public Class<T> type;

    public Observer(Class<T> type) {
        this.observers = new ArrayList<>();
        this.type = type;
    }

    /**
     * Null is rejected up front; contains uses equals, so an equal observer is never added twice.
     */
    public void addObserver(T observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public synchronized void deleteObserver(T observer) {
        observers.remove(observer);
    }

    public synchronized void deleteObservers() {
        observers.clear();
    }

    public <D> void notifyObservers(Operation operation, D data) {
        T[] observersLocal;
        synchronized (this) {
            final int size = observers.size();
            // The Class given to the constructor lets the snapshot array have T's runtime type,
            // which erased generics cannot supply.
            observersLocal = (T[]) Array.newInstance(type, size);
            observers.toArray(observersLocal);
        }
        if (observersLocal != null) {
            for (T observer : observersLocal) {
                operation.execute(observer, data);
            }
        }
    }

    public int size() {
        synchronized (this) {
            return observers.size();
        }
    }

    public interface Operation<T, D> {
        void execute(T observer, D data);
    }
}
