/*
 * Fixed payloads for the account verification screen, reached when "Screen" is "Get_code". No
 * input is read, user context is requested, and isSupported is inherited unchanged.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorVerifyAccount extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        // The identity values are constant for every call.
        payload.put("id", "e62531ee01f44768b80020d0e5f3140a");
        payload.put("type", "registration");
        payload.put("name", "verify_account");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // One of three registration creators in this document that return true; the others are
        // address capture and complete profile.
        return true;
    }


    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // The section is "verify_account", while the subsource and page type are "log_in". This
        // screen has its own form id, separate from the login form.
        Map<String, Object> payload = new HashMap<>(10);
        payload.put("internal_subsource", "log_in");
        payload.put("internal_section", "verify_account");
        payload.put("internal_page_type", "log_in");
        payload.put("internal_page_id", "verify_account");
        payload.put("internal_form_id", "wte_android_verify_account_v1");
        payload.put("internal_form_page", "verify_account");
        return payload;
    }
}
