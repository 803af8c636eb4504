/*
 * Abstract base for scroll-reach events that fixes each interface method except setup and getId,
 * which subclasses supply. Each switch here returns the same value for every kind, so kind has no
 * effect: priority is always 1000, the event is always enabled, type is always 5 and support
 * depends only on article. Group id and toString are built from the article title and the
 * subclass's id.
 */
package app.tracking4;

import content.articles.Article;

public abstract class ScrollReachEvent implements ModuleFeature {
    public final int kind;
    public final Article article;

    public ScrollReachEvent(int id, Article article) {
        kind = id;
        this.article = article;
    }

    @Override
    public final long getPriority() {
        switch (kind) {
            default: {
                return 1000L;
            }
            case 0: {
                return 1000L;
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        switch (kind) {
            default: {
                return true;
            }
            case 0: {
                return true;
            }
        }
    }

    @Override
    public final boolean isSupported() {
        switch (kind) {
            default: {
                return TrackingManager.isMissingOrInactive(article);
            }
            case 0: {
                return TrackingManager.isMissingOrInactive(article);
            }
        }
    }

    @Override
    public final int getType() {
        switch (kind) {
            default: {
                return 5;
            }
            case 0: {
                return 5;
            }
        }
    }

    @Override
    public final String getGroupId() {
        switch (kind) {
            default: {
                // A null article falls back to the group "scroll_reach"; otherwise the article
                // title is the group.
                if (article == null) {
                    return "scroll_reach";
                }
                return article.title;
            }
            case 0: {
                if (article == null) {
                    return "scroll_reach";
                }
                return article.title;
            }
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            default: {
                // Format is ScrollReach[group;id], so a null article with id "featured_item" gives
                // "ScrollReach[scroll_reach;featured_item]".
                return "ScrollReach" +
                        "[" +
                        getGroupId() +
                        ";" +
                        getId() +
                        ']';
            }
            case 0: {
                return "ScrollReach" +
                        "[" +
                        getGroupId() +
                        ";" +
                        getId() +
                        ']';
            }
        }
    }
}
