/*
 * Fixed payloads for the password entry step of login, reached when "Screen" is "Login_password".
 * It matches the email step except for its name, page id and form page, and an isSupported
 * override that accepts every input.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorLogInPassword extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable
    Map<String, Object> eventPayload(@NonNull Context context,
                                     @NonNull Map<String, String> params,
                                     @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        // The identity values are constant; the name "password_entry" separates this step from
        // "log_in".
        payload.put("id", "7edf57513c18478087583938cf7868f8");
        payload.put("type", "registration");
        payload.put("name", "password_entry");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // Constant false, like the email step.
        return false;
    }

    @Override
    public @NonNull
    Map<String, Object> sourcePayload(@NonNull Context context,
                                      @NonNull Map<String, String> params,
                                      @Nullable Map<String, String> extras) {
        // Shares the subsource, section, page type and form id with the email step; only the page
        // id and form page differ.
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "log_in");
        payload.put("internal_section", "log_in");
        payload.put("internal_page_type", "log_in");
        payload.put("internal_page_id", "login_password_enter_screen");
        payload.put("internal_form_id", "wte_android_login_v1");
        payload.put("internal_form_page", "login_password");
        return payload;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> p, Map<String, String> improveExistingEvents) {
        // Returns true unconditionally, whereas the email step keeps the inherited check.
        return true;
    }
}
