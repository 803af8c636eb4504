/*
 * Wraps a HashSet of authors so that equals and hashCode follow the set's contents. Two wrappers
 * holding equal sets compare equal even when they are different objects.
 */
package app.loaders2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AuthorSet {

    public final HashSet authors;

    static {
        Set set = Collections.EMPTY_SET;
    }

    @SuppressWarnings("WeakerAccess")
    public AuthorSet(HashSet authors) {
        this.authors = authors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthorSet c_ = (AuthorSet) o;

        return authors.equals(c_.authors);
    }

    @Override
    public int hashCode() {
        return authors.hashCode();
    }
}
