/*
 * Routes a tools screen-view request to the creator for its page. It reads the "Page" value from
 * data, maps each of twelve exact names to a new ScreenViewEventCreator subclass, and delegates
 * create with the same context, data and extras. A missing or unrecognised page yields null, and
 * no event is built. The class holds no state, so one instance can serve any number of calls.
 */
package com.zennezo.tracking.snowplow.event.screenview.tools;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.snowplowanalytics.snowplow.event.Event;
import com.zennezo.tracking.snowplow.event.EventCreator;

import java.util.Map;

/**
 * Tools screen view.
 */
public class ToolsScreenViewEventCreator implements EventCreator<Map<String, String>> {

    public ToolsScreenViewEventCreator() {
    }

    @Override
    @Nullable
    @UiThread
    public Event create(@NonNull Context context, @NonNull Map<String, String> data, @Nullable Map<String, String> extras) {
        String pageType = data.get("Page");

        // Switching on a null String throws NullPointerException, so an absent "Page" key must be
        // turned into a null result before the switch.
        if (pageType == null) {
            return null;
        }

        EventCreator<Map<String, String>> creator;
        // String switch cases match with equals, so they are exact and case-sensitive:
        // "Pump_entry" selects the pump creator, while "pump_entry" falls to default. Case names
        // need not match class names; for example, "Breastfeeding_entry" maps to the timed feeding
        // creator.
        switch (pageType) {
            case "Diaper_entry": {
                creator = new ScreenViewEventCreatorDiaperEntry();
                break;
            }
            case "Child_selection": {
                creator = new ScreenViewEventCreatorChildSelection();
                break;
            }
            case "Bottle_entry": {
                creator = new ScreenViewEventCreatorBottleEntry();
                break;
            }
            case "Breastfeeding_manual_entry": {
                creator = new ScreenViewEventCreatorManualBreastFeedingEntry();
                break;
            }
            case "Add_more_item": {
                creator = new ScreenViewEventCreatorAddMoreItem();
                break;
            }
            case "Feeding_intro": {
                creator = new ScreenViewEventCreatorFeedingIntro();
                break;
            }
            case "Diaper_timeline_view": {
                creator = new ScreenViewEventCreatorDiaperTimelineView();
                break;
            }
            case "Pump_entry": {
                creator = new ScreenViewEventCreatorPumpEntry();
                break;
            }
            case "Breastfeeding_entry": {
                creator = new ScreenViewEventCreatorTimedFeedingEntry();
                break;
            }
            case "Diaper_stool_description": {
                creator = new ScreenViewEventCreatorDiaperStoolDescription();
                break;
            }
            case "Tools_tab": {
                creator = new ScreenViewEventCreatorToolsTab();
                break;
            }
            case "Diaper_summary_view": {
                creator = new ScreenViewEventCreatorDiaperSummaryView();
                break;
            }

            default:
                // An unknown page leaves creator null, so the final line returns null instead of
                // throwing.
                creator = null;
        }

        // The chosen creator gets the unchanged arguments, so the "Page" key is still in data
        // while it builds its payloads. A new creator instance is made per call.
        return creator != null ? creator.create(context, data, extras) : null;
    }

}
