package com.zennezo.utils.validation.rules;

import android.text.TextUtils;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Passes when the trimmed value is found in expected by binary search.
 */
public class ListMatchRule extends Rule {

    public final Comparator<String> comparator;
    /**
     * Must stay sorted in the comparator's order, or natural order when the comparator is null. An
     * unsorted list gives unreliable results.
     */
    public List<String> expected;

    public ListMatchRule(int errorTextRes, List<String> expected, Comparator<String> comparator) {
        super(errorTextRes);
        this.expected = expected;
        this.comparator = comparator;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // The value is trimmed before lookup, so list entries must not carry surrounding spaces.
        String targetValue = targetField.getFieldValue().toString().trim();
        if (TextUtils.isEmpty(targetValue) && isEmptyAcceptable()) {
            return true;
        }
        // If the returned value is greater than or equal to zero,
        // then the specified object is equal to one of the elements in the list.
        return (this.comparator != null ? Collections.binarySearch(expected, targetValue, comparator) >= 0 : Collections.binarySearch(expected, targetValue) >= 0);
    }

    @Override
    public boolean isEmptyAcceptable() {
        return true;
    }

    /**
     * The new list must meet the same sort order as expected.
     */
    public void setExpected(List<String> expected) {
        this.expected = expected;
    }
}
