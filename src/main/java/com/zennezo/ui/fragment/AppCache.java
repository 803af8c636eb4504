package com.zennezo.ui.fragment;

import java.util.HashMap;

import cache.KeyValueStore;

/**
 * Process-wide in-memory cache of screen state that must outlive a fragment's view or instance
 * (loaded list pages, adapter state, selections), by key. Values are kept as given, not copied,
 * and are lost with the process.
 */
public final class AppCache implements KeyValueStore {
    private static final AppCache INSTANCE = new AppCache();

    private final HashMap<String, Object> values = new HashMap<>();

    private AppCache() {
    }

    public static AppCache getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void put(Object key, Object value) {
        values.put((String) key, value);
    }

    @Override
    public synchronized Object get(Object key) {
        return values.get((String) key);
    }

    @Override
    public synchronized Object remove(String key) {
        // The removed value, or null when the key was absent.
        return values.remove(key);
    }
}
