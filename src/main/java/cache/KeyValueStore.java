/*
 * Declares a minimal store with put, get by key and remove, where remove takes a String key.
 */
package cache;

public interface KeyValueStore {
    void put(Object key, Object value);

    Object get(Object key);

    Object remove(String key);
}
