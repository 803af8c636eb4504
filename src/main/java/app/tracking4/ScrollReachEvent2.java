package app.tracking4;

import androidx.annotation.Nullable;

import content.articles.Article;

/**
 * Base of the trying-to-conceive feed's scroll-reach events. The span count handed by the feed's
 * listener is the user's conception type; typeName is its name (TrackingHelper.getConceptionType,
 * null outside 1 to 6), which the events send with the TTC screen parameters.
 */
public abstract class ScrollReachEvent2 extends ScrollReachEvent {
    @Nullable
    public final String typeName;

    public ScrollReachEvent2(int conceptionType, Article article) {
        super(0, article);
        typeName = TrackingHelper.getConceptionType(conceptionType);
    }
}
