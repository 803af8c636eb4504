/*
 * Describes the impression of the address capture form, whose flow is chosen by the
 * Address_capture_type URL param: registration, intercept or complete profile. sourcePayload picks
 * the form id, section, page and tactic for the flow, using Registration_mode for registration and
 * the account status for the others. eventPayload copies screen, form id and form page from it and
 * picks the form type from the same param. The user context is attached.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.ui.AddressCaptureType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormImpressionEventCreatorAddressCapture extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        Map<String, Object> sourcePayload = sourcePayload(context, params, urlParams);

        Map<String, Object> payload = new HashMap<>(6);
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        // Only the registration flow sets internal_form_page, so form_page is null for the other
        // flows and when no type is present.
        payload.put("form_page", sourcePayload.get("internal_form_page"));

        // Parsed from the same key as in sourcePayload, so form_type matches the flow chosen
        // there.
        AddressCaptureType addressCaptureType = urlParams == null ? null :
                AddressCaptureType.safeValueOf(urlParams.get("Address_capture_type"));

        // A null type, such as from a null urlParams map, falls to registration, as does
        // REGISTRATION itself.
        if (addressCaptureType == AddressCaptureType.INTERCEPT || addressCaptureType == AddressCaptureType.COMPLETE_PROFILE) {
            payload.put("form_type", "address_capture");
        } else {
            payload.put("form_type", "registration");
        }

        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Map<String, String> urlParams) {

        AddressCaptureType addressCaptureType = urlParams == null ? null :
                AddressCaptureType.safeValueOf(urlParams.get("Address_capture_type"));

        Map<String, Object> payload = new HashMap<>();

        // A switch on a null enum throws NullPointerException, so this guard returns an empty map
        // when no type is present.
        if (addressCaptureType != null) {

            switch (addressCaptureType) {
                case REGISTRATION: {
                    payload.put("internal_form_id", "wte_android_reg_funnel_v1");
                    payload.put("internal_form_page", "address_capture_screen");

                    payload.put("internal_subsource", "initial_registration");

                    // urlParams is non-null here, because a non-null type can only have come from
                    // it.
                    String registrationMode = urlParams.get("Registration_mode");

                    if (!TextUtils.isEmpty(registrationMode)) {
                        payload.put("internal_tactic", String.format(Locale.US, "address_capture_registration_%1$s", registrationMode));
                    }

                    payload.put("internal_section", "initial_registration");
                    payload.put("internal_page_type", "reg_flow");
                    payload.put("internal_page_id", "initial_reg_address_capture_screen");

                    break;
                }
                case INTERCEPT: {
                    payload.put("internal_form_id", "wte_android_address_capture_intercept_v1");
                    payload.put("internal_subsource", "intercept");

                    // A null suffix from an unmatched account status leaves internal_tactic unset,
                    // since TextUtils.isEmpty treats null as empty.
                    String accountStatusSuffix = getAccountStatusSuffix(context);

                    if (!TextUtils.isEmpty(accountStatusSuffix)) {
                        // Example: a pregnancy account gives address_capture_intercept_preg.
                        payload.put("internal_tactic", String.format(Locale.US, "address_capture_intercept_%1$s", accountStatusSuffix));
                    }
                    payload.put("internal_section", "today_tab");
                    payload.put("internal_page_type", "intercept");
                    payload.put("internal_page_id", "address_capture_intercept_v1");

                    break;
                }
                case COMPLETE_PROFILE: {
                    payload.put("internal_form_id", "wte_android_address_capture_settings_v1");
                    payload.put("internal_subsource", "complete_profile");

                    String accountStatusSuffix = getAccountStatusSuffix(context);

                    if (!TextUtils.isEmpty(accountStatusSuffix)) {
                        // Example: a trying-to-conceive account gives address_capture_profile_ttc.
                        payload.put("internal_tactic", String.format(Locale.US, "address_capture_profile_%1$s", accountStatusSuffix));
                    }
                    payload.put("internal_section", "settings");
                    payload.put("internal_page_type", "profile");
                    payload.put("internal_page_id", "profile_address_capture_v1");

                    break;
                }
            }

        }

        return payload;
    }

    /**
     * Maps the stored account status to a tactic suffix. Trying to conceive gives ttc, pregnancy
     * gives preg, and both child statuses give parenting. Any other status gives null, which
     * callers treat as no tactic.
     */
    @Nullable
    public static String getAccountStatusSuffix(@NonNull Context context) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        switch (accountInfo.getAccountStatus()) {
            case TRYING_TO_CONCEIVE_MODE:
                return "ttc";
            case PREGNANCY:
                return "preg";
            case CHILD_HARD_STOP:
            case CHILD:
                return "parenting";
            default:
                return null;
        }
    }
}
