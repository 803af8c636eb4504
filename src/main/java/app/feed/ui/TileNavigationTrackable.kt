/*
 * Supplies impressions for two pregnancy summary widgets, chosen by kind. Both tracking ids are
 * gated on the same TrackingManager.isMissingOrInactive check for the fragment. Each event pairs a
 * fixed id and description with the fragment's action2.
 */
package app.feed.ui

import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.PregnancySummaryFragment
import impression.Impression
import impression.Trackable

// kind 0 tracks the stage tiles, any other value the week navigation
class TileNavigationTrackable(
    private val trackable: PregnancySummaryFragment,
    private val kind: Int
) : Trackable {
    /**
     * Only 0 selects the stage tiles, so kind 1, 2 or -1 all report week_navigation.
     */
    override fun getTrackingId(): String? {
        return when (kind) {
            0 -> if (TrackingManager.isMissingOrInactive(trackable)) "stage_tiles" else null
            else -> if (TrackingManager.isMissingOrInactive(trackable)) "week_navigation" else null
        }
    }

    /**
     * The event is built without the fragment check. It uses the same kind split as the id, with
     * stage_tiles_expanded for 0 and week_navigation_top otherwise.
     */
    override fun getTrackingEvent():Impression {
        return when(kind) {
            0 -> Impression(
                impressionId = "stage_tiles",
                elementId = "1e384f54acc440478bebd74ff24d92d4",
                elementType = "stage_tiles",
                elementDescription = "stage_tiles_expanded",
                properties = trackable.action2
            )
            else -> Impression(
                impressionId = "week_navigation",
                elementId = "1e384f54acc440478bebd74ff24d92d4",
                elementType = "week_navigation",
                elementDescription = "week_navigation_top",
                properties = trackable.action2
            )
        }
    }
}
