/*
 * Fixed payloads for the create new password screen of the reset password flow, reached when
 * "Screen" is "Update_password". No input is read and user context is not requested. isSupported
 * is not overridden here, so the inherited check applies.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorCreateNewPassword extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // The identity values are constant for every call.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "937a07c09f744f759c023abaa7b4dbc9");
        payload.put("type", "registration");
        payload.put("name", "create_new_password");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // Constant false, unlike verify account, which belongs to the same log-in subsource.
        return false;
    }

    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // Six constant entries. The section is "reset_password", while the subsource and page type
        // are "log_in"; the enter code screen shares this form id.
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "log_in");
        payload.put("internal_section", "reset_password");
        payload.put("internal_page_type", "log_in");
        payload.put("internal_page_id", "create_new_password");
        payload.put("internal_form_id", "wte_android_reset_password_v1");
        payload.put("internal_form_page", "create_new_password");
        return payload;
    }
}
