/*
 * Generic key-value store contract; each caller picks the value type per call, and it is not
 * checked.
 */
package com.zennezo.ui.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Storage<K> {

    <V> V remove(@NonNull K key);

    <V> void set(@NonNull K key, @NonNull V value);

    <V> V get(@NonNull K key);

    <V> V get(@NonNull K key, @Nullable V defaultValue);

    void recycle();
}
