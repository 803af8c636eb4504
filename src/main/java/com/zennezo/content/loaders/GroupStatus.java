/*
 * Holds the set of joined groups as keys made by appending a group's content-type name to its
 * guid, and answers whether a given group is in that set. equals and hashCode depend only on the
 * set, so two statuses with the same keys are equal.
 */
package com.zennezo.content.loaders;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Group;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GroupStatus {
    /**
     * EMPTY wraps an immutable empty set, so calling addGroup on it throws
     * UnsupportedOperationException.
     */
    public static final GroupStatus EMPTY = new GroupStatus(Collections.<String>emptySet());

    public Set<String> entries;

    public GroupStatus(int size) {
        this(new HashSet<>());
    }

    public GroupStatus(Set<String> entries) {
        this.entries = entries;
    }

    public void addGroup(String guid, String itemType) {
        entries.add(guid + itemType);
    }

    public boolean isJoined(@NonNull Group entry) {
        String id = entry.getGuid() + entry.getContentType().name();
        return entries.contains(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupStatus that = (GroupStatus) o;

        return entries.equals(that.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
