/*
 * Keeps only those characters of an edit for which the field's resulting text parses, through the
 * given parser, to a value between min and max inclusive under the given comparator. Each prefix
 * of the inserted text is spliced into the current text and tested. The first failing character
 * triggers a copy from which failing characters are removed, and null is returned when all pass.
 * The getInstance overloads pair each bound type with its parser and compare method.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Comparator;

public class RangeFilter<T extends Number> implements InputFilter {
    public interface NumberParser<T extends Number> {
        T parse(String s);
    }

    public static final NumberParser<Integer> integerParser = Integer::parseInt;
    public static final NumberParser<Long> longParser = Long::parseLong;
    public static final NumberParser<Double> doubleParser = Double::parseDouble;

    public final T min;
    public final T max;
    public final NumberParser<T> parser;
    public final Comparator<T> comparator;

    public RangeFilter(T min, T max, NumberParser<T> parser, Comparator<T> comparator) {
        this.min = min;
        this.max = max;
        this.parser = parser;
        this.comparator = comparator;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder builder = null;
        int cnt = 0;
        for (int i = start; i < end; i++) {
            // The test always uses the source prefix through i, including characters already
            // removed from builder. Example with the range 1..100 and an empty field: pasting
            // "150" keeps "1" and "15", then "150" exceeds 100, so "0" is dropped, leaving "15".
            if (isInRange(source, start, i + 1, dest, dstart, dend)) {
                cnt++;
            } else {
                if (builder == null) {
                    builder = new SpannableStringBuilder(source, start, end);
                    cnt = i - start;
                }
                builder.delete(cnt, cnt + 1);
            }
        }
        return builder;
    }

    public final boolean isInRange(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean isInRange = false;
        try {
            String s = dest.subSequence(0, dstart).toString() +
                    source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length());
            T value = parser.parse(s);
            isInRange = comparator.compare(value, min) >= 0 && comparator.compare(value, max) <= 0;
        } catch (NumberFormatException nfe) { }
        return isInRange;
    }


    public static RangeFilter<?> getInstance(int min, int max) {
        return new RangeFilter<>(min, max, integerParser, Integer::compare);
    }

    public static RangeFilter<?> getInstance(long min, long max) {
        return new RangeFilter<>(min, max, longParser, Long::compare);
    }

    public static RangeFilter<?> getInstance(double min, double max) {
        return new RangeFilter<>(min, max, doubleParser, Double::compare);
    }
}
