package app.adapter2

import app.tracking4.TrackingManager
import impression.Impression
import impression.Trackable

/**
 * The impression of the parenting feed's baby-health section list (ModuleAdapter's view type 6;
 * the section holder hands its tracking to this). The feed's "Baby_health" module is the
 * common-symptoms section of the home feeds (SectionHandler maps it to FeedSection.SYMPTOMS), so it
 * is tracked as "common_symptoms" of the feed's screen while the feed's tracking is on, described
 * by the period shown (month or week, as the period packs them). Kind 1 is the only kind the
 * adapter creates.
 */
class ViewActionAdapter(private val adapter: ModuleAdapter, private val kind: Int) : Trackable {

    override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(adapter.fragment)) "common_symptoms" else null
    }

    override fun getTrackingEvent(): Impression {
        val period = adapter.pregnancyWeek
        val month = period shr 16
        // The low half is the week; months from 2 on carry week 0.
        val description = if (month > 0) "month_$month" else "week_${period.toShort()}"
        return Impression(
            "common_symptoms",
            adapter.fragment.getLabel(),
            "common_symptoms",
            description,
            adapter.fragment.action2
        )
    }
}
