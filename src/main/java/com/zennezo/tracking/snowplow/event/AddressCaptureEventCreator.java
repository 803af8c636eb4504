/*
 * Builds the address_capture event. Its body is the profile address held in the account store, and
 * its source context names which of three address-capture flows sent it. sourcePayload and
 * eventPayload both read the AccountInfo that AccountManagerHelper returns for the given context.
 * sourcePayload maps the account status to a mode word used in the tactic. eventPayload copies the
 * name and address fields while holding the helper's lock. The extra argument here is an
 * AddressCaptureType rather than a map, and it selects the flow.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;
import com.zennezo.ui.AddressCaptureType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddressCaptureEventCreator extends LazyEventCreator<AddressCaptureType> {

    public AddressCaptureEventCreator() {
        super();
    }

    @Override
    public boolean isSupported(Context context,
                                  Map<String, String> params,
                                  AddressCaptureType addressCaptureType) {
        return true;
    }

    @Override
    public @NonNull List<ContextProvider<AddressCaptureType>> contextProviders() {
        List<ContextProvider<AddressCaptureType>> providers = new ArrayList<>(2);

        providers.add(new SourceContextProvider<>(
                (context, params, type) -> sourcePayload(context, params, type)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable AddressCaptureType type) {
        // The account status picks the mode suffix used in internal_tactic; only the four listed
        // statuses have one.
        final AccountInfo ai = AccountManagerHelper.getAccountInfo(context);
        final AccountInfo.AccountStatus status = ai.getAccountStatus();
        final String mode;
        switch (status) {
            case PREGNANCY:
                mode = "preg";
                break;
            case CHILD:
            case CHILD_HARD_STOP:
                mode = "parenting";
                break;
            case TRYING_TO_CONCEIVE_MODE:
                mode = "ttc";
                break;

            // Any other status leaves mode null, and TextUtils.isEmpty treats null as empty, so
            // internal_tactic is then left out of the map entirely.
            default:
                mode = null;
        }

        Map<String, Object> sourcePayload = new HashMap<>();
        // A null type adds nothing and returns an empty map; params are never read.
        if (type != null) {
            switch (type) {
                case COMPLETE_PROFILE: {
                    sourcePayload.put("internal_form_id", "wte_android_address_capture_settings_v1");
                    sourcePayload.put("internal_subsource", "complete_profile");

                    if (!TextUtils.isEmpty(mode)) {
                        // Example: a PREGNANCY account completing its profile gets
                        // address_capture_profile_preg.
                        sourcePayload.put("internal_tactic", String.format(Locale.US, "address_capture_profile_%1$s", mode));
                    }

                    sourcePayload.put("internal_section", "settings");
                    sourcePayload.put("internal_page_type", "profile");
                    sourcePayload.put("internal_page_id", "profile_address_capture_v1");

                    break;
                }
                case REGISTRATION: {
                    // Only the registration flow sets internal_form_page.
                    sourcePayload.put("internal_form_id", "wte_android_reg_funnel_v1");
                    sourcePayload.put("internal_form_page", "address_capture_screen");
                    sourcePayload.put("internal_subsource", "initial_registration");

                    if (!TextUtils.isEmpty(mode)) {
                        sourcePayload.put("internal_tactic", String.format(Locale.US, "address_capture_registration_%1$s", mode));
                    }

                    sourcePayload.put("internal_section", "initial_registration");
                    sourcePayload.put("internal_page_type", "reg_flow");
                    sourcePayload.put("internal_page_id", "initial_reg_address_capture_screen");

                    break;
                }
                case INTERCEPT: {
                    sourcePayload.put("internal_form_id", "wte_android_address_capture_intercept_v1");
                    sourcePayload.put("internal_subsource", "intercept");

                    if (!TextUtils.isEmpty(mode)) {
                        // Example: a TRYING_TO_CONCEIVE_MODE account in the intercept gets
                        // address_capture_intercept_ttc, while CHILD and CHILD_HARD_STOP accounts
                        // both map to parenting.
                        sourcePayload.put("internal_tactic", String.format(Locale.US, "address_capture_intercept_%1$s", mode));
                    }

                    sourcePayload.put("internal_section", "today_tab");
                    sourcePayload.put("internal_page_type", "intercept");
                    sourcePayload.put("internal_page_id", "address_capture_intercept_v1");
                    break;
                }
            }
        }
        return sourcePayload;
    }

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                         @NonNull Map<String, String> params,
                                                         @Nullable AddressCaptureType type) {
        final Map<String, Object> payload = new HashMap<>();
        try {
            // The lock is taken before the account is read and released in finally, so it is freed
            // even when a read throws, and all the fields are read together under it.
            AccountManagerHelper.lock();
            final AccountInfo ai = AccountManagerHelper.getAccountInfo(context);
            payload.put("first_name", ai.getString("FirstName", null));
            payload.put("last_name", ai.getString("LastName", null));
            payload.put("address1", ai.getString("Address1", null));
            payload.put("address2", ai.getString("Address2", null));
            payload.put("city", ai.getString("City", null));
            payload.put("state", ai.getString("State", null));
            // Zip is preferred, with PostalCode as the fallback when Zip is absent. Java evaluates
            // the inner getString first, whether or not Zip is present.
            payload.put("postal_code", ai.getString("Zip", ai.getString("PostalCode", null)));
            // is_new is true only for the registration flow; a null type gives false.
            payload.put("is_new", type == AddressCaptureType.REGISTRATION);
        } finally {
            AccountManagerHelper.unlock();
        }
        return payload;
    }

    @Override
    public @NonNull String eventSchema() {
        return "iglu:com.ehg-pp/address_capture/jsonschema/1-0-0";
    }
}
