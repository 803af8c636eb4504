/*
 * Routes a registration or login screen view to one of ten screen-specific creators, chosen by the
 * "Screen" entry of the data map. A new creator is built on every call, so no state is kept
 * between calls. The data map and improveExistingEvents are passed to the delegate unchanged, so
 * it sees "Screen" and every other entry. The result is null when no creator matches or when the
 * delegate returns null.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.snowplowanalytics.snowplow.event.Event;
import com.zennezo.tracking.snowplow.event.EventCreator;

import java.util.Map;

/**
 * Picks the screen view event creator matching the "Screen" value and delegates to it.
 */
public class RegistrationScreenViewEventCreator implements EventCreator<Map<String, String>> {

    /**
     * Marked for the UI thread. The method itself only selects a creator and forwards to it.
     */
    @UiThread
    @Override
    public @Nullable Event create(@NonNull Context context,
                                  @NonNull Map<String, String> data,
                                  @Nullable Map<String, String> improveExistingEvents) {
        @Nullable Event result = null;
        @Nullable String screenName = data.get("Screen");
        // This guard is needed because a switch on a null String throws NullPointerException.
        if (screenName != null) {
            EventCreator<Map<String, String>> eventCreator;
            // Matching is exact and case-sensitive. For example, "login" matches no case and falls
            // to default.
            switch (screenName) {
                case "Welcome":
                    eventCreator = new ScreenViewEventCreatorWelcome();
                    break;
                // Screen keys do not share names with their creators: "Additional_info" maps to
                // email capture, "Get_code" to verify account and "Enter_code" to the
                // reset-password code screen.
                case "Additional_info":
                    eventCreator = new ScreenViewEventCreatorEmailCapture();
                    break;
                case "Get_code":
                    eventCreator = new ScreenViewEventCreatorVerifyAccount();
                    break;
                case "Enter_code":
                    eventCreator = new ScreenViewEventCreatorEnterCodeResetPassword();
                    break;
                case "Complete_profile":
                    eventCreator = new ScreenViewEventCreatorCompleteProfile();
                    break;
                case "Postal_address":
                    eventCreator = new ScreenViewEventCreatorAddressCapture();
                    break;
                case "Due_date_calculator":
                    eventCreator = new ScreenViewEventCreatorRegFlowDueDateCalculator();
                    break;
                case "Login":
                    eventCreator = new ScreenViewEventCreatorLogIn();
                    break;
                case "Login_password":
                    eventCreator = new ScreenViewEventCreatorLogInPassword();
                    break;
                case "Update_password":
                    eventCreator = new ScreenViewEventCreatorCreateNewPassword();
                    break;
                // An unknown screen name leaves eventCreator null, so the method returns null
                // without raising an error.
                default:
                    eventCreator = null;
            }
            if (eventCreator != null) {
                // The delegate receives the original data map as its params and
                // improveExistingEvents as its extras.
                result = eventCreator.create(context, data, improveExistingEvents);
            }
        }
        return result;
    }
}
