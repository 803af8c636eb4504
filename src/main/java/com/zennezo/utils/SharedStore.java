/*
 * Holds a single process-wide ConcurrentKeyValueStore, created when the class loads.
 */
package com.zennezo.utils;

public abstract class SharedStore {
    public static final ConcurrentKeyValueStore SHARED_STORE = new ConcurrentKeyValueStore();
}
