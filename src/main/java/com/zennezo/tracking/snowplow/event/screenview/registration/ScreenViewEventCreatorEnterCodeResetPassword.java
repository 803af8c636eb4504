/*
 * Reports the code entry screen of the password reset flow, reached when "Screen" is "Enter_code".
 * Every source field is constant except the tactic, which is copied from params. User context is
 * not requested, and isSupported accepts every input.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorEnterCodeResetPassword
        extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        // The identity values are constant for every call.
        payload.put("id", "fada75299e044a48bd4e92984eecdbfa");
        payload.put("type", "registration");
        payload.put("name", "enter_code");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // Constant false for this screen.
        return false;
    }


    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "log_in");
        payload.put("internal_section", "log_in");
        // Copied without an emptiness check. A missing key therefore stores internal_tactic with a
        // null value, which HashMap permits, instead of leaving the key out.
        payload.put("internal_tactic", params.get("internal_tactic"));
        payload.put("internal_page_type", "log_in");
        payload.put("internal_page_id", "password_reset_enter_code");
        payload.put("internal_form_id", "wte_android_reset_password_v1");
        payload.put("internal_form_page", "enter_code");
        return payload;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> p, Map<String, String> improveExistingEvents) {
        // Ignores all arguments, so no input is ever rejected.
        return true;
    }
}
