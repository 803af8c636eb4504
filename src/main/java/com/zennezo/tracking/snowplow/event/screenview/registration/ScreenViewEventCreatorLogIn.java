/*
 * Fixed payloads for the email entry step of login, reached when "Screen" is "Login". No input is
 * read and user context is not requested. isSupported is inherited unchanged.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorLogIn extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable
    Map<String, Object> eventPayload(@NonNull Context context,
                                     @NonNull Map<String, String> params,
                                     @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        // The identity values are constant for every call.
        payload.put("id", "4ea64f5962bf4e55b0b5a0bc0359ac88");
        payload.put("type", "registration");
        payload.put("name", "log_in");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return false;
    }

    @Override
    public @NonNull
    Map<String, Object> sourcePayload(@NonNull Context context,
                                      @NonNull Map<String, String> params,
                                      @Nullable Map<String, String> extras) {
        // The page id and form page mark the email step. The password step uses the same form id
        // "wte_android_login_v1" with different page values, so both steps are reported as one
        // form.
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "log_in");
        payload.put("internal_section", "log_in");
        payload.put("internal_page_type", "log_in");
        payload.put("internal_page_id", "login_email_enter_screen");
        payload.put("internal_form_id", "wte_android_login_v1");
        payload.put("internal_form_page", "login_email");
        return payload;
    }
}
