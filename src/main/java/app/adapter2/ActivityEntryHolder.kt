package app.adapter2

import app.tracking4.TrackingManager
import impression.Impression
import impression.Trackable

/**
 * The impression of the pregnancy feed's common-symptoms section list (the section holder hands
 * its tracking to this): tracked as "common_symptoms" of the feed's screen, with the section's
 * week, while the feed's tracking is on. Kind 0 is the only kind the adapter creates.
 */
class ActivityEntryHolder(private val adapter: PregnancyModeAdapter, private val kind: Int) : Trackable {

    override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(adapter.fragmentCallbacks)) "common_symptoms" else null
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            "common_symptoms",
            "1e384f54acc440478bebd74ff24d92d4",
            "common_symptoms",
            "week_${adapter.week}",
            adapter.fragmentCallbacks.action2
        )
    }
}
