/*
 * Hands out a KeyValueStore through one accessor, so callers obtain a store without knowing its
 * concrete class.
 */
package cache;

public interface StoreProvider {
    KeyValueStore getStore();
}
