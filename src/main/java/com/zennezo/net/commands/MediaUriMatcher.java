/*
 * Configures an ArrayMatcher with one shared URI filter predicate and a comparator.
 */
package com.zennezo.net.commands;

import app.forms.SwitchComparator;

import app.community.ArrayMatcher;
import app.community.MatcherAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaUriMatcher extends ArrayMatcher {

    public static final MatcherAdapter uriFilter = new MatcherAdapter(0);

    @Override
    public final List getPredicates() {
        return Collections.singletonList(uriFilter);
    }

    @Override
    public final Comparator getComparator() {
        // Unlike the static comparators of the sibling matchers, a new comparator is built on each
        // call.
        return new SwitchComparator(6);
    }
}
