package app.compare;

public class NullSafeComparator {

    public NullSafeComparator() {
    }

    /**
     * Compares two values taking into account nulls; null orders before any non-null value.
     * @param firstComparator first value, may be null
     * @param secondComparator second value, may be null
     * @return a negative number, zero or a positive number as the first value is less than, equal to or greater than the second
     */
    public static int compareNullSafe(Comparable firstComparator, Comparable secondComparator) {
        // Also covers one instance passed twice, without calling compareTo.
        if (firstComparator == secondComparator) {
            // both are the same, both are null
            // or have same reference (i.e. equal)
            return 0;
        }
        if (firstComparator == null) {
            // only firstComparator is null
            return -1;
        }
        if (secondComparator == null) {
            // only secondComparator is null
            return 1;
        }

        // Both are non-null and non-identical.
        return firstComparator.compareTo(secondComparator);
    }

    /**
     * The argument is ignored.
     */
    public NullSafeComparator(int i) {
    }

}
