package app.tracking4;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennezo.WTEApplication;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.consent2.CommonUtils;
import app.consent3.ConsentManager;
import app.consent3.ListenerManager;
import app.consent3.UserConsentListener;
import consent.webview.BootstrapHelper;
import util.ContributorKey;

/**
 * Sends analytics events to {@link FirebaseAnalytics} and applies the user's
 * consent choices reported through {@link UserConsentListener}.
 */
public final class FirebaseAnalyticsTracker extends CommonUtils implements UserConsentListener {
	public FirebaseAnalytics analytics;
	public ContributorKey pendingEvent;
	public Boolean analyticsConsent;
	public Boolean adConsent;

	@Override
	public final void onStop() {
		// A held event is flushed here even if the logging flag is still unset.
		if (this.pendingEvent != null) {
			logEventInternal((String) this.pendingEvent.first, (Map<String, String>) this.pendingEvent.second);
			this.pendingEvent = null;
		}
	}

	@Override
	public final void onEventData(@Nullable Object source, @NonNull String event, @Nullable Map<String, String> params) {
		// Hold back the A/B tests event until the application flag is set.
		if (TextUtils.equals(event, "AB_tests") &&
				!WTEApplication.sLoggingEnabled) {
			// Only the latest held event is kept. Earlier ones are replaced and never logged.
			this.pendingEvent = new ContributorKey(event, params);
		} else {
			logEventInternal(event, params);
		}
	}

	@Override
	public final void onMessage(@NonNull String name) {
		Bundle params = new Bundle(1);
		params.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
		this.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
	}

	@Override
	public final void onSettings(@NonNull LinkedHashMap<String, String> properties) {
		Set<Map.Entry<String, String>> entries = properties.entrySet();
		for (Map.Entry<String, String> item : entries) {
			this.analytics.setUserProperty(item.getKey(), item.getValue());
		}
	}

	@Override
	public final void onUserConsentChanged(int choice, @Nullable Boolean consent) {
		// 2 selects analytics storage and 268435457 selects the ad types. onInit reads and
		// subscribes the same ids.
		if (choice == 2) {
			// An unchanged value returns early, so setConsent is not repeated.
			if (Objects.equals(this.analyticsConsent, consent)) {
				return;
			}
			this.analyticsConsent = consent;
		} else if (choice == 268435457) {
			if (Objects.equals(this.adConsent, consent)) {
				return;
			}
			this.adConsent = consent;
		} else {
			// Stop on unsupported user consent changes.
			return;
		}
		this.updateConsent(this.analyticsConsent, this.adConsent);
	}

	/**
	 * Helper method for setting the user's consent in the API in one go.
	 * Take a null value to ignore the user's choice for a specific consentType
	 */
	public final void updateConsent(@Nullable Boolean analytics, @Nullable Boolean ad) {
		EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
				new EnumMap<>(FirebaseAnalytics.ConsentType.class);
		if (analytics != null) {
			consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
					Boolean.TRUE.equals(analytics) ?
							FirebaseAnalytics.ConsentStatus.GRANTED :
							FirebaseAnalytics.ConsentStatus.DENIED);
		}
		if (ad != null) {
			FirebaseAnalytics.ConsentStatus status;
			if (Boolean.TRUE.equals(ad)) {
				status = FirebaseAnalytics.ConsentStatus.GRANTED;
			} else {
				status = FirebaseAnalytics.ConsentStatus.DENIED;
			}
			consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
			// One ad choice drives ad storage, ad user data and ad personalization together.
			putConsentType(consent, "AD_USER_DATA", status);
			putConsentType(consent, "AD_PERSONALIZATION", status);
		}
		consent.toString();
		this.analytics.setConsent(consent);
		// Collection is switched on after every update, even when everything is denied or null.
		// What is stored is governed by the consent map.
		this.analytics.setAnalyticsCollectionEnabled(true);
	}

	/**
	 * Puts the SDK's consent type of that name, looked up by name as the consent SDK's Firebase
	 * bridge (CmpDataManager) does. A measurement SDK without that type (the served one knows only
	 * ANALYTICS_STORAGE and AD_STORAGE) leaves the map as it is.
	 */
	private static void putConsentType(
			@NonNull Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent,
			@NonNull String name, @NonNull FirebaseAnalytics.ConsentStatus status) {
		for (FirebaseAnalytics.ConsentType type : FirebaseAnalytics.ConsentType.values()) {
			if (type.name().equals(name)) {
				consent.put(type, status);
				return;
			}
		}
	}

	public final void logEventInternal(@Nullable String event, @Nullable Map<String, String> data) {
		FirebaseAnalytics analytics = this.analytics;
		// Truncate event's name.
		if (!TextUtils.isEmpty(event) && event.length() > 40) {
			event = event.substring(0, 40);
		}
		Bundle bundle;
		if (data == null) {
			// A null map logs the event without parameters. Keys are never truncated.
			bundle = Bundle.EMPTY;
		} else {
			// Truncate field values.
			bundle = new Bundle(data.size());
			for (Map.Entry<String, String> entry : data.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Values are cut to 100 characters, so a 150-character value keeps its first 100.
				if (!TextUtils.isEmpty(value) && value.length() > 100) {
					value = value.substring(0, 100);
				}
				bundle.putString(key, value);
			}
		}
		analytics.logEvent(event, bundle);
	}

	@Override
	public final void onInit(@NonNull Context context) {
		// Initialize Firebase SDK
		FirebaseApp.initializeApp(context);
		// This must run before any other callback, since they all dereference analytics.
		this.analytics = FirebaseAnalytics.getInstance(context);

		// Apply the stored consent choices.
		final ListenerManager mgr = BootstrapHelper.getListenerManager(context);
		ConsentManager callbacks = mgr.getCallbacks();
		// A null status leaves that consent type out of the map.
		this.analyticsConsent = callbacks.getConsentStatus(2);
		this.adConsent = callbacks.getConsentStatus(268435457);
		updateConsent(this.analyticsConsent, this.adConsent);

		// Listen for consent changes.
		mgr.addListener(2, this);
		mgr.addListener(268435457, this);
	}
}
