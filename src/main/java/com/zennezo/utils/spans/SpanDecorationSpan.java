/*
 * Records, while each line is measured, that line's text range, its summed leading margin and the
 * parts of spans of a chosen class that fall on it; when backgrounds are drawn, turns those parts
 * into pixel rectangles and passes each one to the subclass's onDrawBackground. chooseHeight
 * clears everything when a line starts at offset zero and otherwise advances lineIndex by one, so
 * its stored data lines up with drawBackground's lnum only if lines are measured once each, in
 * order, before drawing. The two measure methods and onGetSpans can be overridden to change how
 * widths and spans are found.
 */
package com.zennezo.utils.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.LineHeightSpan;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

public abstract class SpanDecorationSpan<T> implements LineHeightSpan, LineBackgroundSpan {

    public final Class<T> spanClass;
    /**
     * Keyed by line index; each value is a flat array of start/end pairs, two ints per span,
     * already clipped to that line.
     */
    public final SparseArrayCompat<int[]> spanRanges = new SparseArrayCompat<>();
    public final SparseArrayCompat<int[]> mLineRanges = new SparseArrayCompat<>();
    /**
     * Keyed by line index; a line with no entry reads as 0 in drawBackground.
     */
    public final SparseIntArray leadingMargins = new SparseIntArray();
    /**
     * Shared zero-length array stored for lines with no spans and used as the lookup default, so
     * empty lines allocate nothing.
     */
    public static final int[] EMPTY_RANGES = new int[0];
    public int lineIndex;

    public SpanDecorationSpan(@NonNull Class<T> cls) {
        super();
        spanClass = cls;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        // Offset zero marks the first line, so state from an earlier layout is dropped here; any
        // other start is taken to be the next line.
        if (start == 0) {
            lineIndex = 0;
            spanRanges.clear();
            mLineRanges.clear();
        } else {
            lineIndex++;
        }
        // In case of LeadingMarginSpan - we have to support them, since our ranges are making the whole line available (from start to end not from margin to the end)
        Spanned spanned = (Spanned) text;
        boolean firstLine = lineIndex == 0;
        // Margins of every LeadingMarginSpan on the line are added, with firstLine choosing the
        // first-line margin: spans giving 20 and 16 make 36.
        LeadingMarginSpan[] marginSpans = spanned.getSpans(start, end, LeadingMarginSpan.class);
        int leadingMargin = 0;
        for (LeadingMarginSpan mSpan : marginSpans) {
            leadingMargin += mSpan.getLeadingMargin(firstLine);
        }
        leadingMargins.put(lineIndex, leadingMargin);
        mLineRanges.put(lineIndex, new int[]{start, end});
        @NonNull final T[] spans = onGetSpans(spanned, start, end, spanClass);
        final int spanCount = spans.length;
        final int[] rangeArray;
        if (spanCount > 0) {
            rangeArray = new int[spanCount * 2];
        } else {
            rangeArray = EMPTY_RANGES;
        }
        spanRanges.put(lineIndex, rangeArray);
        int i = 0;
        // Each range is clipped to the line: for a line covering 10..30 and a span covering 5..18,
        // the stored pair is 10, 18.
        for (int j = 0; i < spanCount; ++i, j += 2) {
            T span = spans[i];
            rangeArray[j] = Math.max(start, spanned.getSpanStart(span));
            rangeArray[j + 1] = Math.min(end, spanned.getSpanEnd(span));
        }
    }

    @NonNull
    public T[] onGetSpans(Spanned spanned, int start, int end, Class<T> spanClass) {
        return spanned.getSpans(start, end, spanClass);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text,
            int start, int end, int lnum) {
        int[] ranges = spanRanges.get(lnum, EMPTY_RANGES);
        final int rangeCount = ranges.length;
        if (rangeCount > 0) {
            float baseLeft = left + leadingMargins.get(lnum);
            for (int i = 0; i < rangeCount; i += 2) {
                final int spanStart = ranges[i];
                final int spanEnd = ranges[i + 1];
                // The left edge is the margin plus the width of the text from the line start up to
                // the span: margin 36 and 50 px of preceding text give a left edge of left + 86.
                final float spanLeft = baseLeft
                        + (spanStart > start ? measureTextBefore(c, p, text, start, spanStart) : 0f);
                final float spanRight = spanLeft + measureTextDecorated(c, p, text, spanStart, spanEnd);
                onDrawBackground(c, p,
                        (int) spanLeft, top, (int) spanRight, bottom, baseline,
                        text, spanStart, spanEnd, lnum);
            }
        }
    }

    public float measureTextBefore(Canvas c, Paint p, CharSequence text, int start, int spanStart) {
        return p.measureText(text, start, spanStart);
    }

    public float measureTextDecorated(Canvas c, Paint p, CharSequence text, int spanStart, int spanEnd) {
        return p.measureText(text, spanStart, spanEnd);
    }

    /**
     * Receives the span's pixel box on this line, already shifted by the leading margin; the
     * coordinates are truncated to int.
     */
    public abstract void onDrawBackground(Canvas c, Paint p,
            int left, int top, int right, int bottom, int baseline,
            CharSequence text, int spanStart, int spanEnd,
            int lnum);
}
