package com.zennezo.utils.entryfilter;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Filter<T> {

    /**
     * Ordered list of rules. Entries are checked against them in the order they were added.
     */
    public final List<Rule<T>> rules;

    public Filter() {
        this.rules = new LinkedList<>();
    }

    /**
     * Stops at the first failing rule. With no rules, every entry is valid.
     */
    public boolean isValid(@NonNull T entry) {
        for (Rule<T> rule : rules) {
            if (!rule.isValid(entry)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each failing rule is reported to the listener with its explainError text, unless
     * stopAtFirstFail stops after the first. Example: with two failing rules and stopAtFirstFail
     * false, the listener is called twice and the result is false.
     */
    public boolean isValid(@NonNull T o, boolean stopAtFirstFail, @NonNull OnErrorListener<T> listener) {
        boolean isValid = true;
        //noinspection ForLoopReplaceableByForEach
        for (Iterator<Rule<T>> iterator = rules.iterator(); iterator.hasNext(); ) {
            Rule<T> rule = iterator.next();
            if (!rule.isValid(o)) {
                listener.onError(o, rule.explainError(o));
                isValid = false;
                if (stopAtFirstFail) {
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Returns a new, empty filter on each call.
     */
    public static <T> Filter<T> getInstance() {
        return new Filter<>();
    }

    public void add (Rule<T> rule) {
        rules.add(rule);
    }

    public interface OnErrorListener<T> {

        void onError(T o, String message);
    }
}
