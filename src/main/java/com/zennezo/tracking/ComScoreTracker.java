/*
 * Starts comScore Analytics with a persistent cs_ucfr label that reflects the user's consent, and
 * keeps that label current through consent-change notifications. init must run first, because
 * onUserConsentChanged looks up the publisher configuration that init registered under the same
 * secret.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.zennezo.ZenneZoConfig;
import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.OnUserConsentChangeListener;

import java.util.HashMap;
import java.util.Map;

public class ComScoreTracker extends BaseTracker implements OnUserConsentChangeListener {

    @Nullable
    public Boolean userConsent;

    @Override
    public void init(@NonNull Context context) {
        ConsentManager consentManager = ConsentManager.getInstance(context);
        userConsent = consentManager.getUserConsentState(1);

        Map<String, String> labels = new HashMap<>();
        // toConsentLabel turns TRUE, FALSE and null into "1", "0" and an empty string.
        labels.put("cs_ucfr", toConsentLabel(userConsent));
        PublisherConfiguration config = new PublisherConfiguration.Builder()
            .publisherId(ZenneZoConfig.ComScore.getSecret())
            .persistentLabels(labels)
            .build();
        Analytics.getConfiguration().addClient(config);
        Analytics.setLogLevel(30001);

        /* Starting the Analytics session. */
        Analytics.start(context);
        // The listener is registered only after Analytics.start, so label updates target a session
        // that has already started.
        consentManager.registerUserConsentChangedListener(1, this);
    }

    @Override
    public void onUserConsentChanged(int part, @Nullable Boolean userConsent) {
        // Unchanged values are ignored; a real change rewrites the persistent label and then calls
        // Analytics.notifyHiddenEvent.
        if (!ObjectsCompat.equals(this.userConsent, userConsent)) {
            this.userConsent = userConsent;
            PublisherConfiguration pc = Analytics.getConfiguration()
                .getPublisherConfiguration(ZenneZoConfig.ComScore.getSecret());
            // The lookup key must match the publisherId used in init, or no configuration will be
            // found to update.
            pc.setPersistentLabel("cs_ucfr", toConsentLabel(userConsent));
            Analytics.notifyHiddenEvent();
        }
    }

    @NonNull
    public static String toConsentLabel(@Nullable Boolean userConsent) {
        final String s;
        if (userConsent == null) {
            s = "";
        } else {
            s = Boolean.TRUE.equals(userConsent) ? "1" : "0";
        }
        return s;
    }
}
