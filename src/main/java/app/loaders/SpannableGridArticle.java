/*
 * SpannableHolder adding one span array per slide, index-aligned with the article's images, as
 * built by NativeArticleLoader for slide articles.
 */
package app.loaders;

import android.text.Spannable;

import content.articles.Article;

public final class SpannableGridArticle extends SpannableHolder {

    public final Spannable[][] sectionSpans;

    public SpannableGridArticle(Article a, Spannable[] bodySpans, Spannable[][] sectionSpans) {
        super(a, bodySpans);
        this.sectionSpans = sectionSpans;
    }
}
