/*
 * A live Set view of an ArrayMap's keys: reads, removals and clear act on the map directly, while
 * add and addAll always throw UnsupportedOperationException.
 */
package app.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySetView implements Set {
    public final ArrayMap map;
    public KeySetView(ArrayMap map) {
        this.map = map;
    }
    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }
    @Override
    public boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }
    @Override
    public void clear() {
        this.map.clear();
    }
    @Override
    public boolean contains(Object o) {
        return this.map.containsKey(o);
    }
    @Override
    public boolean containsAll(Collection c) {
        return this.map.containsAllKeys(c);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two sets are equal when sizes match and every element of the other set is a key; a
        // NullPointerException or ClassCastException from that check counts as not equal.
        if (o instanceof Set) {
            Set set = (Set)o;
            try {
                int size = this.map.size;
                return size == set.size() && this.map.containsAllKeys(set);
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Adds up the key hash codes with null counting as 0, matching the Set contract, so equal
        // sets hash alike whatever their order.
        int result = 0;
        for (int i = this.map.size - 1; i >= 0; i--) {
            Object obj = this.map.keyAt(i);
            result += obj != null ? obj.hashCode() : 0;
        }
        return result;
    }
    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }
    @Override
    public Iterator iterator() {
        // Passes 0 to ArrayMapIterator, where ValuesView passes 1.
        return new ArrayMapIterator(this.map, 0);
    }
    @Override
    public boolean remove(Object o) {
        AccountListener map = this.map;
        // indexOfKey gives a negative index for an absent key, so nothing is removed and false is
        // returned.
        int index = map.indexOfKey(o);
        if (index >= 0) {
            map.removeAt(index);
            return true;
        }
        return false;
    }
    @Override
    public boolean removeAll(Collection c) {
        return this.map.removeAllKeys(c);
    }
    @Override
    public boolean retainAll(Collection c) {
        return this.map.retainAllKeys(c);
    }
    @Override
    public int size() {
        return this.map.size;
    }
    @Override
    public Object[] toArray() {
        AccountListener map = this.map;
        int size = map.size;
        Object[] result = new Object[size];
        for (int i = 0; i < size; i++) {
            result[i] = map.keyAt(i);
        }
        return result;
    }
    @Override
    public Object[] toArray(Object[] array) {
        AccountListener map = this.map;
        int size = map.size;
        // An array that is too small is replaced by a new one of the same component type;
        // otherwise the caller's array is reused.
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; i++) {
            array[i] = map.keyAt(i);
        }
        // When the array is larger, a null right after the last key marks the end, as
        // Collection.toArray specifies.
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }
}
