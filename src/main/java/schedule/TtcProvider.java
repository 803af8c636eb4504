/*
 * Supplies TTC data; NonNullMatcher's default kind only checks whether it is non-null.
 */
package schedule;

public interface TtcProvider {
    TtcData getTtc();
}
