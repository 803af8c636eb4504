/*
 * Supplies parenting data; NonNullMatcher kind 1 only checks whether it is non-null.
 */
package schedule;

public interface ParentingProvider {
    ParentingData getParenting();
}
