/*
 * Adds nothing to its parent; both constructors pass zero, ignoring their argument.
 */
package app.compare;

public class DefaultComparatorImpl extends DefaultNullSafeComparator {

    public DefaultComparatorImpl() {
        super(0);
    }

    public DefaultComparatorImpl(int i) {
        super(0);
    }
}
