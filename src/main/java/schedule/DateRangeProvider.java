/*
 * Supplies a schedule window's bounds; ScheduledModule uses Long.MIN_VALUE for an unset bound.
 */
package schedule;

public interface DateRangeProvider {
    long getEndDate();

    long getStartDate();
}
