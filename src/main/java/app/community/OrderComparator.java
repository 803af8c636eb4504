/*
 * Sorts ArticleImage values by ascending order; any other type fails the cast.
 */
package app.community;

import content.articles.ArticleImage;

import java.util.Comparator;

public final class OrderComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        ArticleImage a = (ArticleImage)o1;
        ArticleImage b = (ArticleImage)o2;
        return Integer.compare(a.order, b.order);
    }
}
