/*
 * Builds registration events for the initial registration flow, with event data that is always
 * empty; all detail goes into the source context. An event is created only when the payload's
 * "Section" is "Initial_registration" and the extras carry a non-empty "Registration_mode" and
 * "Registration_flow_version". The source context adds fixed section and form values, plus a
 * tactic and page id derived from the registration mode.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorAdditionalInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RegistrationEventCreator extends LazyEventCreator<Map<String, String>> {
	@Override
	@NonNull
	public String eventSchema() {
		return "iglu:com.ehg-pp/registration/jsonschema/1-0-0";
	}

	@NonNull
	@Override
	public List<ContextProvider<Map<String, String>>> contextProviders() {
		List<ContextProvider<Map<String, String>>> contextProviders = new ArrayList<>(2);
		contextProviders.add(new SourceContextProvider<>(this::sourcePayload));
		ContextProvider userContext = SnowplowTracker.getUserContext();
		contextProviders.add(userContext);
		return contextProviders;
	}

	@NonNull
	public final Map<String, Object> sourcePayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable Map<String, String> extras) {
		Map<String, Object> data = new HashMap<>();
		final String registrationMode;
		if (extras != null) {
			registrationMode = extras.get("Registration_mode");
		} else {
			registrationMode = null;
		}
		data.put("internal_subsource", "initial_registration");
		data.put("internal_section", "initial_registration");
		data.put("internal_page_type", "reg_flow");
		data.put("internal_form_page", "email_capture_screen");
		data.put("internal_form_id", "wte_android_reg_funnel_v1");
		// For events made by create, isSupported has already required a non-empty mode. Example:
		// mode "email" with an empty suffix gives tactic "welcome_duedate_picker_email" and page
		// id "email_capture_screen_email".
		if (!TextUtils.isEmpty(registrationMode)) {
			String suffix = FormImpressionEventCreatorAdditionalInfo.createTacticSuffix(context);
			data.put("internal_tactic", String.format(Locale.US, "welcome_duedate_picker_%1$s%2$s", registrationMode, suffix));
			data.put("internal_page_id", String.format(Locale.US, "email_capture_screen_%1$s", registrationMode));
		}
		return data;
	}

	@Nullable
	@Override
	public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable Map<String, String> extras) {
		// The event carries no data fields of its own.
		return Collections.emptyMap();
	}

	@Override
	public boolean isSupported(Context context, Map<String, String> payload, Map<String, String> extras) {
		String screen = payload.get("Section");
		final String registrationMode;
		final String flowVersion;
		if (extras != null) {
			registrationMode = extras.get("Registration_mode");
			flowVersion = extras.get("Registration_flow_version");
		} else {
			registrationMode = null;
			flowVersion = null;
		}
		// TextUtils.equals treats null as no match and TextUtils.isEmpty treats null as empty, so
		// missing extras or keys return false.
		return TextUtils.equals(screen, "Initial_registration")
			&& !TextUtils.isEmpty(registrationMode)
			&& !TextUtils.isEmpty(flowVersion);
	}
}
