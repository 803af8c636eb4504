/*
 * Sends events, screen views and user properties to Firebase Analytics and keeps its analytics and
 * ad storage consent in step with ConsentManager. init must run first: it creates the analytics
 * instance, reads both consent states, pushes them as a consent map and registers for later
 * changes. Those changes are pushed again only when a value actually differs. Event names are cut
 * to 40 characters and parameter values to 100 before logging. An "AB_tests" event raised while
 * the app is in the background waits in one pending slot until the next onResume.
 */
package com.zennezo.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennezo.ZenneZoConfig;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.OnUserConsentChangeListener;

import java.util.EnumMap;
import java.util.Map;

public class FirebaseTracker extends BaseTracker implements OnUserConsentChangeListener {

    /**
     * Assigned in init; every logging method dereferences it, so none may run before init.
     */
    public FirebaseAnalytics analytics;
    /**
     * Last known consent for analytics storage; null means no state yet and leaves that type out
     * of the consent map.
     */
    @Nullable
    public Boolean analyticsConsent;
    @Nullable
    public Boolean adStorageConsent;
    /**
     * Holds at most one postponed event; a second background AB test event replaces the first.
     */
    public Pair<String, Map<String,String>> pendingEvent;

    /**
     * Null or empty values, and values within maxLength, come back unchanged; longer ones keep
     * their first maxLength characters, so a 45-character name with maxLength 40 loses its last 5.
     */
    public static String truncateValue(String eventName, String s, int maxLength) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        if (s.length() <= maxLength) {
            return s;
        }

        new StringBuilder()
                .append("Need to truncate value for ")
                .append(eventName)
                .append(": ")
                .append(s)
                .append(", to be ")
                .append(maxLength)
                .append(" chars long");

        final String truncated = s.substring(0, maxLength);

        return truncated;
    }

    /**
     * Only Boolean.TRUE grants; FALSE denies.
     */
    @NonNull
    public static FirebaseAnalytics.ConsentStatus toConsentStatus(@NonNull Boolean consent) {
        return Boolean.TRUE.equals(consent)
                ? FirebaseAnalytics.ConsentStatus.GRANTED
                : FirebaseAnalytics.ConsentStatus.DENIED;
    }

    /**
     * Builds an EnumMap with an entry only for each non-null consent, so two nulls give an empty
     * map.
     */
    @NonNull
    public static Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>
    buildConsentMap(@Nullable Boolean analytics,
                    @Nullable Boolean adStorage) {
        final Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map =
                new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        if (analytics != null) {
            map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, toConsentStatus(analytics));
        }

        if (adStorage != null) {
            map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, toConsentStatus(adStorage));
        }

        return map;
    }

    public final String truncateEventName(String eventName) {
        return truncateValue("event name", eventName, 40);
    }

    /**
     * Keys are kept as given and only the values are truncated; each key is passed as the name for
     * the truncation message.
     */
    public final Bundle toBundle(Map<String,String> params) {
        final Bundle bundle = new Bundle(params.size());

        for (Map.Entry<String,String> e : params.entrySet()) {
            final String key = e.getKey();

            bundle.putString(key, truncateValue(key, e.getValue(), 100));
        }

        return bundle;
    }

    public final void updateConsent(
            @NonNull String tag,
            @Nullable Boolean analyticsConsent,
            @Nullable Boolean adStorageConsent) {
        final Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap =
                buildConsentMap(analyticsConsent, adStorageConsent);

        new StringBuilder().append(tag).append(". User consent = ").append(consentMap);

        this.analytics.setConsent(consentMap);
    }

    @Override
    public void init(@NonNull Context context) {
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);

        final ConsentManager manager = ConsentManager.getInstance(context);

        // 2: analytics storage consent, 268435457: ad storage consent
        analyticsConsent = manager.getUserConsentState(2);
        adStorageConsent = manager.getUserConsentState(268435457);

        updateConsent("init", analyticsConsent, adStorageConsent);

        // Registering for both flags sends each later change to onUserConsentChanged below.
        manager.registerUserConsentChangedListener(2, this);
        manager.registerUserConsentChangedListener(268435457, this);
    }

    /**
     * Unknown flags change nothing. ObjectsCompat.equals treats two nulls as equal, so a repeated
     * state, null included, sends no update.
     */
    @Override
    public void onUserConsentChanged(int flag, @Nullable Boolean consent) {
        boolean hasChanges = false;
        switch (flag) {
            case 2:
                if (!ObjectsCompat.equals(analyticsConsent, consent)) {
                    analyticsConsent = consent;
                    hasChanges = true;
                }
                break;
            case 268435457:
                if (!ObjectsCompat.equals(adStorageConsent, consent)) {
                    adStorageConsent = consent;
                    hasChanges = true;
                }
                break;
        }

        if (hasChanges) {
            updateConsent("onUserConsentChanged", analyticsConsent, adStorageConsent);
        }
    }

    /**
     * Logs the postponed event once and clears the slot so the next resume does not log it again.
     */
    @Override
    public void onResume(@NonNull Context context) {
        if (pendingEvent != null) {
            logEvent(pendingEvent.first, pendingEvent.second);
            pendingEvent = null;
        }
    }

    @Override
    public void trackUserProperties(@NonNull Map<String, String> properties) {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            analytics.setUserProperty(property.getKey(), property.getValue());
        }
    }

    @Override
    public void trackEvent(
            @NonNull String event,
            @NonNull Map<String, String> attributes,
            @Nullable Object params) {
        // AB test events sent while the app is in background are postponed until onResume
        if (TextUtils.equals(event, "AB_tests") &&
                !ZenneZoConfig.AppVisibility.isForeground()) {
            pendingEvent = Pair.create(event, attributes);
        } else {
            logEvent(event, attributes);
        }
    }

    /**
     * Null attributes are logged with an empty bundle.
     */
    public final void logEvent(String event, Map<String, String> attributes) {
        this.analytics.logEvent(
                truncateEventName(event),
                (attributes == null) ? Bundle.EMPTY : toBundle(attributes));
    }

    /**
     * Logs a screen_view event under the given name, which may be null and is not truncated.
     */
    @Override
    public void trackScreen(@NonNull Activity activity, @Nullable String screenName) {
        Bundle params = new Bundle(1);

        params.putString("screen_name", screenName);

        analytics.logEvent("screen_view", params);
    }
}
