/*
 * Fixed payloads for the due date calculator screen inside initial registration, reached when
 * "Screen" is "Due_date_calculator". No input is read and user context is not requested.
 * isSupported is inherited unchanged.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorRegFlowDueDateCalculator
        extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // The identity values are constant for every call.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "a29d1a2abfe249d086eb73f01d03c48c");
        payload.put("type", "registration");
        payload.put("name", "native_due_date_calculato");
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
        // Shares the form id "wte_android_reg_funnel_v1" with the welcome screen, email capture
        // and the registration branch of address capture. These screens are told apart by
        // internal_form_page, here "due_date_calculator_screen".
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "initial_registration");
        payload.put("internal_tactic", "reg_calculate_duedate");
        payload.put("internal_section", "initial_registration");
        payload.put("internal_page_type", "reg_flow");
        payload.put("internal_page_id", "reg_flow_due_date_calculator");
        payload.put("internal_form_id", "wte_android_reg_funnel_v1");
        payload.put("internal_form_page", "due_date_calculator_screen");
        return payload;
    }
}
