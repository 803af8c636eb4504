/*
 * Keeps key-value pairs in memory in a ConcurrentHashMap for use across threads. Values stay until
 * removed or cleared by recycle. getInstance hands out the one instance created with
 * InstanceHolder.
 */
package com.zennezo.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.storage.Storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionStorage implements Storage<String> {

    public final Map<String, Object> values = new ConcurrentHashMap<>();

    public SessionStorage() {}

    @Override
    public <T> void set(@NonNull String key, @NonNull T value) {
        // ConcurrentHashMap rejects null, so a null key or value throws NullPointerException.
        values.put(key, value);
    }

    @Nullable
    @Override
    public <T> T get(@NonNull String key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public <T> T get(@NonNull String key, @Nullable T defValue) {
        boolean contains = values.containsKey(key);
        // The cast is unchecked. Asking for the wrong type fails with ClassCastException where the
        // caller uses the value, not here.
        return contains ? (T) values.get(key) : defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T remove(@NonNull String key) {
        return (T) values.remove(key);
    }

    public static SessionStorage getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void recycle() {
        values.clear();
    }

    public static class InstanceHolder {

        public static SessionStorage instance = new SessionStorage();

        public static SessionStorage getInstance() {
            return instance;
        }
    }
}
