/*
 * Adds separate title and body span arrays to SpannableHolder's article and span array, storing
 * both as given.
 */
package app.loaders;

import android.text.Spannable;

import content.articles.Article;

public final class SpannableBundle extends SpannableHolder {
    public final Spannable[] bodies;
    public final Spannable[] titles;

    public SpannableBundle(Article article, Spannable[] coordinatesMap, Spannable[] titles, Spannable[] bodies) {
        super(article, coordinatesMap);
        this.titles = titles;
        this.bodies = bodies;
    }
}
