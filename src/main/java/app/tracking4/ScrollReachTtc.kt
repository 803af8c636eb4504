package app.tracking4

import android.content.Context
import content.articles.Article

/**
 * Trying-to-conceive feed scroll-reach of one card, the TTC twin of FeedScrollReachEvent: [kind]
 * selects feed (0), glossary (1) or resources (any other value), and [item] is filled into the
 * event name ending in "^1". [ttc] is the user's conception type (see ScrollReachEvent2).
 */
class ScrollReachTtc(ad: Article?, ttc: Int, val item: String?, val kind: Int) :
    ScrollReachEvent2(ttc, ad) {

    override fun setup(context: Context, manager: TrackingManager) {
        val name = when (kind) {
            0 -> "Scrollreach_feed_^1"
            1 -> "Scrollreach_glossary_^1"
            else -> "Scrollreach_resources_^1"
        }
        val parameters = manager.buildConceptionParams("TTC", "TTC_feed", typeName)
        manager.dispatchEvent(null, TrackingHelper.formatTemplate(name, item), parameters)
    }

    override fun getId(): String {
        return when (kind) {
            1 -> "glossary:$item"
            0 -> "feed:$item"
            else -> "resources:$item"
        }
    }
}
