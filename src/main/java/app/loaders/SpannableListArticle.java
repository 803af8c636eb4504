/*
 * SpannableHolder adding one formatted span per article group, index-aligned with the groups, as
 * built by NativeArticleLoader's list branch.
 */
package app.loaders;

import android.text.Spannable;

import content.articles.Article;

public final class SpannableListArticle extends SpannableHolder {

    public final Spannable[] sectionSpans;

    public SpannableListArticle(Article a, Spannable[] bodySpans, Spannable[] sectionSpans) {
        super(a, bodySpans);
        this.sectionSpans = sectionSpans;
    }
}
