/*
 * Pairs a fetched article with one Spannable card per article group, in group order, as built by
 * SublandingLoader.
 */
package app.loaders;

import android.text.Spannable;

import content.articles.Article;

public final class SublandingResult {
    public final Article article;
    public final Spannable[] spans;

    public SublandingResult(Article article, Spannable[] spans) {
        this.article = article;
        this.spans = spans;
    }
}
