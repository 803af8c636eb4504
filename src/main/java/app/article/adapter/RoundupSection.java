/*
 * Immutable record tying a position to an article and an array of ad-entry variants. All three
 * fields are final, and the constructor stores the array reference exactly as passed, without
 * copying it.
 */
package app.article.adapter;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import content.articles.Article;

public final class RoundupSection {
    public final int position;
    public final Article product;
    public final AbstractAdEntry<?>[] variants;

    public RoundupSection(int position, Article product, AbstractAdEntry<?>[] variants) {
        this.position = position;
        this.product = product;
        this.variants = variants;
    }
}
