/*
 * Wraps a set of string ids as a value whose equality and hash code depend only on the set's
 * contents. containsItem tests an author's role value against that set.
 */
package app.loaders2;

import app.feed.model.Author;

import java.util.Collections;
import java.util.Set;

public final class IdSetFilter {
    /**
     * Shared filter with an immutable empty set, so containsItem is false for every author.
     */
    public static final IdSetFilter EMPTY = new IdSetFilter(Collections.<String>emptySet());

    public final Set<String> ids;

    public IdSetFilter(Set<String> ids) {
        this.ids = ids;
    }

    public boolean containsItem(Author author) {
        return ids.contains(author.role);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdSetFilter that = (IdSetFilter) o;

        return ids.equals(that.ids);
    }

    @Override
    public int hashCode() {
        return ids.hashCode();
    }
}
