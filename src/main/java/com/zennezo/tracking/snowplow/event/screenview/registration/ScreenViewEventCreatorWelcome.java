/*
 * Fixed payloads for the first screen of initial registration, reached when "Screen" is "Welcome".
 * No input is read, user context is not requested, and isSupported accepts every input.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorWelcome extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        // The identity values are constant for every call.
        payload.put("id", "de436273e0be466dba7097f3523c5df4");
        payload.put("type", "registration");
        payload.put("name", "welcome");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return false;
    }

    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "initial_registration");
        // This plain tactic has no suffix. Email capture appends the registration mode to the same
        // prefix, for example "welcome_duedate_picker_email".
        payload.put("internal_tactic", "welcome_duedate_picker");
        payload.put("internal_section", "initial_registration");
        payload.put("internal_page_type", "reg_flow");
        payload.put("internal_page_id", "welcome_screen_due_date_picker");
        payload.put("internal_form_id", "wte_android_reg_funnel_v1");
        // "welcome_screen" is the form page of this screen within the registration form shared
        // with the due date calculator, email capture and the registration branch of address
        // capture.
        payload.put("internal_form_page", "welcome_screen");
        return payload;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Ignores all arguments, so no input is ever rejected.
        return true;
    }
}
