/*
 * Snapshots each URLSpan in a SpannableStringBuilder with its start, end and flags, plus a
 * caller-given inline flag, into plain records whose positions stay fixed if the builder later
 * changes.
 */
package com.zennezo.utils;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

public final class UrlSpanInfo {

    public Object span;
    public int spanStart;
    public int spanEnd;
    public int spanFlags;
    public boolean inline;

    public static UrlSpanInfo[] extractUrlSpans(SpannableStringBuilder ssb, int end, boolean inline) {
        // Only URLSpan instances touching the range from 0 to end are collected; an empty match
        // yields an empty array.
        Object[] spans = ssb.getSpans(0, end, URLSpan.class);
        int spanCount = spans.length;
        UrlSpanInfo[] result = new UrlSpanInfo[spanCount];
        for (int i = 0; i < spanCount; i++) {
            UrlSpanInfo info = new UrlSpanInfo();
            Object span = spans[i];
            info.span = span;
            info.spanStart = ssb.getSpanStart(span);
            info.spanEnd = ssb.getSpanEnd(span);
            info.spanFlags = ssb.getSpanFlags(span);
            info.inline = inline;
            result[i] = info;
        }
        return result;
    }
}
