/*
 * Scroll-reach event for the "Healing" screen whose kind5, taken from the constructor's id, picks
 * the community promo (0) or the group feed (any other value), while the base kind is always 0.
 * Both variants send buildScreenParams("Healing", "Healing_feed"). getId returns "promo_module" or
 * "group_feed", so each variant's instances share one id.
 */
package app.tracking4;

import android.content.Context;

import content.articles.Article;

public final class ScrollReachModuleEvent extends ScrollReachEvent {
    public final int kind5;

    public ScrollReachModuleEvent(int id, Article article) {
        super(0, article);
        kind5 = id;
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        switch (kind5) {
            case 0: {
                var screen = "Healing";
                var sectionId = "Healing_feed";
                var parameters = manager.buildScreenParams(screen, sectionId);
                manager.dispatchEvent(null, "Scrollreach_community_promo", parameters);
                break;
            }
            default: {
                var screen = "Healing";
                var sectionId = "Healing_feed";
                var parameters = manager.buildScreenParams(screen, sectionId);
                manager.dispatchEvent(null, "Scrollreach_group_feed", parameters);
                break;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind5) {
            default: {
                return "group_feed";
            }
            case 0: {
                return "promo_module";
            }
        }
    }
}
