// Stand-in for the support library's SparseArrayCompat under its renamed package and name
// (android.support.v4.util as "f", the class as "k"): the real androidx SparseArrayCompat.
package android.support.v4.f;

import androidx.collection.SparseArrayCompat;

public class k<E> extends SparseArrayCompat<E> {
    public k(int initialCapacity) {
        super(initialCapacity);
    }

    /** The value at key, or valueIfKeyNotFound. */
    public E a(int key, E valueIfKeyNotFound) {
        return get(key, valueIfKeyNotFound);
    }

    /** Puts value at key. */
    public void c(int key, E value) {
        put(key, value);
    }
}
