/*
 * Static helpers shared by the tracking classes. They fan lifecycle calls out to an array of
 * Tracker objects and pick trackers by class. They normalize action names, values, titles and
 * paths into tracking form, and map integer codes and enums to tracking labels. Lead sources are
 * kept as pairs of sub source and tactic in the default SharedPreferences, one key pair per signup
 * kind, so a value saved at signup can be read back later. The remaining helpers build the
 * property maps for baby-routine events and pick video progress milestones.
 */
package com.zennezo.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.feeding.BreastfeedingTimerActivity;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.DiaperActivity;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingManager2Helper {
    /**
     * Read by checkMainThread on every call; because it is public and mutable, setting it to false
     * turns off the main-thread check everywhere.
     */
    public static boolean checkThreadEnabled = true;

    /**
     * Uses the TrackingManager2 class name, so messages logged from these helpers carry the same
     * tag as the manager.
     */
    public static final String logTag = TrackingManager2.class.getName();

    public static final boolean TRACKING_LOGS_EXPANDED = false;

    /** Tracking properties. */
    /* package */ static final String ROUTINE_TYPE_PROP = "routine_type";
    /* package */ static final String TIME_OF_EVENT_PROP = "time_of_event";
    /* package */ static final String ACTION_TAP_PROP = "action";
    /* package */ static final String DETAILS_PROP = "details";
    /* package */ static final String HAS_NOTES_PROP = "has_notes";
    /* package */ static final String INTERNAL_TACTIC_PROP = "internal_tactic";

    /**
     * The labels returned by getSourceTrackingName and normalizeCurationSource; "other" is the
     * fallback for anything unrecognized.
     */
    private static final String RECOMMENDED_LABEL = "recommended";
    private static final String CURATED_LABEL = "curated";
    private static final String OTHER_LABEL = "other";

    /**
     * The milestone event names returned by getVideoProgressEvent, one for each quarter reached.
     */
    private static final String TRACKING_VIDEO_VIEW_25_EVENT = "Video_view_25";
    private static final String TRACKING_VIDEO_VIEW_50_EVENT = "Video_view_50";
    private static final String TRACKING_VIDEO_VIEW_75_EVENT = "Video_view_75";

    /**
     * A hierarchy of the lifecycle of the Trackers.
     */
    public enum LifecycleEvent implements LifecycleCallback {
        /**
         * Each constant wraps a lambda that calls the matching Tracker method; the param argument
         * is ignored by all of them.
         */
        INIT((context, tracker, param) -> tracker.init(context)),
        ON_CREATE((context, tracker, param) -> tracker.onCreate(context)),
        ON_START((context, tracker, param) -> tracker.onStart(context)),
        ON_RESUME((context, tracker, param) -> tracker.onResume(context)),
        ON_PAUSE((context, tracker, param) -> tracker.onPause(context)),
        ON_STOP((context, tracker, param) -> tracker.onStop(context)),
        ON_DESTROY((context, tracker, param) -> tracker.onDestroy(context));

        @NonNull
        public final LifecycleCallback callback;

        LifecycleEvent(@NonNull LifecycleCallback callback) {
            this.callback = callback;
        }

        /**
         * Delegates to the wrapped lambda, so a constant can be passed wherever a
         * LifecycleCallback is expected, as dispatchLifecycle does.
         */
        @Override
        public void dispatch(@NonNull Context context, @NonNull Tracker tracker, @Nullable Object param) {
            callback.dispatch(context, tracker, param);
        }
    }

    /**
     * An interface to dispatch a method of {@link Tracker} with lifecycle.
     *
     * @see LifecycleEvent
     * @see Tracker#onCreate(Context)
     * @see Tracker#onStart(Context)
     * @see Tracker#onResume(Context)
     * @see Tracker#onPause(Context)
     * @see Tracker#onStop(Context)
     * @see Tracker#onDestroy(Context)
     */
    public interface LifecycleCallback {
        /**
         * A method of {@link Tracker} to call with given context.
         *
         * @param context A context used for tracking.
         * @param tracker A {@link Tracker} instance
         * @param param   An item or array passed to the callback.
         */
        void dispatch(@NonNull Context context, @NonNull Tracker tracker, @Nullable Object param);
    }

    /**
     * Keeps the trackers that are instances of clazz, in their original order. An empty array is
     * returned when none match.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getTrackersByType(@NonNull Tracker[] trackers, @NonNull Class<T> clazz) {
        List<T> list = new ArrayList<>(trackers.length);
        for (Tracker tracker : trackers) {
            if (clazz.isInstance(tracker)) {
                list.add((T) tracker);
            }
        }
        // The array is created with the runtime class clazz, not Object, so the caller can use it
        // as a T[] without a ClassCastException.
        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    /**
     * Returns the first tracker in array order that is an instance of clazz, or null when none
     * matches.
     */
    public static <T> T findTracker(@NonNull Tracker[] trackers, @NonNull Class<T> clazz) {
        for (Tracker tracker : trackers) {
            if (clazz.isInstance(tracker)) {
                return (T) tracker;
            }
        }
        return null;
    }

    /**
     * An empty schema throws IllegalArgumentException. An empty action returns the schema
     * unchanged, with any ^1 placeholder left in it.
     */
    public static String prepareAction(@NonNull String schema, @Nullable String actionName) {
        if (TextUtils.isEmpty(schema)) {
            throw new IllegalArgumentException("Base cannot be NULL or empty");
        } else if (TextUtils.isEmpty(actionName)) {
            return schema;
        } else {
            // Lowercasing comes before trimming and space replacement, e.g. "  Week 5 " becomes
            // "week 5" and then "week_5" before the filter runs.
            actionName = actionName.toLowerCase(Locale.US);
            actionName = actionName.trim();
            actionName = actionName.replace(' ', '_');
            actionName = StringUtils.filter(actionName, StringUtils.TRACKING_EVENT_NAME_FILTER);
            // Collapses underscore runs, such as those left by consecutive spaces or by the
            // filter, so "a__b" becomes "a_b".
            actionName = actionName.replaceAll("_+", "_");
            // Replace ^1 in schema with converted action tag.
            return TextUtils.expandTemplate(schema, actionName).toString();
        }
    }

    /**
     * Lowercases ASCII letters and turns every other character except digits, '_' and '-' into
     * '_', e.g. "Hello World!" becomes "hello_world_". Null and empty input are returned as given.
     */
    @Nullable
    public static String prepareSnowplowTrackingValue(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            // The char array is copied only when the first change is found; if no character needs
            // changing, the original string instance is returned.
            char[] arr = null;
            for (int i = 0, length = value.length(); i < length; i++) {
                char c = value.charAt(i);
                if (c >= 'A' && c <= 'Z') {
                    // Make it low-cased
                    if (arr == null) {
                        arr = value.toCharArray();
                    }
                    // Adding 32 maps an ASCII uppercase letter to its lowercase form, e.g. 'A'
                    // (65) to 'a' (97).
                    arr[i] = (char) (c + 32);
                } else if ((c < 'a' || c > 'z') &&
                        (c < '0' || c > '9') && c != '_' && c != '-') {
                    if (arr == null) {
                        arr = value.toCharArray();
                    }
                    // Non-ASCII letters such as accented ones fall into this branch too, so each
                    // becomes a single '_'.
                    arr[i] = '_';
                }
            }
            if (arr != null) {
                return new String(arr);
            }
        }
        return value;
    }

    /**
     * Lowercases, turns spaces into underscores and capitalizes the first character, e.g. "MY
     * baby" becomes "My_baby". Other characters are kept, and null or empty input is returned as
     * is.
     */
    @Nullable
    public static String prepareTrackingTitle(@Nullable final String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        } else {
            final Locale locale = Locale.US;
            String output = input.toLowerCase(locale);
            output = output.replace(' ', '_');
            // Safe to take one character here because the empty case returned earlier.
            String first = output.substring(0, 1);
            output = first.toUpperCase(locale) + output.substring(1);
            return output;
        }
    }

    /**
     * Defines lead source for signing up for child.
     *
     * @param context    A context.
     * @param subSource  A sub source which defines what and where user clicked/meant.
     * @param tacticName A tactic defines where user signed up.
     */
    public static void saveChildLeadSource(@NonNull Context context,
                                           @Nullable String subSource, @Nullable String tacticName) {
        // Nothing is written when both values are empty. If only one is non-empty, the other is
        // still written, and putString with null removes that stored key.
        if (!TextUtils.isEmpty(subSource) || !TextUtils.isEmpty(tacticName)) {
            Context appContext = context.getApplicationContext();
            // The application context is used so the default preferences file is the same whatever
            // context is passed; apply writes asynchronously.
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putString("lead_source_c_ss", subSource)
                    .putString("lead_source_c_t", tacticName)
                    .apply();
        }
    }

    /**
     * Either half of the pair is null when it was never saved or was cleared by a later save.
     */
    @NonNull
    public static Pair<String, String> getChildLeadSource(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        return Pair.create(
                p.getString("lead_source_c_ss", null),
                p.getString("lead_source_c_t", null));
    }

    /**
     * Defines lead source for signing up for user.
     *
     * @param context    A context.
     * @param subSource  A sub source which defines what and where user clicked/meant.
     * @param tacticName A tactic defines where user signed up.
     */
    public static void saveUserLeadSource(@NonNull Context context,
                                          @Nullable String subSource, @Nullable String tacticName) {
        // Same rule as the child variant but with the "u" keys, so the user lead source is stored
        // independently.
        if (!TextUtils.isEmpty(subSource) || !TextUtils.isEmpty(tacticName)) {
            Context appContext = context.getApplicationContext();
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putString("lead_source_u_ss", subSource)
                    .putString("lead_source_u_t", tacticName)
                    .apply();
        }
    }

    @NonNull
    public static Pair<String, String> getUserLeadSource(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        return Pair.create(
                p.getString("lead_source_u_ss", null),
                p.getString("lead_source_u_t", null));
    }

    /**
     * Defines lead source for signing up for trying to conceive.
     *
     * @param context    A context.
     * @param subSource  A sub source which defines what and where user clicked/meant.
     * @param tacticName A tactic defines where user signed up.
     */
    public static void saveTryingToConceiveLeadSource(@NonNull Context context,
                                                      @Nullable String subSource, @Nullable String tacticName) {
        // Uses its own "ttc" key pair; a save here leaves the other signup kinds untouched.
        if (!TextUtils.isEmpty(subSource) || !TextUtils.isEmpty(tacticName)) {
            Context appContext = context.getApplicationContext();
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putString("lead_source_ttc_ss", subSource)
                    .putString("lead_source_ttc_t", tacticName)
                    .apply();
        }
    }

    @NonNull
    public static Pair<String, String> getTryingToConceiveLeadSource(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        return Pair.create(
                p.getString("lead_source_ttc_ss", null),
                p.getString("lead_source_ttc_t", null));
    }

    /**
     * Defines lead source for signing up for newsletters subscription.
     *
     * @param context    A context.
     * @param subSource  A sub source which defines what and where user clicked/meant.
     * @param tacticName A tactic defines where user signed up.
     */
    public static void saveNewslettersSubscriptionLeadSource(@NonNull Context context,
                                                             @Nullable String subSource, @Nullable String tacticName) {
        // Newsletter lead source, stored under the "nl" key pair with the same empty-input rule.
        if (!TextUtils.isEmpty(subSource) || !TextUtils.isEmpty(tacticName)) {
            Context appContext = context.getApplicationContext();
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putString("lead_source_nl_ss", subSource)
                    .putString("lead_source_nl_t", tacticName)
                    .apply();
        }
    }

    @NonNull
    public static Pair<String, String> getNewslettersSubscriptionLeadSource(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        return Pair.create(
                p.getString("lead_source_nl_ss", null),
                p.getString("lead_source_nl_t", null));
    }

    /**
     * Defines lead source for signing up for memory record.
     *
     * @param context    A context.
     * @param subSource  A sub source which defines what and where user clicked/meant.
     * @param tacticName A tactic defines where user signed up.
     */
    public static void saveMemoryRecordLeadSource(@NonNull Context context,
                                                  @Nullable String subSource, @Nullable String tacticName) {
        // Memory-record lead source, stored under the "mr" key pair with the same empty-input
        // rule.
        if (!TextUtils.isEmpty(subSource) || !TextUtils.isEmpty(tacticName)) {
            Context appContext = context.getApplicationContext();
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putString("lead_source_mr_ss", subSource)
                    .putString("lead_source_mr_t", tacticName)
                    .apply();
        }
    }

    @NonNull
    public static Pair<String, String> getMemoryRecordLeadSource(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        return Pair.create(
                p.getString("lead_source_mr_ss", null),
                p.getString("lead_source_mr_t", null));
    }

    /**
     * Callback to dispatch to trackers for setup cases.
     *
     * @param context  A context to pass for dispatching.
     * @param trackers A trackers array.
     * @param callback A callback to dispatch.
     * @param param    An item or array to pass to callback.
     */
    public static void dispatchToTrackers(@NonNull Context context,
                                          @NonNull Tracker[] trackers, @NonNull LifecycleCallback callback,
                                          @Nullable Object param) {
        // Trackers receive the callback in array order, on the calling thread. An exception from
        // one tracker stops the remaining ones.
        for (Tracker t : trackers) {
            callback.dispatch(context, t, param);
        }
    }

    /**
     * Callback to dispatch lifecycle event to tracker.
     *
     * @param context   A context to pass for dispatching.
     * @param trackers  A trackers array.
     * @param lifecycle A lifecycle callback to dispatch.
     */
    public static void dispatchLifecycle(@NonNull Context context,
                                         @NonNull Tracker[] trackers, @NonNull LifecycleCallback lifecycle) {
        // Lifecycle callbacks ignore param, so null is passed.
        dispatchToTrackers(context, trackers, lifecycle, null);
    }

    public static void setCheckThreadEnabled(boolean enabled) {
        // No-op
    }

    /**
     * Ensures the call is performed in the Main Thread when the check is enabled.
     */
    public static void checkMainThread() {
        // A thread without a Looper has myLooper() null, which is not the main looper, so it fails
        // the check as well.
        if (checkThreadEnabled &&
                Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("This call must be performed in Main thread.");
        }
    }

    /**
     * Returns a display name for each listed article type code; any other code gives null.
     */
    public static String getArticleTypeName(int articleType) {
        switch (articleType) {
            case 65537:
                return "Article 2.0";
            case 65538:
                return "Blog";
            case 65540:
                return "Ask Robin";
            case 131073:
                return "Article Video 2.0";
            case 196609:
                return "Slideshow";
            case 327681:
                return "Product Roundup";
            default:
                return null;
        }
    }

    /**
     * Maps bottle liquid codes 1 to 6 to labels; any other code returns null.
     */
    @Nullable
    public static String getBottleLiquidType(int type) {
        switch (type) {
            case 1:
                return "breast";
            case 2:
                return "formula";
            case 3:
                return "cow";
            case 4:
                return "goat";
            case 5:
                return "soy";
            case 6:
                return "other";
            default:
                return null;
        }
    }

    /**
     * Maps conception method codes 1 to 6 to tracking names; the scroll-reach command stores this
     * result, so an unknown code gives it a null method.
     */
    @Nullable
    public static String getTTCMethodName(int conceptionMethod) {
        switch (conceptionMethod) {
            case 1:
                return "Natural";
            case 2:
                return "IVF";
            case 3:
                return "IUI";
            case 4:
                return "Surrogate";
            case 5:
                return "Donor";
            case 6:
                return "Other";
            default:
                return null;
        }
    }

    @Nullable
    public static String getTTCMethodName(@Nullable TryingToConceive ttc) {
        // A null TryingToConceive gives null rather than looking up a code.
        return ttc == null ? null : getTTCMethodName(ttc.getConceptionType());
    }

    /**
     * Returns a formatted string of the given mills. The date format is "yyyy-MM-dd'T'HH:mm:ssZ".
     */
    public static String formatIsoDate(long mills) {
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // threads. The default time zone is used, and Z prints its offset in the form "+0000".
        final String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
        return new SimpleDateFormat(pattern, Locale.US).format(mills);
    }

    /**
     * Null and empty values are skipped, so the map never gets an empty entry from this helper.
     */
    public static void putIfNotEmpty(final Map<String, String> map, final String prop, final String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(prop, value);
        }
    }

    @NonNull
    public static String getDiaperDetails(Activity activity, Context context) {
        // Only type 4 builds details; every other type falls out of the switch and gets an empty
        // string.
        int activityType = activity.getActivityType();
        switch (activityType) {
            case 4:
                // Only diaper activities have details
                JSONObject details = new JSONObject();
                try {
                    DiaperActivity diaper = (DiaperActivity) activity;
                    int diaperType = diaper.getType();
                    // putOpt drops a null value, so a diaper code unknown to the lookup helpers
                    // leaves that key out instead of failing.
                    details.putOpt("diaper_type", getDiaperType(diaperType, context));
                    int color = diaper.getColor();
                    details.putOpt("color", getDiaperPoopColor(color, context));
                    int consistency = diaper.getConsistency();
                    details.putOpt("consistency", getDiaperPoopConsistency(consistency, context));
                    return details.toString();
                } catch (JSONException e) {
                    // After logging, control leaves the switch and the method returns "", the same
                    // as for a non-diaper activity.
                    Log.crashlytics(logTag, "Unable to build baby routines tracking details", e);
                }
        }
        return "";
    }

    /**
     * Chooses which timer events to report when one side's timer is toggled, from the state of
     * both timers before the toggle.
     */
    public static void trackBreastfeeingTimerToggle(@NonNull TrackingManager2 trackingManager,
                                                    @Nullable BreastfeedingTimerActivity floatingTimerActivity,
                                                    boolean isRight, @NonNull String tacticName) {
        boolean isToggledRunning = false;
        boolean isOtherRunning = false;
        // With no activity both flags stay false, so only a start is tracked.
        if (floatingTimerActivity != null) {
            isToggledRunning = (isRight
                    ? floatingTimerActivity.getRightTimer()
                    : floatingTimerActivity.getLeftTimer()).isRunning();
            isOtherRunning = (isRight
                    ? floatingTimerActivity.getLeftTimer()
                    : floatingTimerActivity.getRightTimer()).isRunning();
        }
        // Pause running timer if set
        if (isToggledRunning) {
            // A pause is tracked first when the toggled side was running.
            trackingManager.trackBreastfeedingTimerPause(tacticName);
        }
        // Pause the second timer if two were running/paused previously
        if (isOtherRunning) {
            // If the other side was running too, a second pause is tracked. Otherwise a start is
            // tracked, which also happens after the pause above when only the toggled side was
            // running.
            trackingManager.trackBreastfeedingTimerPause(tacticName);
        } else {
            // Start another timer if only one was running previously
            trackingManager.trackBreastfeedingTimerStart(tacticName);
        }
    }

    /**
     * Maps the account status to a section name; both child statuses share "Parenting", and any
     * other status returns null.
     */
    @Nullable
    public static String getTrackingSection(@NonNull Context context) {
        AccountInfo ai = AccountManagerHelper.getAccountInfo(context);
        switch (ai.getAccountStatus()) {
            case PREGNANCY:
                return "My_pregnancy";
            case CHILD:
            case CHILD_HARD_STOP:
                return "Parenting";
            case HEALING_MODE:
                return "Healing";
            default:
                // Ignore others
        }
        return null;
    }

    public static String getContentTrackingName(PregnancyFeed.Entry entry) {
        switch (entry.getContentType()) {
            case WEB_ARTICLE:
                // A web article that is not a ContentEntry has no tracking content type, so null
                // is returned.
                if (entry instanceof PregnancyFeed.ContentEntry) {
                    return ((PregnancyFeed.ContentEntry) entry).getTrackingContentType();
                } else {
                    return null;
                }
            case VIDEO_JW:
            case VIDEO_IGN:
                return "Weekly video";
            case DAILY_TIP:
                return "Daily tip";
            case TEST_SCREENING:
                return "Tests screenings";
            default:
                break;
        }
        return null;
    }

    /**
     * Returns the raw curation source; normalizeCurationSource maps "curated-feed" back to
     * "curated".
     */
    public static String getCurationSource(PregnancyFeed.Entry entry) {
        if (entry instanceof PregnancyFeed.ContentEntry) {
            switch (((PregnancyFeed.ContentEntry) entry).getSourceType()) {
                case RECOMMENDED:
                    return "recommended";
                case CURATED:
                    return "curated-feed";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * The source type is checked first. Entries that are neither recommended nor curated fall back
     * to the content tracking name, and then to "other".
     */
    public static String getSourceTrackingName(PregnancyFeed.Entry entry) {
        if (entry instanceof PregnancyFeed.ContentEntry) {
            switch (((PregnancyFeed.ContentEntry) entry).getSourceType()) {
                case RECOMMENDED:
                    return RECOMMENDED_LABEL;
                case CURATED:
                    return CURATED_LABEL;
                default:
                    break;
            }
        }
        String contentType = getContentTrackingName(entry);
        return contentType == null ? OTHER_LABEL : contentType;
    }

    /**
     * Null, empty and unknown sources all become "other", so the result is never null.
     */
    @NonNull
    public static String normalizeCurationSource(@Nullable String source) {
        if (TextUtils.isEmpty(source)) {
            return OTHER_LABEL;
        } else {
            switch (source) {
                case "recommended":
                    return RECOMMENDED_LABEL;
                case "curated-feed":
                    return "curated";
                default:
                    return OTHER_LABEL;
            }
        }
    }

    /**
     * Resource strings are lowercased with Locale.ROOT, so the result does not depend on the
     * device locale's casing rules. The text itself still follows the app's localized resources,
     * and unknown codes return null.
     */
    public static String getDiaperType(int diaperType, Context context) {
        switch (diaperType) {
            case 1:
                return context.getString(R.string.diaper_pee).toLowerCase(Locale.ROOT);
            case 2:
                return context.getString(R.string.diaper_poop).toLowerCase(Locale.ROOT);
            case 3:
                return context.getString(R.string.diaper_mixed).toLowerCase(Locale.ROOT);
            case 4:
                return context.getString(R.string.diaper_dry).toLowerCase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Codes 1 to 7 map to lowercased color strings; any other code returns null and is dropped by
     * putOpt in getDiaperDetails.
     */
    public static String getDiaperPoopColor(int color, Context context) {
        switch (color) {
            case 1:
                return context.getString(R.string.diaper_poop_color_yellow).toLowerCase(Locale.ROOT);
            case 2:
                return context.getString(R.string.diaper_poop_color_orange).toLowerCase(Locale.ROOT);
            case 3:
                return context.getString(R.string.diaper_poop_color_red).toLowerCase(Locale.ROOT);
            case 4:
                return context.getString(R.string.diaper_poop_color_green).toLowerCase(Locale.ROOT);
            case 5:
                return context.getString(R.string.diaper_poop_color_brown).toLowerCase(Locale.ROOT);
            case 6:
                return context.getString(R.string.diaper_poop_color_white).toLowerCase(Locale.ROOT);
            case 7:
                return context.getString(R.string.diaper_poop_color_black).toLowerCase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Codes 1 to 7 map to lowercased consistency strings; any other code returns null.
     */
    public static String getDiaperPoopConsistency(int consistency, Context context) {
        switch (consistency) {
            case 1:
                return context.getString(R.string.diaper_poop_consistency_soft).toLowerCase(Locale.ROOT);
            case 2:
                return context.getString(R.string.diaper_poop_consistency_mushy).toLowerCase(Locale.ROOT);
            case 3:
                return context.getString(R.string.diaper_poop_consistency_hard).toLowerCase(Locale.ROOT);
            case 4:
                return context.getString(R.string.diaper_poop_consistency_sticky).toLowerCase(Locale.ROOT);
            case 5:
                return context.getString(R.string.diaper_poop_consistency_well_formed_no_tab).toLowerCase(Locale.ROOT);
            case 6:
                return context.getString(R.string.diaper_poop_consistency_watery).toLowerCase(Locale.ROOT);
            case 7:
                return context.getString(R.string.diaper_poop_consistency_chalky).toLowerCase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Builds the property map for a newly created breastfeeding timer entry. It has no details key
     * and takes the time of event from the creation date.
     */
    public static Map<String, String> getTrackingBreastFeedingBabyRoutineTapProperties(@NonNull BreastfeedingTimerActivity activity) {
        final String routineType = "breastfeeding";
        final String timeOfEvent = formatIsoDate(activity.getCreatedDate());
        final String action = "create";
        final String hasNotes = TextUtils.isEmpty(activity.getNotes()) ? "false" : "true";
        final String internalTactic = "create";

        Map<String, String> lbl = new HashMap<>();
        lbl.put(ROUTINE_TYPE_PROP, routineType);
        lbl.put(TIME_OF_EVENT_PROP, timeOfEvent);
        lbl.put(ACTION_TAP_PROP, action);
        lbl.put(HAS_NOTES_PROP, hasNotes);
        lbl.put(INTERNAL_TACTIC_PROP, internalTactic);

        return lbl;
    }

    /**
     * Builds the property map for a tap on a baby routine. The time of event comes from the start
     * date, and details are always present, as an empty string for non-diaper activities.
     */
    public static Map<String, String> getTrackingBabyRoutineTapProperties(final boolean isDelete,
                                                                          final boolean isNew, final Activity activity, final Context context) {
        String routineType;
        switch (activity.getActivityType()) {
            case 1:
                routineType = "breastfeeding";
                break;
            case 2:
                routineType = "bottle-feeding";
                break;
            case 3:
                routineType = "pumping";
                break;
            case 4:
                routineType = "diaper";
                break;
            case 5:
                routineType = "baby_sleep";
                break;
            case 6:
                routineType = "baby_custom";
                break;
            case 7:
                routineType = "tummy_time";
                break;
            case 8:
                routineType = "solid_food";
                break;
            // Any type code outside 1 to 8 is reported with the generic "feeding" routine type.
            default:
                routineType = "feeding";
                break;
        }
        final String timeOfEvent = formatIsoDate(activity.getStartDate());

        // Resulting pairs of action and internal tactic: delete gives "delete"/"delete", new gives
        // "create"/"create", and an edit gives "edit"/"edit". Delete wins when both flags are set.
        String action = "edit", internalTactic = "create";
        if (isDelete) {
            internalTactic = action = "delete";
        } else if (isNew) {
            action = "create";
        } else {
            internalTactic = action;
        }
        final String hasNotes = TextUtils.isEmpty(activity.getNotes()) ? "false" : "true";
        final String details = getDiaperDetails(activity, context);

        Map<String, String> lbl = new HashMap<>();
        lbl.put(ROUTINE_TYPE_PROP, routineType);
        lbl.put(TIME_OF_EVENT_PROP, timeOfEvent);
        lbl.put(ACTION_TAP_PROP, action);
        lbl.put(DETAILS_PROP, details);
        lbl.put(HAS_NOTES_PROP, hasNotes);
        lbl.put(INTERNAL_TACTIC_PROP, internalTactic);

        return lbl;
    }

    /**
     * A non-positive duration returns null, which also avoids dividing by zero.
     */
    @Nullable
    public static String getVideoProgressEvent(long progress, long duration) {
        if (duration > 0) {
            // The float cast keeps the fraction, e.g. progress 30 of duration 100 gives 0.3, which
            // falls in the 25 percent band.
            float percentage = (float) progress / duration;
            // The bands are half-open, so exactly 0.5 reports 50 and anything from 0.75 up,
            // including past the end, reports 75. Below 0.25 nothing is reported.
            if (percentage >= 0.25f && percentage < 0.5f) {
                return TRACKING_VIDEO_VIEW_25_EVENT;
            } else if (percentage >= 0.5f && percentage < 0.75f) {
                return TRACKING_VIDEO_VIEW_50_EVENT;
            } else if (percentage >= 0.75f) {
                return TRACKING_VIDEO_VIEW_75_EVENT;
            }
        }
        return null;
    }

    /**
     * Returns null, empty and slash-leading input unchanged.
     */
    public static String normalizePath(@Nullable String path) {
        // Leave empty values and paths starting with "/" as they are
        if (!TextUtils.isEmpty(path) && !path.startsWith("/")) {
            // For a full URI only the path component is kept, so its scheme, host and query are
            // dropped.
            Uri uri = Uri.parse(path);
            path = uri.getPath();
            // A relative path such as "week/5" gains a leading slash and becomes "/week/5"; an
            // empty path becomes "/".
            if (path.length() <= 0 || path.charAt(0) != '/') {
                path = "/" + path;
            }
        }
        return path;
    }

    /**
     * Wraps the sub source and tactic in a "LeadSource" object on the user JSON, under the keys
     * "SubSource" and "Tactic".
     */
    public static void addUserServiceV2LeadSource(@NonNull JSONObject userObj,
                                                  @Nullable String subSource, @Nullable String tactic) throws JSONException {
        JSONObject leadObj = new JSONObject();
        ContentUtils.putNonEmpty(leadObj, "SubSource", subSource);
        ContentUtils.putNonEmpty(leadObj, "Tactic", tactic);
        // The LeadSource key is added only when at least one value was put, so the user object is
        // left as it was when both are empty.
        if (leadObj.length() > 0) {
            userObj.put("LeadSource", leadObj);
        }
    }

}
