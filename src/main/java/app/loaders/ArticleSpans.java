/*
 * Immutable holder pairing a PageState with two span arrays, body and extra; the references are
 * final, but array elements can still be replaced.
 */
package app.loaders;

import android.text.Spannable;

import app.ads2.PageState;

public final class ArticleSpans {
    public final Spannable[] bodySpans;
    public final Spannable[] extraSpans;
    public final PageState source;

    public ArticleSpans(PageState source, Spannable[] bodySpans,
            Spannable[] extraSpans) {
        this.source = source;
        this.bodySpans = bodySpans;
        this.extraSpans = extraSpans;
    }
}
