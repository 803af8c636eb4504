/*
 * Cuts a styled text into parts, one for each block marked by a RootMarker span and one for each
 * run of text between blocks. split moves a cursor forward, asks getFirstBlockSpan for the first
 * block span at or after it, emits the gap and the block, then jumps to the block's end. Every
 * part goes through addNonEmptyPart, which trims it and drops it if blank.
 */
package com.zennezo.html;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.html.marker.RootMarker;
import com.zennezo.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public final class HtmlSplitter {

    public static Spannable[] split(@NonNull Spannable sequence) {
        List<Spannable> result = new LinkedList<>();
        int prev = 0;
        int lim = sequence.length();
        RootMarker rm;
        // Example: with length 20 and one Paragraph at 5..12, this gives parts 0..5 and 5..12, and
        // the next search starts at 12.
        while ((rm = getFirstBlockSpan(sequence, prev, lim)) != null) {
            int spanStart = sequence.getSpanStart(rm);
            int spanEnd = sequence.getSpanEnd(rm);
            if (spanStart > prev) {
                addNonEmptyPart(result, subSpannable(sequence, prev, spanStart));
            }
            addNonEmptyPart(result, subSpannable(sequence, spanStart, spanEnd));
            prev = spanEnd;
        }
        // Text after the last block is added only when at least one character remains.
        if (prev > 0 && prev < lim) {
            addNonEmptyPart(result, subSpannable(sequence, prev, lim));
        }
        // The cursor never moved, as when no block span was found, so the whole text becomes the
        // only part, or there are no parts if it trims to blank.
        if (prev == 0) {
            addNonEmptyPart(result, subSpannable(sequence, 0, lim));
        }
        return result.toArray(new Spannable[result.size()]);
    }

    /**
     * The cast holds only when the sequence's subSequence returns a Spannable, as
     * SpannableStringBuilder and SpannableString do.
     */
    public static Spannable subSpannable(@NonNull Spannable sequence, int prev, int end) {
        return (Spannable) sequence.subSequence(prev, end);
    }

    /**
     * RootMarker spans are read before the trim. A blank part is kept only as a one-space
     * placeholder carrying the first of them that is an image or has a non-empty anchor id.
     */
    public static void addNonEmptyPart(List<Spannable> result, Spannable part) {
        SpannableStringBuilder trimmedResult = SpannableStringBuilder.valueOf(part);
        RootMarker[] rootMarkers = trimmedResult.getSpans(0, trimmedResult.length(), RootMarker.class);
        StringUtils.trim(trimmedResult);
        if (TextUtils.isEmpty(trimmedResult)) {
            for (RootMarker mark : rootMarkers) {
                if ((mark.type() == RootMarker.Type.IMAGE) || !TextUtils.isEmpty(mark.getAnchorId())) {
                    // Keep an empty image or anchored block as a one-space placeholder
                    Spannable placeholder = new SpannableStringBuilder(" ");
                    placeholder.setSpan(mark, 0, placeholder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.add(placeholder);
                    break;
                }
            }
        } else {
            result.add(trimmedResult);
        }
    }

    @Nullable
    public static RootMarker getFirstBlockSpan(@NonNull Spanned spanned, int start, int end) {
        return getFirstSpan(spanned, RootMarker.class, start, end);
    }

    @Nullable
    public static <T> T getFirstSpan(@NonNull Spanned spanned, @NonNull Class<T> clazz,
                                     int start, int end) {
        T[] spans = getSpansRange(spanned, clazz, start, end);
        return spans != null && spans.length > 0 ? spans[0] : null;
    }

    /**
     * Steps from one boundary to the next where a clazz span starts or ends, and returns the spans
     * of the first step that has any. Example: a span at 4..9 in range 0..20 gives steps 0..4
     * (none), then 4..9, which returns it. Returns null when nothing is found or start >= end.
     */
    @Nullable
    public static <T> T[] getSpansRange(@NonNull Spanned spanned, @Nullable Class<T> clazz,
                                        int start, int end) {
        int spanStart = start;
        while (spanStart < end) {
            int spanEnd = spanned.nextSpanTransition(spanStart, end, clazz);
            T[] spans = spanned.getSpans(spanStart, spanEnd, clazz);
            if (spans.length > 0) {
                return spans;
            }
            spanStart = spanEnd;
        }
        return null;
    }
}
