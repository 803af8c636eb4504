package listing;

/**
 * Where a row stands in its group, as flags for its background (the rounded top and bottom of a
 * settings card): {@link #FIRST} for the group's first row, {@link #LAST} for its last. A lone row
 * has both, a middle row neither; the same rule as BackgroundType.fromPosition of the older lists.
 */
public final class ListPositions {
    public static final int FIRST = 1;
    public static final int LAST = 2;

    private ListPositions() {
    }

    /**
     * The flags of the row at index within a group of count rows: 3 rows give FIRST, 0 and LAST;
     * 1 row gives FIRST | LAST.
     */
    public static int markerFlagsAt(int count, int index) {
        int flags = 0;
        if (index == 0) {
            flags |= FIRST;
        }
        if (index == count - 1) {
            flags |= LAST;
        }
        return flags;
    }
}
