/*
 * Keeps key-value pairs in a HashMap held by an AndroidX ViewModel, so the entries live as long as
 * that ViewModel instance does.
 */
package cache;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;

public class InMemoryStore extends ViewModel implements KeyValueStore {
    public final HashMap map = new HashMap();

    @Override
    public final void put(Object key, Object value) {
        // Keys must be Strings; any other key type throws ClassCastException here and in get.
        String str = (String) key;
        this.map.put(str, value);
    }

    @Override
    public final Object get(Object key) {
        String str = (String) key;
        Object value = this.map.get(str);
        // A missing key yields null.
        return value == null ? null : value;
    }

    @Override
    public final Object remove(String key) {
        return this.map.remove(key);
    }
}
