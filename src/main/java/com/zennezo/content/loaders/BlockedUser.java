/*
 * Holds the set of authors a user has blocked; equality and hash code come from that set alone, so
 * two instances with equal author sets are equal.
 */
package com.zennezo.content.loaders;

import com.zennezo.content.model.community.Author;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BlockedUser {

    /**
     * Wraps Collections.emptySet, which is immutable, so addAuthor on EMPTY throws
     * UnsupportedOperationException.
     */
    public static final BlockedUser EMPTY = new BlockedUser(Collections.emptySet());

    public final Set<Author> authors;

    public BlockedUser(int size) {
        this(new HashSet<>());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockedUser that = (BlockedUser) o;
        return authors.equals(that.authors);
    }

    public BlockedUser(Set<Author> authors) {
        this.authors = authors;
    }

    public void addAuthor(Author author) {
        authors.add(author);
    }

    /**
     * Returns the held set itself, so changes made through it show in this object.
     */
    public Set<Author> getBlockedUsers() {
        return authors;
    }

    @Override
    public int hashCode() {
        return authors.hashCode();
    }
}
