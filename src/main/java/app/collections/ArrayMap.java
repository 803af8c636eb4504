/*
 * Implements java.util.Map over AccountListener's index-based storage, with lazily created entry,
 * key and value views and bulk key operations that the key view delegates to.
 */
package app.collections;

import androidx.datastore.preferences.protobuf.i0_2;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap extends AccountListener implements Map {
    public i0_2 entrySetView;
    public KeySetView keySetView;
    public ValuesView valuesView;
    public final Set entrySet() {
        // Each view is created on first request and cached, so repeated calls return the same live
        // object.
        i0_2 entrySetView = this.entrySetView == null ? new i0_2(1, this) : this.entrySetView;
        this.entrySetView = entrySetView;
        return entrySetView;
    }
    public final Set keySet() {
        KeySetView keySetView = this.keySetView == null ? new KeySetView(this) : this.keySetView;
        this.keySetView = keySetView;
        return keySetView;
    }
    public final boolean containsAllKeys(Collection collection) {
        for (Object key : collection) {
            if (!super.containsKey(key)) {
                return false;
            }
        }
        return true;
    }
    public final boolean removeAllKeys(Collection collection) {
        // Returns true only when at least one key was present, found by comparing the size before
        // and after.
        int oldSize = this.size;
        for (Object key : collection) {
            super.remove(key);
        }
        return oldSize != this.size;
    }
    public final boolean retainAllKeys(Collection collection) {
        int oldSize = this.size;
        // Walks from the last index down, so removeAt never shifts an entry that has yet to be
        // checked.
        for (int index = oldSize - 1; index >= 0; index--) {
            if (!collection.contains(keyAt(index))) {
                removeAt(index);
            }
        }
        return oldSize != this.size;
    }
    public final void putAll(Map map) {
        // Reserves room for the current and incoming entries before any put.
        ensureCapacity(map.size() + this.size);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
    public final Collection values() {
        ValuesView valuesView = this.valuesView == null ? new ValuesView(this) : this.valuesView;
        this.valuesView = valuesView;
        return valuesView;
    }
    public ArrayMap(int initialCapacity) {
        super(initialCapacity);
    }
    public ArrayMap(AccountListener accountListener) {
        super(accountListener);
    }
}
