/*
 * Mutable holder for an article's name, url, kind and a tag list that starts empty.
 */
package app.article;

import java.util.ArrayList;

public final class ArticleMetadata {
    public final ArrayList tags;
    public String name;
    public String url;
    public String kind;

    public ArticleMetadata() {
        tags = new ArrayList();
    }
}
