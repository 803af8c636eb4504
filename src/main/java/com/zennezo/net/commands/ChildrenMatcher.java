/*
 * Supplies ItemMatcher with two entry predicates, a shared comparator and a conversion of each
 * child to its stored form.
 */
package com.zennezo.net.commands;

import app.forms.SwitchComparator;

import app.community.ArrayMatcher;
import com.zennezo.content.model.Child;
import app.community.EntryMatcher;
import app.community.MatchPredicate;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class ChildrenMatcher extends ItemMatcher<Child> {
    public static final SwitchComparator COMPARATOR = new SwitchComparator(5);

    @Override
    public final List getPredicates() {
        // A new list on each call; EntryMatcher(1) comes before EntryMatcher(0).
        return Arrays.asList(new MatchPredicate[]{
                new EntryMatcher(1),
                new EntryMatcher(0)
        });
    }

    @Override
    public final Comparator getComparator() {
        return COMPARATOR;
    }

    /**
     * Matches the stored children against the updated ones (see ItemMatcher).
     */
    public static ChildrenMatcher getInstance(Child[] stored, Child[] updated) {
        ChildrenMatcher matcher = new ChildrenMatcher();
        // Matching runs before the matcher is returned, so callers need not call matchItems again.
        matcher.matchItems(stored, updated);
        return matcher;
    }

    @Override
    public Object toMatched(Child item) {
        return StoredRecords.toStored(item);
    }
}
