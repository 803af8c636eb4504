/*
 * Builds the registration form impression for the welcome screen's due-date picker. Every value is
 * a constant: neither arguments nor metadata is read, so each call produces equal maps.
 * eventPayload reads screen, form id and form page from sourcePayload, which keeps the two maps
 * consistent. The user context is declared off.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FormImpressionEventCreatorWelcome extends FormImpressionEventCreator<Map<String, String>> {
    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        Map<String, Object> sourcePayload = sourcePayload(
                appContext,
                arguments,
                metadata
        );

        // The initial capacity 6 is enough for the four entries put below without the map growing.
        Map<String, Object> payload = new HashMap<>(6);
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        // Unlike the report-loss creators, this event also carries the form page taken from the
        // source context.
        payload.put("form_page", sourcePayload.get("internal_form_page"));
        payload.put("form_type", "registration");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // Returning false leaves the user context out of this creator's context list.
        return false;
    }

    @Override
    @NonNull
    public Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "initial_registration");
        // The tactic is fixed here, whereas the report-loss creators take it from the caller's
        // arguments.
        payload.put("internal_tactic", "welcome_duedate_picker");
        payload.put("internal_section", "initial_registration");
        payload.put("internal_page_type", "reg_flow");
        payload.put("internal_page_id", "welcome_screen_due_date_picker");
        payload.put("internal_form_id", "wte_android_reg_funnel_v1");
        payload.put("internal_form_page", "welcome_screen");
        return payload;
    }
}
