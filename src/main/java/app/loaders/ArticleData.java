/*
 * Pairs an article with a list of items. MultiModeLoader fills it with a video article and that
 * article's videos.
 */
package app.loaders;

import content.articles.Article;

import java.util.ArrayList;

public final class ArticleData {
    public final Article article;
    public final ArrayList sections;

    public ArticleData(ArrayList arrayList, Article article) {
        this.article = article;
        this.sections = arrayList;
    }
}
