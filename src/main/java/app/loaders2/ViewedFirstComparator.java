package app.loaders2;

import android.util.LongSparseArray;

import java.util.Comparator;
import java.util.HashSet;

/**
 * Orders survey ids: ids in the viewed set first, then by last viewed date.
 */
public final class ViewedFirstComparator implements Comparator {
    public final HashSet viewedIds;
    public final LongSparseArray<Long> lastViewedDates;

    public ViewedFirstComparator(
            HashSet viewedIds,
            LongSparseArray<Long> lastViewedDates) {
        this.viewedIds = viewedIds;
        this.lastViewedDates = lastViewedDates;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        HashSet viewedIds = this.viewedIds;
        // Elements must be Long. Any other type throws ClassCastException.
        Long lid = (Long) lhs;
        Long rid = (Long) rhs;
        boolean leftViewed = viewedIds.contains(lid);
        boolean rightViewed = viewedIds.contains(rid);
        // Show viewed surveys first.
        if (leftViewed != rightViewed) {
            return leftViewed ? -1 : 1;
        }
        LongSparseArray<Long> lastViewedDates = this.lastViewedDates;
        // Long.MIN_VALUE marks an id with no date. Within the same viewed group, undated ids come
        // first, then dated ones from oldest to newest. For example, dates 5 and 9 order 5 before
        // 9.
        long leftLastViewedDate = lastViewedDates.get(lid, Long.MIN_VALUE);
        long rightLastViewedDate = lastViewedDates.get(rid, Long.MIN_VALUE);
        // Make equal if both have the same last viewed date
        if (leftLastViewedDate == rightLastViewedDate) {
            return 0;
        }
        // Make greater if left is viewed before and right is not, or left is viewed later
        else if (leftLastViewedDate != Long.MIN_VALUE &&
                (rightLastViewedDate == Long.MIN_VALUE ||
                        leftLastViewedDate >= rightLastViewedDate)) {
            return 1;
        }
        // Make less otherwise
        return -1;
    }
}
