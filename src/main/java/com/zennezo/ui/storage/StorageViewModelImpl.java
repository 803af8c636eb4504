/*
 * In-memory Storage keyed by strings, kept in a ViewModel so its values outlive configuration
 * changes of its owner.
 */
package com.zennezo.ui.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

public class StorageViewModelImpl extends ViewModel implements
        Storage<String> {
    public Map<String, Object> values = new HashMap<>();

    @Override
    public <T> T remove(@NonNull String key) {
        return (T) values.remove(key);
    }

    @Override
    public <T> void set(@NonNull String key, @NonNull T value) {
        values.put(key, value);
    }

    @Override
    public <T> T get(@NonNull String key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(@NonNull String key, @Nullable T defaultValue) {
        // The cast is unchecked, so a wrong target type shows up as ClassCastException where the
        // caller assigns the result. A missing key gives defaultValue.
        T value = (T) values.get(key);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    @Override
    public void recycle() {
        // Empties the map; the ViewModel itself stays in use.
        values.clear();
    }
}
