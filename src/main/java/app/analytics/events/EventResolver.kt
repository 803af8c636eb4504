/*
 * Turns tracking extra data into an UnstructuredEvent, or into null when nothing matches. Type 0
 * handles link clicks through TrackingEventFactory. Any other type routes on the "Screen",
 * "Section" and "Page" values to a numbered FormTrackingMapper. For example, Screen "Settings",
 * Section "Update_profile" and Page "TTC" build through FormTrackingMapper(0).
 */
package app.analytics.events

import analytics.events.UnstructuredEvent
import android.content.Context
import app.analytics2.FormTrackingMapper
import app.tracking.events.EventBuilder

class EventResolver(val type: Int) : EventBuilder {

    override fun build(context: Context, extraData: Map<String, Any>, eventData: Any?): UnstructuredEvent? {
        // For type 0, only the "link_click_simple" subtype builds an event. Any other subtype, or
        // a missing one, reaches the final null.
        if (type == 0) {
            val data = eventData as Map<String?, Any?>?
            when (extraData["Link_click_subtype"] as String?) {
                "link_click_simple" -> return TrackingEventFactory(2).create(context, extraData, data)
            }
        } else {
            val data = eventData as Map<String?, Any?>?
            val screen = extraData["Screen"] as String?
            val section = extraData["Section"] as String?
            if (screen != null) {
                // Screens other than the four listed fall out of the `when` and return null.
                when (screen) {
                    "Complete_profile" -> return FormTrackingMapper(2).create(context, extraData, data)
                    "Hard_stop" -> return FormTrackingMapper(5).create(context, extraData, data)
                    "Settings" -> {
                        // Settings events count only for the "Update_profile" section. Any other
                        // section, or none, yields null.
                        if ("Update_profile" != section) {
                            return null
                        }
                        // `page` and `extraData["Page"]` read the same entry, so all four branches
                        // compare the same value.
                        val page = extraData["Page"] as String?
                        return when {
                            "Report_birth" == extraData["Page"] -> FormTrackingMapper(
                                6
                            ).create(context, extraData, data)
                            "Pregnancy_congratulation_load" == extraData["Page"] -> FormTrackingMapper(
                                4
                            ).create(context, extraData, data)
                            "Child_congratulation_load" == extraData["Page"] -> FormTrackingMapper(
                                1
                            ).create(context, extraData, data)
                            "TTC" == page -> FormTrackingMapper(0).create(
                                context,
                                extraData,
                                data
                            )
                            else -> null
                        }
                    }
                    "Report_Loss" -> {
                        val page = extraData["Page"] as String?
                        return when {
                            "Report_a_loss_confirm_communication" == page -> FormTrackingMapper(
                                7
                            ).create(context, extraData, data)
                            "Report_a_loss_when_loss_occurred" == page -> FormTrackingMapper(
                                8
                            ).create(context, extraData, data)
                            else -> null
                        }
                    }
                }
            }
        }
        // Reached for an unmatched type-0 subtype, a missing Screen, or a screen with no branch.
        return null
    }
}
