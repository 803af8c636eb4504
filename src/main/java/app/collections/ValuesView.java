/*
 * A live Collection view of an ArrayMap's values: lookups and removals go through the map by
 * index, while add and addAll always throw UnsupportedOperationException.
 */
package app.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class ValuesView implements Collection {
    public final ArrayMap map;
    public ValuesView(ArrayMap arrayMap) {
        this.map = arrayMap;
    }
    @Override
    public boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }
    @Override
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }
    @Override
    public void clear() {
        this.map.clear();
    }
    @Override
    public boolean contains(Object obj) {
        return this.map.indexOfValue(obj) >= 0;
    }
    @Override
    public boolean containsAll(Collection collection) {
        for (Object obj : collection) {
            if (!contains(obj)) {
                return false;
            }
        }
        return true;
    }
    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }
    @Override
    public Iterator iterator() {
        return new ArrayMapIterator(this.map, 1);
    }
    @Override
    public boolean remove(Object obj) {
        AccountListener map = this.map;
        // Only the single entry at the index that indexOfValue returns is removed, even if other
        // entries share the value.
        int indexOfValue = map.indexOfValue(obj);
        if (indexOfValue >= 0) {
            map.removeAt(indexOfValue);
            return true;
        }
        return false;
    }
    @Override
    public boolean removeAll(Collection collection) {
        AccountListener ma = this.map;
        int size = ma.size;
        boolean changed = false;
        // After a removal, i and size both step back, so the same index is checked again and the
        // bound follows the shrunken map; for values a, b, c and a collection holding a and b,
        // index 0 is removed twice and only c remains.
        int i = 0;
        while (i < size) {
            if (collection.contains(ma.valueAt(i))) {
                ma.removeAt(i);
                i--;
                size--;
                changed = true;
            }
            i++;
        }
        return changed;
    }
    @Override
    public boolean retainAll(Collection collection) {
        AccountListener ma = this.map;
        int size = ma.size;
        boolean changed = false;
        int i = 0;
        // Mirrors removeAll with the test inverted, dropping each value the collection lacks.
        while (i < size) {
            if (!collection.contains(ma.valueAt(i))) {
                ma.removeAt(i);
                i--;
                size--;
                changed = true;
            }
            i++;
        }
        return changed;
    }
    @Override
    public int size() {
        return this.map.size;
    }
    @Override
    public Object[] toArray() {
        AccountListener ma = this.map;
        // Copies values in index order, the same order KeySetView.toArray uses for keys, so
        // positions pair up.
        Object[] array = new Object[ma.size];
        for (int i = 0; i < array.length; i++) {
            array[i] = ma.valueAt(i);
        }
        return array;
    }
    @Override
    public Object[] toArray(Object[] array) {
        AccountListener ma = this.map;
        int size = ma.size;
        // Reuses the caller's array when it is big enough, otherwise allocates one of its
        // component type; in a larger array a trailing null marks the end.
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; i++) {
            array[i] = ma.valueAt(i);
        }
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }
}
