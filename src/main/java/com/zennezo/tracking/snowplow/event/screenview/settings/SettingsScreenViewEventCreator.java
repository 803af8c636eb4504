/*
 * Chooses the screen-view creator for a settings page from the Page parameter and delegates to it:
 * each recognised page name is matched to one of the six settings creators, a fresh instance is
 * made, and its create result is returned. Unknown or absent page names produce null.
 */
package com.zennezo.tracking.snowplow.event.screenview.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.snowplowanalytics.snowplow.event.Event;
import com.zennezo.tracking.snowplow.event.EventCreator;

import java.util.Map;

public class SettingsScreenViewEventCreator implements EventCreator<Map<String, String>> {

    @Nullable
    @UiThread
    @Override
    public Event create(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> extras) {
        Event event = null;
        String page = params.get("Page");
        // Needed because a switch on a null String throws NullPointerException.
        if (page == null) {
            return null;
        }
        EventCreator<Map<String, String>> creator;
        // Matching is exact and case-sensitive, so "add_child" falls to the default.
        switch (page) {
            case "Report_a_loss_confirm_communication":
                creator = new ScreenViewEventCreatorReportLossConfirmCommunicationPreferences();
                break;
            case "Report_a_loss_when_loss_occurred":
                creator = new ScreenViewEventCreatorReportLossWhenLossOccurred();
                break;
            case "Add_child":
                creator = new ScreenViewEventCreatorAddChild();
                break;
            case "TTC":
                creator = new ScreenViewEventCreatorAddTryingToConceive();
                break;
            case "Add_pregnancy":
                creator = new ScreenViewEventCreatorAddPregnancy();
                break;
            case "Report_birth":
                creator = new ScreenViewEventCreatorReportBirth();
                break;
            default:
                creator = null;
        }
        if (creator != null) {
            // The same params and extras are passed on, so page-specific keys such as
            // internal_tactic or Initial_place reach the chosen creator; its result may itself be
            // null.
            event = creator.create(context, params, extras);
        }
        return event;
    }
}
