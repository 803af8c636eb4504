/*
 * Supplies an impression for the baby size statement card. A tracking id is returned only while
 * TrackingManager.isMissingOrInactive passes for the summary fragment. The event description joins
 * a fixed prefix with the card holder's tracking status, and its properties come from the
 * fragment's action2.
 */
package app.feed.ui

import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.PregnancySummaryFragment
import impression.Impression
import impression.Trackable
import java.util.Locale

class BabySizeStatementTrackable(
    private val sizeSource: TrackerCardHolder,
    private val trackable: PregnancySummaryFragment
) : Trackable {
    override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(trackable))
            "baby_size_statement"
        else null
    }

    /**
     * sizeSource.trackingStatus is read on each call, so the description follows the holder's
     * state at that moment. For status x it reads baby_size_statement_x, and Locale.US keeps the
     * formatting independent of the device locale.
     */
    override fun getTrackingEvent():Impression {
        // baby_size_statement_<tracking status>
        return Impression(
            impressionId = "baby_size_statement",
            elementId = "1e384f54acc440478bebd74ff24d92d4",
            elementType = "baby_size_statement",
            elementDescription = String.format(
                Locale.US,
                "%s_%s",
                "baby_size_statement",
                sizeSource.trackingStatus
            ),
            properties = trackable.action2
        )
    }

}
