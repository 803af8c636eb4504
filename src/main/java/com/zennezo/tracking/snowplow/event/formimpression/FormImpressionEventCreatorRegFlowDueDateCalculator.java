/*
 * Describes the impression of the due date calculator screen in the registration flow. All source
 * fields are fixed and no user context is attached. eventPayload copies screen, form id and form
 * page from the source map.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FormImpressionEventCreatorRegFlowDueDateCalculator extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        // Returning false leaves only the source context in the provider list.
        return false;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        // Every source field is a constant, so the result never varies: screen
        // reg_flow_due_date_calculator, form_id wte_android_reg_funnel_v1, form_page
        // due_date_calculator_screen.
        Map<String, Object> sourcePayload = sourcePayload(context, params, urlParams);

        Map<String, Object> payload = new HashMap<>(6);
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        payload.put("form_page", sourcePayload.get("internal_form_page"));
        payload.put("form_type", "registration");

        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Map<String, String> urlParams) {

        Map<String, Object> payload = new HashMap<>();

        payload.put("internal_subsource", "initial_registration");
        payload.put("internal_tactic", "reg_calculate_duedate");
        payload.put("internal_section", "initial_registration");
        payload.put("internal_page_type", "reg_flow");

        payload.put("internal_page_id", "reg_flow_due_date_calculator");
        // The email capture and registration address capture screens share this form id. They are
        // told apart through internal_form_page.
        payload.put("internal_form_id", "wte_android_reg_funnel_v1");
        payload.put("internal_form_page", "due_date_calculator_screen");

        return payload;
    }
}
