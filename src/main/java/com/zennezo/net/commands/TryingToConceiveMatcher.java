/*
 * Matches a single stored trying-to-conceive record against a single updated one by wrapping each
 * in an array for ItemMatcher, with one shared filter and a shared comparator.
 */
package com.zennezo.net.commands;

import app.forms.SwitchComparator;

import app.community.ArrayMatcher;
import com.zennezo.content.model.TryingToConceive;
import app.community.MatcherAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ads2.ConceptionAttempt;

public final class TryingToConceiveMatcher extends ItemMatcher<TryingToConceive> {
    public static final ConceptionAttempt[] EMPTY_FILTERS = new ConceptionAttempt[0];
    /**
     * Immutable and shared by all instances; getPredicates returns it unchanged.
     */
    public static final List filters = Collections.singletonList(new MatcherAdapter(2));

    public static final SwitchComparator COMPARATOR = new SwitchComparator(10);

    @Override
    public final List getPredicates() {
        return filters;
    }

    @Override
    public final Comparator getComparator() {
        return COMPARATOR;
    }

    /**
     * Matches the stored record against the updated one; a null record is none (see ItemMatcher).
     */
    public static TryingToConceiveMatcher getInstance(TryingToConceive stored, TryingToConceive updated) {
        TryingToConceiveMatcher matcher = new TryingToConceiveMatcher();
        // A null side becomes an empty array rather than a null element: for example, a null
        // stored record and a present updated one give matchItems [] and [updated].
        matcher.matchItems(
                stored != null ? new TryingToConceive[]{stored} : new TryingToConceive[0],
                updated != null ? new TryingToConceive[]{updated} : new TryingToConceive[0]);
        return matcher;
    }

    @Override
    public Object toMatched(TryingToConceive item) {
        return StoredRecords.toStored(item);
    }
}
