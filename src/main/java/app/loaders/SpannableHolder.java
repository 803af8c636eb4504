/*
 * Holds an article with its parsed span array, plus a mutable dirty flag and a TreeMap cache that
 * starts empty for each instance.
 */
package app.loaders;

import android.text.Spannable;

import content.articles.Article;

import java.util.TreeMap;

public class SpannableHolder {
    public final Article article;
    public boolean dirty;
    public final Spannable[] spannables;
    public final TreeMap cache = new TreeMap();

    public SpannableHolder(Article article, Spannable[] coordinatesMap) {
        this.article = article;
        this.spannables = coordinatesMap;
    }
}
