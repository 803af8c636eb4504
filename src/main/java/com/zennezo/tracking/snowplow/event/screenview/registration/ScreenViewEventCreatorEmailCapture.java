/*
 * Builds the email capture screen view of initial registration, reached when "Screen" is
 * "Additional_info". Its tactic and page id vary with the registration mode in extras. The creator
 * also requires a registration flow version in extras before it reports itself as supported. The
 * identity values and the remaining source fields are constant.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ScreenViewEventCreatorEmailCapture
        extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable
    Map<String, Object> eventPayload(@NonNull Context context,
                                     @NonNull Map<String, String> params,
                                     @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "1c178c91118d46e6a8759b3cd720d885");
        payload.put("type", "registration");
        payload.put("name", "email_capture");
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
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "initial_registration");
        payload.put("internal_section", "initial_registration");
        payload.put("internal_page_type", "reg_flow");

        // A null extras map is treated the same as a missing mode.
        String registrationMode;
        if (extras != null) {
            registrationMode = extras.get("Registration_mode");
        } else {
            registrationMode = null;
        }
        // An empty or null mode leaves out both internal_tactic and internal_page_id, with no
        // default page id. For example, mode "phone" gives tactic "welcome_duedate_picker_phone"
        // and page id "email_capture_screen_phone".
        if (!TextUtils.isEmpty(registrationMode)) {
            Locale locale = Locale.US;
            payload.put("internal_tactic", String.format(locale, "welcome_duedate_picker_%1$s", registrationMode));
            payload.put("internal_page_id", String.format(locale, "email_capture_screen_%1$s", registrationMode));
        }
        // The form page and form id are set whatever the mode.
        payload.put("internal_form_page", "email_capture_screen");
        payload.put("internal_form_id", "wte_android_reg_funnel_v1");
        return payload;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Requires the inherited check and a non-empty "Registration_flow_version". The null test
        // comes before the get, so null extras gives false instead of throwing. Only the presence
        // of the version is checked, not its value.
        return super.isSupported(context, params, extras) && extras != null
                && !TextUtils.isEmpty(extras.get("Registration_flow_version"));
    }
}
