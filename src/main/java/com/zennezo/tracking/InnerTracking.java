/*
 * App-wide tracker that hands out a per-session id and passes app lifecycle calls to a
 * SessionHelper and to the entry and recommended products tracking managers. init must run first,
 * since it fills every field, builds the helper and registers an in-app messaging impression
 * listener. On the helper's short-inactivity callback, trackAppLaunch reruns the launch
 * bookkeeping across several counters and managers. On session expiry it only clears the deep link
 * referrer and restarts the two managers. An impression, or an open from a remote notification,
 * marks the in-app messaging prompt as shown in session storage.
 */
package com.zennezo.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.InterstitialAdScheduleManagerFactory;
import com.zennezo.utils.AppLaunchUtils;
import com.zennezo.utils.BabyAgeUtils;
import com.zennezo.utils.PromoUtils;
import com.zennezo.utils.SessionStorage;
import com.zennezo.utils.prompts.InAppMessagingPrompt;
import com.zennezo.utils.prompts.PromptsManager;

import java.util.UUID;

public class InnerTracking extends BaseTracker implements AppSessionProvider,
        AppLifecycleListener {
    /**
     * Guards creation of the app session id so that concurrent callers agree on one value.
     */
    public static final Object LOCK = new Object();

    public Context context;
    public SharedPreferences preferences;
    public PromptsManager promptsManager;
    public SessionStorage sessionStorage;
    public EntryTrackingManager entryTrackingManager;
    public RecommendedProductsTrackingManager productsTrackingManager;

    public SessionHelper sessionHelper;

    public final FirebaseInAppMessagingImpressionListener impressionListener;
    {
        impressionListener = InnerTracking::logImpression;
    }

    /**
     * Marks the prompt as shown for this session whenever an in-app message impression is
     * reported.
     */
    public static void logImpression(InAppMessage inAppMessage) {
        SessionStorage.getInstance().set(InAppMessagingPrompt.KEY_IS_SHOWN, Boolean.TRUE);
        new StringBuilder().append("FIAM. impressionDetected: inAppMessage=").append(inAppMessage);
    }

    /**
     * Returns the id kept in session storage and creates a random UUID on first use; before init
     * there is no storage and the result is an empty string. The check and the write run under
     * LOCK so that only one id is stored.
     */
    @AnyThread
    @NonNull
    @Override
    public String getAppSessionUid() {
        String uid;
        synchronized (LOCK) {
            final SessionStorage sessionStorage = this.sessionStorage;
            if (sessionStorage != null) {
                uid = (String) sessionStorage.get("com.zennezo.tracking.APP_SESSION_UID");
                if (TextUtils.isEmpty(uid)) {
                    uid = UUID.randomUUID().toString();
                    sessionStorage.set("com.zennezo.tracking.APP_SESSION_UID", uid);
                }
            } else {
                uid = "";
            }
        }
        return uid;
    }

    /**
     * Order of steps: session storage is recycled first, then the launch counters in the default
     * shared preferences, the prompts, remote config and interstitial scheduling are updated, and
     * finally the two managers restart.
     */
    public final void trackAppLaunch(Context context) {
        sessionStorage.recycle();
        AppLaunchUtils.appLaunched(preferences);
        BabyAgeUtils.trackAppLaunch(preferences);
        PromoUtils.trackAppLaunch(preferences);
        promptsManager.trackAppLaunches();
        RemoteConfigReader.getProvider(context).prepare(context);
        InterstitialAdScheduleManagerFactory.trackAppLaunch(context);
        entryTrackingManager.onAppStart();
        productsTrackingManager.onAppStart();
    }

    @Override
    public void init(@NonNull Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.promptsManager = PromptsManager.getInstance(context);
        this.sessionStorage = SessionStorage.getInstance();
        this.entryTrackingManager = EntryTrackingManager.getInstance(context);
        this.productsTrackingManager = RecommendedProductsTrackingManager.getInstance(context);

        this.sessionHelper = new SessionHelper() {
            @Override
            public void onShortInactivity() {
                trackAppLaunch(InnerTracking.this.context);
            }

            @Override
            public void onSessionExpired() {
                restartTracking(InnerTracking.this.context);
            }
        };

        FirebaseInAppMessaging.getInstance().addImpressionListener(this.impressionListener);
    }


    /**
     * Session expiry does less than a launch: the counters stay as they are, and only the referrer
     * is cleared and the managers restarted.
     */
    public final void restartTracking(Context context) {
        TrackingManager2.getInstance(context).setDeepLinkingReferrer(null);
        entryTrackingManager.onAppStart();
        productsTrackingManager.onAppStart();
    }

    @Override
    public void onDeepLinkingReferrer(@Nullable String referrer) {
        if (TrackingConfig2.Value.REFERRER_NOTIFICATION_REMOTE_OTHER.equals(referrer)) {
            // Suppress the in-app messaging prompt when opened from a remote notification
            SessionStorage.getInstance().set(InAppMessagingPrompt.KEY_IS_SHOWN, Boolean.TRUE);
            new StringBuilder().append("FIAM. onDeepLinkingReferrer: ").append(referrer)
                    .append(". Disabling InAppMessagingPrompt");
        }
    }

    @Override
    public void onCreate(@NonNull Context context) {
        sessionHelper.onResume();
    }

    /**
     * checkSession runs before the managers start, so any restart from its callbacks is done
     * before their onStart.
     */
    @Override
    public void onStart(@NonNull Context context) {
        sessionHelper.checkSession();
        this.entryTrackingManager.onStart();
        this.productsTrackingManager.onStart();
    }

    @Override
    public void onPause(@NonNull Context context) {
        sessionHelper.touch();
    }

    @Override
    public void onStop(@NonNull Context context) {
        this.entryTrackingManager.onStop();
        this.productsTrackingManager.onStop();
    }
}
