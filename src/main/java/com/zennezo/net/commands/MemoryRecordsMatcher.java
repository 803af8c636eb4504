package com.zennezo.net.commands;

import app.forms.SwitchComparator;

import app.community.ArrayMatcher;
import app.community.MatcherAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MemoryRecordsMatcher extends ArrayMatcher {
    /**
     * Immutable and shared, and getPredicates returns this same instance, so callers cannot modify
     * it.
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
}
