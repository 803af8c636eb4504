/*
 * Gathers user-data keys in first-added order, dropping duplicates, and turns them into a
 * StateStore.
 */
package statebuilder;

import java.util.LinkedHashSet;

import state.StateStore;

/**
 * Collects the user-data keys of a StateStore.
 */
public final class StateStoreBuilder {
    public final LinkedHashSet<String> keys;

    public StateStoreBuilder(int capacity) {
        keys = new LinkedHashSet<>(capacity * 2);
    }

    public void add(String key) {
        keys.add(key);
    }

    /**
     * StateStore copies the keys into its own list, so later adds leave a built store unchanged.
     */
    public StateStore build() {
        return new StateStore(keys);
    }
}
