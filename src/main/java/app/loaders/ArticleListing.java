/*
 * An Outcome whose value is a list of videos, carrying the article, its title and a list of links
 * alongside it.
 */
package app.loaders;

import androidx.annotation.NonNull;

import content.articles.Article;

import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.LinkedList;

public final class ArticleListing extends Outcome {
    public final LinkedList links;
    public final Article article;
    public final String title;

    /**
     * videos becomes the Outcome's value; title must not be null.
     */
    public ArticleListing(Article article, @NonNull String title, ArrayList videos, LinkedList links) {
        super(videos);
        this.article = article;
        this.title = title;
        this.links = links;
    }
}
