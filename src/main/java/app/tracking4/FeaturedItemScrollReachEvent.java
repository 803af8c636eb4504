/*
 * A scroll-reach event with fixed values: setup sends "Scrollreach_featured_item" with screen
 * params for "Registry_builder" and "Registry_builder_feed", and getId is the constant
 * "featured_item", so every instance shares one id.
 */
package app.tracking4;

import android.content.Context;

import content.articles.Article;

public final class FeaturedItemScrollReachEvent extends ScrollReachEvent {
    public FeaturedItemScrollReachEvent(int id, Article article) {
        super(id, article);
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        var screen = "Registry_builder";
        var sectionId = "Registry_builder_feed";
        var parameters = manager.buildScreenParams(screen, sectionId);
        manager.dispatchEvent(null, "Scrollreach_featured_item", parameters);
    }

    @Override
    public String getId() {
        return "featured_item";
    }

}
