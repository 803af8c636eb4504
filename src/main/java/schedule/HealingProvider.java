/*
 * Supplies the healing rule; NonNullMatcher kind 0 only checks whether it is non-null.
 */
package schedule;

public interface HealingProvider {
    HealingRule getHealing();
}
