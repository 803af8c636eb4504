/*
 * Supplies ItemMatcher with one shared filter, a shared comparator and a conversion of each memory
 * record to its stored form.
 */
package com.zennezo.net.commands;

import app.forms.SwitchComparator;

import app.community.ArrayMatcher;
import com.zennezo.content.model.MemoryRecord;
import app.community.MatcherAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MemoryRecordsMatcher extends ItemMatcher<MemoryRecord> {
    /**
     * Immutable one-element list, shared by every instance and returned as is by getPredicates.
     */
    public static final List filters = Collections.singletonList(new MatcherAdapter(1));

    public static final SwitchComparator COMPARATOR = new SwitchComparator(7);

    @Override
    public final List getPredicates() {
        return filters;
    }

    @Override
    public final Comparator getComparator() {
        return COMPARATOR;
    }

    /**
     * Matches the stored memory records against the updated ones (see ItemMatcher).
     */
    public static MemoryRecordsMatcher getInstance(MemoryRecord[] stored, MemoryRecord[] updated) {
        MemoryRecordsMatcher matcher = new MemoryRecordsMatcher();
        // Matching runs before return, so the matcher comes back already matched.
        matcher.matchItems(stored, updated);
        return matcher;
    }

    @Override
    public Object toMatched(MemoryRecord item) {
        return StoredRecords.toStored(item);
    }
}
