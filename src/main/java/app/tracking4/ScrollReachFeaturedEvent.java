/*
 * Scroll-reach event for the "TTC" screen whose own kind field, set from id3, picks the featured
 * discussion (0) or the featured item (any other value); id2 goes to the parent constructor
 * together with the article. Both variants build params with buildConceptionParams("TTC",
 * "TTC_feed", typeName), so the inherited typeName travels with the event. getId returns one
 * constant per variant, so all instances of a variant share an id.
 */
package app.tracking4;

import android.content.Context;

import content.articles.Article;

public final class ScrollReachFeaturedEvent extends ScrollReachEvent2 {
    public final int kind;

    public ScrollReachFeaturedEvent(Article article, int id2, int id3) {
        super(id2, article);
        kind = id3;
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        switch (kind) {
            case 0: {
                var screen = "TTC";
                var sectionId = "TTC_feed";
                var parameters = manager.buildConceptionParams(screen, sectionId, typeName);
                manager.dispatchEvent(null, "Scrollreach_featured_discussion", parameters);
                break;
            }
            default: {
                var screen = "TTC";
                var sectionId = "TTC_feed";
                var parameters = manager.buildConceptionParams(screen, sectionId, typeName);
                manager.dispatchEvent(null, "Scrollreach_featured_item", parameters);
                break;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind) {
            default: {
                return "featured_item";
            }
            case 0: {
                return "featured_discussion";
            }
        }
    }
}
