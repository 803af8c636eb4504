/*
 * An Outcome that carries a selected Article, passed to the Outcome constructor, together with an
 * untyped list of items.
 */
package app.visibility;

import com.zennezo.utils.Outcome;

import java.util.List;

import content.articles.Article;

public final class ListHolder extends Outcome {
    public final List items;

    public ListHolder(Article selected, List items) {
        super(selected);
        this.items = items;
    }

}
