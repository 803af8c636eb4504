/*
 * Item predicate plus list selector; ScheduleMatcher's composite mode calls matches on each child
 * in order.
 */
package schedule;

import java.util.List;

public interface Matcher2 {
    boolean matches(Object arg);

    Object select(List list);
}
