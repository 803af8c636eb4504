/*
 * Both constructors call the parent's empty int constructor with zero, ignoring their argument.
 */
package app.compare;

public class DefaultNullSafeComparator extends NullSafeComparator {

    public DefaultNullSafeComparator() {
        super(0);
    }

    public DefaultNullSafeComparator(int i) {
        super(0);
    }
}
