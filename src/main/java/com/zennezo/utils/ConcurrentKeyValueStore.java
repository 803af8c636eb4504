/*
 * A KeyValueStore over a ConcurrentHashMap with String keys, where get, put and remove cast the
 * key and delegate to the map. ConcurrentHashMap rejects null keys and values, so putting a null
 * throws NullPointerException, and a missing key reads as null.
 */
package com.zennezo.utils;

import cache.KeyValueStore;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentKeyValueStore implements KeyValueStore {

    public final ConcurrentHashMap map;

    public ConcurrentKeyValueStore() {
        map = new ConcurrentHashMap();
    }

    @Override
    public Object get(Object prop) {
        return this.getValue((String)prop);
    }

    public Object getValue(String key) {
        return map.getOrDefault(key, null);
    }

    @Override
    public void put(Object key, Object val) {
        this.putValue(val, (String)key);
    }

    public void putValue(Object value, String key) {
        map.put(key, value);
    }

    @Override
    public Object remove(String key) {
        return this.removeValue(key);
    }

    public Object removeValue(String key) {
        return map.remove(key);
    }
}
