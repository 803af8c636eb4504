package app.collections;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

/**
 * An int-keyed map (a {@link SparseArrayCompat}) of what the adapters, loaders and controllers keep
 * per position, id or request code.
 */
public class ActivityRegistry<E> extends SparseArrayCompat<E> {

    /**
     * @param initialCapacity the number of entries to make room for, or null for the default.
     */
    public ActivityRegistry(@Nullable Integer initialCapacity) {
        super(initialCapacity != null ? initialCapacity : 10);
    }

    /**
     * The value under key, or defaultValue when there is none.
     */
    public E getOrDefault(int key, E defaultValue) {
        return get(key, defaultValue);
    }

    /**
     * Puts value under key, replacing what was there.
     */
    public void insert(int key, E value) {
        put(key, value);
    }
}
