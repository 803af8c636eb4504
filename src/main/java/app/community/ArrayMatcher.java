/*
 * Pairs the items of two arrays by a list of predicates and sorts the outcome into strict matches,
 * loose matches and leftovers on each side. Subclasses supply the predicates and a comparator.
 * match sorts copies of both arrays with that comparator, then tries the predicates in order, so
 * earlier rules claim items first. Results are left in public fields, and each list stays null
 * when it would be empty.
 */
package app.community;

import android.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class ArrayMatcher {
    public ArrayList leftItems;
    public ArrayList rightItems;
    public LinkedList unmatchedRight;
    public LinkedList unmatchedLeft;
    public LinkedList looseMatches;
    public LinkedList strictMatches;

    /**
     * Gets the matching rules, applied in the returned order.
     */
    public abstract List getPredicates();

    public abstract Comparator getComparator();

    public final void match(Object[] items1, Object[] items2) {
        this.rightItems = null;
        this.leftItems = null;
        this.unmatchedLeft = null;
        this.unmatchedRight = null;
        this.strictMatches = null;
        this.looseMatches = null;

        this.leftItems = new ArrayList(items1.length);
        Collections.addAll(this.leftItems, items1);
        Comparator c = getComparator();
        Collections.sort(this.leftItems, c);
        this.rightItems = new ArrayList(items2.length);
        Collections.addAll(this.rightItems, items2);
        Collections.sort(this.rightItems, c);
        // Each left item, scanned from the end, takes the first right item from the end that the
        // predicate accepts, and matchesExactly picks the strict or loose list. Each pair holds
        // (right, left).
        for (MatchPredicate mp : (List<MatchPredicate>) getPredicates()) {
            for (int i = leftItems.size() - 1; i >= 0; --i) {
                Object obj1 = leftItems.get(i);
                for (int l = rightItems.size() - 1; l >= 0; --l) {
                    Object obj = rightItems.get(l);
                    if (!mp.matches(obj1, obj)) {
                        continue;
                    }
                    if (mp.matchesExactly(obj1, obj)) {
                        if (this.strictMatches == null) {
                            this.strictMatches = new LinkedList();
                        }
                        this.strictMatches.add(new Pair(obj, obj1));
                    } else {
                        if (this.looseMatches == null) {
                            this.looseMatches = new LinkedList();
                        }
                        this.looseMatches.add(new Pair(obj, obj1));
                    }
                    // Removing by index is sound because both loops walk downward, so indexes
                    // still to visit do not shift. break is needed because index l no longer
                    // exists.
                    this.leftItems.remove(i);
                    this.rightItems.remove(l);
                    break;
                }
            }
        }
        for (Object right : this.rightItems) {
            if (this.unmatchedRight == null) {
                this.unmatchedRight = new LinkedList();
            }
            this.unmatchedRight.add(right);
        }
        for (Object left : this.leftItems) {
            if (this.unmatchedLeft == null) {
                this.unmatchedLeft = new LinkedList();
            }
            this.unmatchedLeft.add(left);
        }
    }
}
