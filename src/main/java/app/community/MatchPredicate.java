/*
 * Pairing rule for ArrayMatcher: matches accepts a pair, and matchesExactly grades it strict.
 */
package app.community;

public interface MatchPredicate {
    boolean matches(Object a, Object b);
    boolean matchesExactly(Object a, Object b);
}
