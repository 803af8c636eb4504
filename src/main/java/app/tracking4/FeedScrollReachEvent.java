/*
 * Scroll-reach event for the "Healing" screen whose kind6 picks the feed, glossary or resources
 * variant. Each variant sends buildScreenParams("Healing", "Healing_feed") with an event name that
 * TrackingHelper.formatTemplate builds from that variant's "^1" template and label.
 */
package app.tracking4;

import android.content.Context;

import content.articles.Article;

public final class FeedScrollReachEvent extends ScrollReachEvent {
    public final int kind6;
    public final String label;

    public FeedScrollReachEvent(Article article, String str, int id) {
        // The base kind is fixed at 0, and every ScrollReachEvent switch returns the same value
        // for any kind, so only kind6 changes behaviour.
        super(0, article);
        kind6 = id;
        label = str;
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        switch (kind6) {
            case 0: {
                var label = this.label;
                var screen = "Healing";
                var sectionId = "Healing_feed";
                var parameters = manager.buildScreenParams(screen, sectionId);
                manager.dispatchEvent(null, TrackingHelper.formatTemplate("Scrollreach_feed_^1", label), parameters);
                break;
            }
            case 1: {
                var label = this.label;
                var screen = "Healing";
                var sectionId = "Healing_feed";
                var parameters = manager.buildScreenParams(screen, sectionId);
                manager.dispatchEvent(null, TrackingHelper.formatTemplate("Scrollreach_glossary_^1", label), parameters);
                break;
            }
            // Any kind6 other than 0 or 1 falls to the resources variant.
            default: {
                var label = this.label;
                var screen = "Healing";
                var sectionId = "Healing_feed";
                var parameters = manager.buildScreenParams(screen, sectionId);
                manager.dispatchEvent(null, TrackingHelper.formatTemplate("Scrollreach_resources_^1", label), parameters);
                break;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind6) {
            default: {
                // Resources uses its own "resources:" prefix, so its ids stay apart from feed ids.
                return "resources" + ":" + label;
            }
            case 1: {
                // Ids are the variant name, a colon and label, so kind6 1 with label "x" gives
                // "glossary:x".
                return "glossary" + ":" + label;
            }
            case 0: {
                return "feed" + ":" + label;
            }
        }
    }
}
