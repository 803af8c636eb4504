/*
 * Reads consent type 1 once at start, sends it to comScore Analytics as the persistent label
 * cs_ucfr of the publisher keyed by the configured secret, and starts Analytics. After that, as
 * the type 1 listener, it looks up that same publisher by the same secret and rewrites the label
 * whenever the consent value really changes.
 */
package app.tracking4;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.zennezo.ZenneZoConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.consent2.CommonUtils;
import app.consent3.ListenerManager;
import app.consent3.UserConsentListener;
import consent.webview.BootstrapHelper;

/**
 * Audience measurement: reports consent 1 as the persistent label cs_ucfr.
 */
public final class ComscoreTracker extends CommonUtils implements UserConsentListener {

    /**
     * The last consent value seen. Each change is compared with it, so a repeated value does
     * nothing.
     */
    @Nullable
    public Boolean userConsent;

    @Override
    public void onInit(@NonNull Context context) {
        ListenerManager manager = BootstrapHelper.getListenerManager(context);
        userConsent = manager.getCallbacks().getConsentStatus(1);
        Map<String, String> labels = new HashMap<>();
        labels.put("cs_ucfr", toConsentLabel(userConsent));
        PublisherConfiguration config = new PublisherConfiguration.Builder()
                .publisherId(ZenneZoConfig.ComScore.getSecret())
                .persistentLabels(labels)
                .build();
        Analytics.getConfiguration().addClient(config);
        Analytics.start(context);
        // Registered after the start, so later changes update the publisher configured here.
        manager.addListener(1, this);
    }

    @Override
    public void onUserConsentChanged(int type, @Nullable Boolean consent) {
        // Objects.equals treats null as a value, so going from null to null is skipped, while
        // going from null to false updates the label.
        if (!Objects.equals(userConsent, consent)) {
            userConsent = consent;
            PublisherConfiguration config = Analytics.getConfiguration()
                    .getPublisherConfiguration(ZenneZoConfig.ComScore.getSecret());
            config.setPersistentLabel("cs_ucfr", toConsentLabel(consent));
            // A hidden event makes the new label go out without counting a view.
            Analytics.notifyHiddenEvent();
        }
    }

    /**
     * null gives "", true "1" and false "0".
     */
    @NonNull
    public static String toConsentLabel(@Nullable Boolean consent) {
        // For example, Boolean.FALSE takes the second branch and gives "0".
        return consent == null ? "" : consent ? "1" : "0";
    }
}
