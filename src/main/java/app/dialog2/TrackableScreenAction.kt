/*
 * Tracks the stool description screen. clearState resets the screen and page-view id holders, and
 * bindTo sends one screen-view event that carries the tactic and the page fields.
 */
package app.dialog2

import app.helpers.AppHelpers
import app.tracking4.TrackingManager

/**
 * Reports the `tools_diaper_stool_description_screen_view` screen view for
 * [owner], tagged with [internalTactic].
 */
class TrackableScreenAction(
    val owner: ColorConsistencyDialogFragment,
    val internalTactic: String
) : AppHelpers() {

    override fun clearState() {
        val trackable = owner.trackable
        trackable.screenId.clearScreenIds()
        trackable.pageViewId.clearScreenIds()
    }

    override fun bindTo(delegate: DialogTrackingManagerDelegate) {
        val trackingManager = delegate.trackingManager2
        val element = owner.trackable

        // A linked map keeps insertion order, so internal_tactic is placed before the page fields
        // that putPageFields adds.
        val m = linkedMapOf<String, String>()
        m["internal_tactic"] = internalTactic
        TrackingManager.putPageFields(m, element)

        trackingManager.sendEvent(
            "tools_diaper_stool_description_screen_view",
            m, null
        )
    }
}
