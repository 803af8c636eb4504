package com.zennezo.net.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import app.community.ArrayMatcher;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * An ArrayMatcher for records that its predicates and comparator read in another (stored) form:
 * matchItems hands them over in that form and the results come back as the records that were
 * given. As in ArrayMatcher, the first array is the stored side and the second the update, a pair
 * is (item of the second array, item of the first), and a result list is null when empty.
 */
public abstract class ItemMatcher<T> extends ArrayMatcher {

    /**
     * The records of the last matchItems, by the stored form handed to match.
     */
    public final IdentityHashMap<Object, T> items = new IdentityHashMap<>();

    /**
     * The record in the form this matcher's predicates and comparator read.
     */
    @NonNull
    public abstract Object toMatched(@NonNull T item);

    public final void matchItems(@NonNull T[] items1, @NonNull T[] items2) {
        items.clear();
        match(toMatchedAll(items1), toMatchedAll(items2));
    }

    @NonNull
    public final Object[] toMatchedAll(@NonNull T[] records) {
        Object[] result = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            result[i] = toMatched(records[i]);
            items.put(result[i], records[i]);
        }
        return result;
    }

    /**
     * Items of the update that match no stored item.
     */
    @Nullable
    public final List<T> getInserted() {
        return records(unmatchedRight);
    }

    /**
     * Stored items that match no item of the update.
     */
    @Nullable
    public final List<T> getRemoved() {
        return records(unmatchedLeft);
    }

    /**
     * Loose matches: (updated item, stored item).
     */
    @Nullable
    public final List<Pair<T, T>> getChanged() {
        return pairs(looseMatches);
    }

    /**
     * Exact matches: (updated item, stored item).
     */
    @Nullable
    public final List<Pair<T, T>> getNotChanged() {
        return pairs(strictMatches);
    }

    @Nullable
    public final List<T> records(@Nullable List<?> matched) {
        if (matched == null) {
            return null;
        }
        List<T> result = new ArrayList<>(matched.size());
        for (Object item : matched) {
            result.add(items.get(item));
        }
        return result;
    }

    @Nullable
    public final List<Pair<T, T>> pairs(@Nullable List<?> matched) {
        if (matched == null) {
            return null;
        }
        List<Pair<T, T>> result = new ArrayList<>(matched.size());
        for (Object item : matched) {
            android.util.Pair<?, ?> pair = (android.util.Pair<?, ?>) item;
            result.add(new Pair<>(items.get(pair.first), items.get(pair.second)));
        }
        return result;
    }
}
