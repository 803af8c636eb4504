/*
 * Builds the postal address capture screen view, whose source fields depend on which of three
 * entry points opened the screen; the entry point is read from extras. The registration entry
 * takes its tactic suffix from the registration mode in extras. The intercept and profile entries
 * take it from the account's current stage through getAccountStageKey. With no extras, no type or
 * an unmatched type, sourcePayload returns an empty map, while eventPayload returns the same fixed
 * identity every time.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;
import com.zennezo.ui.AddressCaptureType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ScreenViewEventCreatorAddressCapture
        extends ScreenViewEventCreator<Map<String, String>> {

    /**
     * Maps the current account status to the stage key used in the tactic, or null if none applies.
     */
    @Nullable
    public static String getAccountStageKey(@NonNull Context context) {
        String result;
        // The account status is fetched from AccountManagerHelper on every call, with no caching
        // in this method.
        AccountInfo.AccountStatus accountStatus = AccountManagerHelper.getAccountInfo(context).getAccountStatus();
        switch (accountStatus) {
            case PREGNANCY:
                result = "preg";
                break;
            // CHILD and CHILD_HARD_STOP fall through to the same "parenting" key.
            case CHILD:
            case CHILD_HARD_STOP:
                result = "parenting";
                break;
            case TRYING_TO_CONCEIVE_MODE:
                result = "ttc";
                break;
            // Any other status gives null. The callers below treat null as empty and then leave
            // the tactic out.
            default:
                result = null;
        }
        return result;
    }

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // Constant identity values that are the same for all three entry points.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "90b468f5dda44ab082205a456240d829");
        payload.put("type", "registration");
        payload.put("name", "address_capture");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // Constant. This is one of the three registration creators in this document that return
        // true.
        return true;
    }

    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // When extras is null the type stays null, so the switch below is skipped and the map is
        // returned empty.
        AddressCaptureType type = extras == null ? null :
                AddressCaptureType.safeValueOf(extras.get("Address_capture_type"));
        Map<String, Object> payload = new HashMap<>(10);
        // This null check is needed because a switch on a null enum reference throws
        // NullPointerException.
        if (type != null) {
            switch (type) {
                case REGISTRATION: {
                    payload.put("internal_form_id", "wte_android_reg_funnel_v1");
                    payload.put("internal_form_page", "address_capture_screen");
                    payload.put("internal_subsource", "initial_registration");
                    // extras is non-null here, because type can only be non-null when extras was
                    // present.
                    String registrationMode = extras.get("Registration_mode");
                    if (!TextUtils.isEmpty(registrationMode)) {
                        // For example, Registration_mode "email" gives
                        // "address_capture_registration_email". An empty or missing mode leaves
                        // the tactic out.
                        payload.put("internal_tactic", String.format(Locale.US, "address_capture_registration_%1$s", registrationMode));
                    }
                    // Only this branch sets internal_form_page; the intercept and profile branches
                    // do not.
                    payload.put("internal_section", "initial_registration");
                    payload.put("internal_page_type", "reg_flow");
                    payload.put("internal_page_id", "initial_reg_address_capture_screen");
                    break;
                }
                case INTERCEPT: {
                    payload.put("internal_form_id", "wte_android_address_capture_intercept_v1");
                    payload.put("internal_subsource", "intercept");
                    // For example, a PREGNANCY status gives "address_capture_intercept_preg". A
                    // status with no stage key leaves the tactic out.
                    String accountStage = getAccountStageKey(context);
                    if (!TextUtils.isEmpty(accountStage)) {
                        payload.put("internal_tactic", String.format(Locale.US, "address_capture_intercept_%1$s", accountStage));
                    }
                    payload.put("internal_section", "today_tab");
                    payload.put("internal_page_type", "intercept");
                    payload.put("internal_page_id", "address_capture_intercept_v1");
                    break;
                }
                case COMPLETE_PROFILE: {
                    payload.put("internal_form_id", "wte_android_address_capture_settings_v1");
                    payload.put("internal_subsource", "complete_profile");
                    // This uses the same stage lookup as the intercept branch with a different
                    // prefix; for example, TRYING_TO_CONCEIVE_MODE gives
                    // "address_capture_profile_ttc".
                    String accountStage = getAccountStageKey(context);
                    if (!TextUtils.isEmpty(accountStage)) {
                        payload.put("internal_tactic", String.format(Locale.US, "address_capture_profile_%1$s", accountStage));
                    }
                    payload.put("internal_section", "settings");
                    payload.put("internal_page_type", "profile");
                    payload.put("internal_page_id", "profile_address_capture_v1");
                    break;
                }
                // Any other constant adds nothing, so an empty map is returned.
                default:
                    break;
            }
        }
        return payload;
    }
}
