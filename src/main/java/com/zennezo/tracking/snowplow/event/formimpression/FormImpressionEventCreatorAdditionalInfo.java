/*
 * Describes the impression of the email capture screen in initial registration. isSupported admits
 * the event only when the URL params carry a non-empty Registration_flow_version. sourcePayload
 * then fills the source fields, adding a tactic and page id built from Registration_mode and two
 * remote config flags. eventPayload copies screen, form id and form page from that map. No user
 * context is attached.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormImpressionEventCreatorAdditionalInfo extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        return false;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        // If Registration_mode is empty, internal_page_id is absent and screen is stored as null.
        Map<String, Object> sourcePayload = sourcePayload(context, params, urlParams);

        Map<String, Object> payload = new HashMap<>(6);
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        payload.put("form_page", sourcePayload.get("internal_form_page"));
        payload.put("form_type", "registration");

        return payload;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> urlParams) {
        // Both a null urlParams map and a missing or empty version value reject the event.
        return urlParams != null && !TextUtils.isEmpty(urlParams.get("Registration_flow_version"));
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Map<String, String> urlParams) {

        Map<String, Object> payload = new HashMap<>();

        // The parameter is nullable, so a null map is handled here. It leads to no tactic and no
        // page id.
        String registrationMode = urlParams != null ? urlParams.get("Registration_mode") : null;

        payload.put("internal_subsource", "initial_registration");
        payload.put("internal_section", "initial_registration");
        payload.put("internal_page_type", "reg_flow");

        if (!TextUtils.isEmpty(registrationMode)) {
            String tacticSuffix = createTacticSuffix(context);
            // Example: mode A with both flags on gives
            // welcome_duedate_picker_A_progress_bar_interim_animations and page id
            // email_capture_screen_A.
            payload.put("internal_tactic", String.format(Locale.US, "welcome_duedate_picker_%1$s%2$s", registrationMode, tacticSuffix));
            payload.put("internal_page_id", String.format(Locale.US, "email_capture_screen_%1$s", registrationMode));
        }

        payload.put("internal_form_page", "email_capture_screen");
        payload.put("internal_form_id", "wte_android_reg_funnel_v1");

        return payload;
    }

    /**
     * Reads two remote config values on each call, and only a value of exactly 1 turns a part on.
     * Parts are appended in fixed order, progress bar before animations. With neither on, it
     * returns an empty suffix.
     */
    public static String createTacticSuffix(Context context) {
        String tacticSuffix = "";

        boolean isProgressBarVisible = RemoteConfigReader.getProvider(context).getRegProgressBarVisibility() == 1;
        if (isProgressBarVisible) {
            tacticSuffix += "_progress_bar";
        }

        boolean isInterimAnimations = RemoteConfigReader.getProvider(context).getRegInterimAnimationsState() == 1;
        if (isInterimAnimations) {
            tacticSuffix += "_interim_animations";
        }

        return tacticSuffix;
    }
}
