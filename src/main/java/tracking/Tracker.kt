package tracking

import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.tracking4.VisibilityCheck

/**
 * The feed screens' tracking checks and payloads under the names FeedCallbacks uses, each the
 * TrackingManager helper of the same role.
 */
object Tracker {

    /** True when there is no item or the item may be tracked (TrackingManager.isMissingOrInactive). */
    @JvmStatic
    fun isTrackable(item: VisibilityCheck?): Boolean = TrackingManager.isMissingOrInactive(item)

    /** A simple link click's payload: element id and content, target url, target and classes. */
    @JvmStatic
    fun buildLinkClickParams(
        elementId: String?, elementContent: String?, targetUrl: String?, elementTarget: String?, elementClasses: String?
    ): HashMap<String, String?> =
        TrackingManager.buildSimpleLinkClickParams(elementId, elementContent, targetUrl, elementTarget, elementClasses)

    /** The screen source context entries a link click is sent with. */
    @JvmStatic
    fun buildContextEntities(source: ScreenSourceContext?): Map<String, String?> =
        TrackingManager.buildSourceContextParams(source)
}
