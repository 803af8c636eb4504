/*
 * Pairs two values as one key that is equal to another only when both positions hold equal values,
 * nulls included, so it can key hash maps and sets.
 */
package util;

import java.util.Objects;

/**
 * Two values held together, such as a tag and the list it labels.
 */
public final class ContributorKey {
    public final Object first;
    public final Object second;

    public ContributorKey(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContributorKey that = (ContributorKey) o;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        // Order counts: (a, b) and (b, a) are unequal and usually hash differently.
        return Objects.hash(first, second);
    }
}
