package app.collections;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

/**
 * Reads what a registry keeps under a key, typed as the caller expects it.
 */
public final class ActivityPayloadRegistry {

    private ActivityPayloadRegistry() {
    }

    /**
     * The value under key, or null when there is none.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T get(SparseArrayCompat registry, int key) {
        return (T) registry.get(key);
    }

    /**
     * The same as {@link #get}.
     */
    @Nullable
    public static <T> T find(SparseArrayCompat registry, int key) {
        return get(registry, key);
    }

    /**
     * The same as {@link #get}.
     */
    @Nullable
    public static <T> T lookup(SparseArrayCompat registry, int key) {
        return get(registry, key);
    }
}
