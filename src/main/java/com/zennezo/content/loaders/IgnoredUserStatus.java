/*
 * Keeps the set of author GUIDs that a loader found to be ignored, and answers whether an Author
 * is in it by looking up that author's GUID. Equality and the hash code come only from the set, so
 * two statuses holding the same GUIDs compare equal.
 */
package com.zennezo.content.loaders;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Author;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IgnoredUserStatus {

    /**
     * Shared instance backed by an immutable empty set, for the state before any rows have loaded.
     */
    public static final IgnoredUserStatus EMPTY = new IgnoredUserStatus(Collections.emptySet());

    public final Set<String> guids;

    public IgnoredUserStatus(int initialCapacity) {
        this(new HashSet<>());
    }

    public IgnoredUserStatus(Set<String> guids) {
        this.guids = guids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        IgnoredUserStatus that = (IgnoredUserStatus) o;

        return guids.equals(that.guids);
    }

    public boolean isIgnored(@NonNull Author author) {
        String guid = author.getGuid();
        return guids.contains(guid);
    }

    public void addGuid(String guid) {
        guids.add(guid);
    }

    @Override
    public int hashCode() {
        return guids.hashCode();
    }
}
