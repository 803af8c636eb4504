/*
 * Resets per-launch tracking state and relays lifecycle callbacks to the timer in sessionTimer and
 * to the impression handler. onInit must run first, because it fills every field the other
 * callbacks read. onStart and onAttachContext stamp the timer, and onResume and onAttachContext
 * ask it to check. onPause drops queued impression messages. trackAppLaunch, also reached from
 * logout, rotates the stored launch timestamps, resets launch-consumed flags and finishes launch
 * tasks. It then prepares remote config and ad scheduling and clears both trackers' dedup state.
 */
package app.tracking4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.consent2.CommonUtils;
import app.consent4.TaskRunnable;
import app.error.MappingUtils;
import app.helpers.AppHelpers;
import app.preferences.PreferencesAccess;
import app.tasks.InAppMessagingPrompt;
import app.tasks.Task2;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.InterstitialAdScheduleManagerFactory;
import com.zennezo.tracking.TrackingConfig2;
import com.zennezo.utils.ConcurrentKeyValueStore;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.SharedStore;

public final class AppLaunchTracker extends CommonUtils implements ConsentListener {

    public static final Object LOCK = new Object();

    public ConcurrentKeyValueStore leadSourceStore;
    public TrackingHub routineTrackers;
    public TrackingHub impressionHandlers;
    public SharedPreferences prefs;
    public TaskRunnable sessionTimer;
    public MiscHelpers launchTasks;
    /**
     * Kept from onInit so that logout, which receives no context, can pass one to trackAppLaunch.
     */
    public Context appContext;

    @Override
    public void onInit(@NonNull Context context) {
        appContext = context;
        prefs = PreferencesAccess.getPreferences(context);
        launchTasks = AppHelpers.createAccountProviders(context);
        leadSourceStore = SharedStore.SHARED_STORE;
        routineTrackers = TrackingHub.getInstance(context);
        impressionHandlers = TrackingHub.getSecondaryInstance(context);
        // The timer is given this tracker and the code 2; onStart and onAttachContext set its
        // timestamp.
        sessionTimer = new TaskRunnable(this, 2);
    }

    @Override
    public void onStart() {
        sessionTimer.timestamp = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        sessionTimer.check();
    }

    @Override
    public void onPause() {
        // Only the first ImpressionHandler in the secondary hub is used. Its handleMessage acts on
        // codes 0 and 1, so removing both drops impressions still queued and none are reported
        // once paused.
        Handler handler = ((ImpressionHandler[]) impressionHandlers.data)[0].handler;
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    public void onAttachContext(@NonNull Context context) {
        // check runs against the previous timestamp before the new one is stored; swapping the two
        // lines would always measure from now.
        sessionTimer.check();
        sessionTimer.timestamp = System.currentTimeMillis();
    }

    /**
     * A launch from a remote notification uses up this round's in-app message, so the in-app
     * messaging prompt is marked handled and doesn't show on top of the notification's screen.
     */
    public final void onDeepLinkingReferrer(@Nullable String referrer) {
        // Calling equals on the constant lets a null referrer fall through as no match.
        if (TrackingConfig2.Value.REFERRER_NOTIFICATION_REMOTE_OTHER.equals(referrer)) {
            for (Task2 task : (Task2[]) launchTasks.primary) {
                if (task instanceof InAppMessagingPrompt) {
                    ((InAppMessagingPrompt) task).markHandled();
                }
            }
        }
    }

    @Override
    public void logout() {
        trackAppLaunch(appContext);
    }

    public final void trackAppLaunch(@NonNull Context context) {
        // Lead sources gathered in the shared store during the last launch are dropped first.
        leadSourceStore.map.clear();

        SharedPreferences prefs = this.prefs;
        long currentTime = System.currentTimeMillis();
        // Long.MIN_VALUE marks a missing value, so the very first launch writes only al_timestamp.
        // On later launches the old al_timestamp moves to al_prev_timestamp. Example: launches at
        // 1000 and 5000 leave al_timestamp 5000 and al_prev_timestamp 1000.
        long previousTime = prefs.getLong("al_timestamp", Long.MIN_VALUE);
        SharedPreferences.Editor editor = prefs.edit();
        editor
            .putLong("al_timestamp", currentTime);
        if (previousTime != Long.MIN_VALUE) {
            editor.putLong("al_prev_timestamp", previousTime);
        }
        editor.apply();

        com.valtator.google.c_2.s(this.prefs, "bas_is_launch_consumed", false);

        SharedPreferences.Editor edit = this.prefs.edit();
        // Exactly the first three default indexes are used. An index above zero gets a key built
        // from the index and the prefix, any other index gets the bare key, and each key is set to
        // false.
        int[] intArray = com.zennezo.utils.CommonUtils.DEFAULT_INDEXES;
        for (int i = 0; i < 3; i++) {
            int index = intArray[i];
            edit.putBoolean(index > 0 ? MappingUtils.concatIntAndString(index, "cpm_is_launch_consumed_")
                            : "cpm_is_launch_consumed", false);
        }
        edit.apply();

        Task2[] tasks = (Task2[]) launchTasks.primary;
        // Exactly the first 13 launch tasks are finished, so the array must hold at least that
        // many or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < 13; i++) {
            tasks[i].finish();
        }

        RemoteConfigReader.getProvider(context).prepare(context);
        InterstitialAdScheduleManagerFactory.trackAppLaunch(context);

        // Both hubs are cleared last. Emptying the first impression handler's seenEvents lets
        // items already reported report impressions again in the new launch.
        routineTrackers.clearAll();
        ((ImpressionHandler[]) impressionHandlers.data)[0].seenEvents.clear();
    }
}
