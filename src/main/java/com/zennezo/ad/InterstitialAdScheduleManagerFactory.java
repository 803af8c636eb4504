/*
 * Creates and caches one InterstitialScheduleManager per class listed in managerClasses. Each one
 * is built reflectively through its no-arg constructor and initialized with the application
 * context. getPregnancySchedule returns the pregnancy schedule, and trackAppLaunch forwards a
 * launch to every listed manager. PregnancyInterstitialScheduleManager decides whether an
 * interstitial is due from a remote JSON rule and two SharedPreferences values: a session counter,
 * which each launch increments and trackShown clears, and the time of the last show.
 */
package com.zennezo.ad;

import app.preferences.PreferencesAccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.log.CrashLog;

import com.zennezo.abtest.AbTestHolder;
import com.zennezo.abtest.AbTestParser;
import com.zennezo.abtest.AbTestRecord;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class InterstitialAdScheduleManagerFactory {

    /**
     * Guards instances, so concurrent first calls create a single manager per class.
     */
    public static final Object lock = new Object();
    /**
     * Every class here needs a no-arg constructor that reflection can call; getAll fetches or
     * creates one instance per entry.
     */
    public static final Class[] managerClasses = new Class[]{
            PregnancyInterstitialScheduleManager.class
    };
    public static final HashMap<Class, InterstitialScheduleManager> instances =
            new HashMap<>();

    @NonNull
    public static String dump(@NonNull Context context) {
        return null;
    }

    @NonNull
    private static InterstitialScheduleManager[] getAll(@NonNull Context context) {
        InterstitialScheduleManager[] managers =
                new InterstitialScheduleManager[managerClasses.length];
        for (int i = 0; i < managerClasses.length; i++) {
            managers[i] = getInstance(context, managerClasses[i]);
        }
        return managers;
    }

    @NonNull
    private static <T extends InterstitialScheduleManager> T getInstance(
            @NonNull Context appContext, @NonNull Class<T> clazz) {

        synchronized (lock) {
            InterstitialScheduleManager instance = instances.get(clazz);
            if (instance == null) {
                // Reflection failures surface as IllegalArgumentException. Nothing is cached then,
                // so the next call tries again.
                try {
                    instance = clazz.getDeclaredConstructor().newInstance();
                    // init receives the application context, so the cached singleton does not hold
                    // an Activity.
                    instance.init(appContext.getApplicationContext());
                    instances.put(clazz, instance);
                } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
            // The cast is unchecked but holds, because each map entry is keyed by the class it was
            // created from.
            return (T) instance;
        }
    }

    @NonNull
    public static InterstitialScheduleManager getPregnancySchedule(@NonNull Context context) {
        return getInstance(context, PregnancyInterstitialScheduleManager.class);
    }

    public static void trackAppLaunch(@NonNull Context context) {
        InterstitialScheduleManager[] managers = getAll(context);
        for (InterstitialScheduleManager manager : managers) {
            manager.trackAppLaunch();
        }
    }

    public static class PregnancyInterstitialScheduleManager
            extends InterstitialScheduleManager {

        public Context context;
        public SharedPreferences preferences;

        @Override
        public void init(@NonNull Context context) {
            this.context = context;
            preferences = PreferencesAccess.getPreferences(context);
        }

        @NonNull
        public AbTestHolder getConfig() {
            // The remote string is read and parsed on every call, so isNeedToShow and dump reflect
            // the current remote value.
            String jsonString = RemoteConfigReader
                    .getProvider(context).getInterstitialAdsConfig();
            AbTestHolder configs = new AbTestHolder();
            if (!TextUtils.isEmpty(jsonString)) {
                JsonReader reader = new JsonReader(new StringReader(jsonString));
                try {
                    reader.beginObject();
                    // Only the PregnancyFeed key is parsed into a rule. Every other key's value is
                    // skipped, so extra entries do not break parsing.
                    for (; reader.hasNext(); ) {
                        String name = reader.nextName();
                        switch (name) {
                            case "PregnancyFeed": {
                                AbTestRecord record = AbTestParser.readElapseRule(reader);
                                configs.pregnancyFeed = record;
                                break;
                            }
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                } catch (IllegalStateException | IOException ex) {
                    CrashLog.logErrorWithCause("InterstitialAdConfigReader", "Unable to parse config", ex);
                } finally {
                    CommonUtils.closeQuietly(reader);
                }
            }
            // A missing or unparsable rule is replaced by a default AbTestRecord, so callers never
            // get a null pregnancyFeed.
            if (configs.pregnancyFeed == null) {
                CrashLog.logError("InterstitialAdConfigReader", "Interstitial Ad Config [PregnancyFeed] is missing or malformed");
                configs.pregnancyFeed = new AbTestRecord();
            }
            return configs;
        }

        @Override
        @NonNull
        public String dump(@NonNull Context context) {
            AbTestHolder configs = getConfig();
            AbTestRecord record = configs.pregnancyFeed;
            // Long.MIN_VALUE marks that nothing has been shown yet, and it prints as never.
            long lastViewed = preferences.getLong("intad_last_shown_timestamp_ms_preg", Long.MIN_VALUE);
            StringBuilder builder = new StringBuilder();
            // The remote elapse time is printed in whole hours; for example, 86,400,000 ms prints
            // as 24.
            builder.append("PregnancyFeed:")
                    .append("\n- Remote={elapseSessionsCount=").append(record.count)
                    .append(", elapseTime=").append(TimeUnit.MILLISECONDS.toHours(record.timestampMillis))
                    .append(", isEnabled=").append(record.enabled)
                    .append("}")
                    .append("\n- State={sessionsCount=").append(preferences.getInt("intad_sessions_cnt_preg", 1))
                    .append(", lastViewed=").append(lastViewed != Long.MIN_VALUE ? new Date(lastViewed) : "never")
                    .append(", isNeedToShow=").append(isNeedToShow())
                    .append("}");

            return builder.toString();
        }

        @Override
        public boolean isNeedToShow(long timestamp) {
            AbTestHolder configs = getConfig();
            AbTestRecord settings = configs.pregnancyFeed;
            boolean show = settings.enabled;
            if (show) {
                int sessionsCount = preferences.getInt("intad_sessions_cnt_preg", 1);
                if (sessionsCount >= settings.count) {
                    long lastViewedAt = preferences.getLong("intad_last_shown_timestamp_ms_preg", Long.MIN_VALUE);
                    show = isAfter(timestamp, lastViewedAt, settings.timestampMillis);
                } else {
                    show = false;
                }
            }
            return show;
        }

        @Override
        public void trackAppLaunch() {
            // increase count
            SharedPreferences.Editor editor = intField(preferences, "intad_sessions_cnt_preg");
            editor.apply();
        }

        @Override
        public void trackShown() {
            // Recording a show stamps the current time and removes the session counter, which
            // restarts both conditions checked by isNeedToShow.
            preferences.edit()
                    .putLong("intad_last_shown_timestamp_ms_preg", System.currentTimeMillis())
                    .remove("intad_sessions_cnt_preg")
                    .apply();
        }

        @NonNull
        private static SharedPreferences.Editor intField(
                @NonNull SharedPreferences preferences, @NonNull String key) {
            int value = preferences.getInt(key, 0);
            return preferences.edit().putInt(key, value + 1);
        }

        /**
         * True when lastViewedTime plus elapseTime is at or before timestamp, or when nothing has
         * been shown yet. For example, last shown at 1,000 with an elapse of 500 gives true at
         * timestamp 1,500 and false at 1,499.
         */
        private static boolean isAfter(long timestamp, long lastViewedTime, long elapseTime) {
            boolean isAfter = true;
            if (lastViewedTime != Long.MIN_VALUE) {
                // Both calendars hold plain instants, so comparing them equals comparing the
                // millisecond values.
                Calendar lastViewedCalendar = Calendar.getInstance();
                lastViewedCalendar.setTimeInMillis(lastViewedTime);
                lastViewedCalendar.setTimeInMillis(lastViewedCalendar.getTimeInMillis() + elapseTime);

                Calendar currentTimeCalendar = Calendar.getInstance();
                currentTimeCalendar.setTimeInMillis(timestamp);

                isAfter = lastViewedCalendar.compareTo(currentTimeCalendar) <= 0;
            }
            return isAfter;
        }
    }
}
