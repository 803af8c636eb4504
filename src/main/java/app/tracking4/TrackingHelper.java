/*
 * Stateless analytics helpers that turn app models into event labels and parameter maps, dedupe
 * screen views and format or sanitize event names. They also store lead sources in preferences and
 * send feeding timer events. Most methods are plain mappings from codes to strings and return null
 * for codes they don't know. buildEventParams and trackFeedingTimer assemble full payloads, and
 * trackFeedingTimer sends them through a TrackingManager. Preference writes go through apply, so
 * they are asynchronous.
 */
package app.tracking4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountUtil;
import app.activity.Activity2;
import app.activity.BreastFeedingEvent;
import app.activity.JournalSymptomsEntry;
import app.activity.MediaActivity;
import app.ads2.ContentEntry;
import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.TimerInfo;
import app.consent2.CommonUtils;
import app.log.CrashLog;
import app.preferences.PreferencesAccess;
import app.sync2.ProviderUtils;
import app.util.IntValueHelper;

public abstract class TrackingHelper {

    /**
     * Logs from these helpers use TrackingManager's class name as their tag.
     */
    public static final String TAG = TrackingManager.class.getName();

    /**
     * Adds a LeadSource object only when at least one field was written into it, so data is left
     * unchanged when neither value is stored. A JSONException from put is rethrown unchecked.
     */
    public static void putLeadSource(@NonNull JSONObject data,
            @Nullable String subSource, @Nullable String tactic) {
        try {
            JSONObject leadSource = new JSONObject();
            ProviderUtils.putStringIfNotEmpty(leadSource, "SubSource", subSource);
            ProviderUtils.putStringIfNotEmpty(leadSource, "Tactic", tactic);
            if (leadSource.length() > 0) {
                data.put("LeadSource", leadSource);
            }
        } catch (Throwable e) {
            // The throw keyword only satisfies the compiler; sneakyThrow throws before it returns.
            throw sneakyThrow(e);
        }
    }

    public static String getArticleTypeName(int contentType) {
        // Exact codes only; any other content type returns null.
        return switch(contentType) {
            case 65537 -> "Article 2.0";
            case 65538 -> "Blog";
            case 65540 -> "Ask Heidi";
            case 131073 -> "Article Video 2.0";
            case 196609 -> "Slideshow";
            case 327681 -> "Product Roundup";
            default -> null;
        };
    }

    /**
     * Keeps the elements that are instances of cls, in array order, in an array whose runtime type
     * is cls[]. The array is built by reflection so callers can use it as T[]. Example: three
     * elements of which the first and third match give a two-element array; no match gives an
     * empty array, never null.
     */
    public static <T> T[] filterInstances(
            @NonNull CommonUtils[] array,
            @NonNull Class<T> cls) {
        ArrayList<T> filteredList = new ArrayList<>(array.length);
        for (CommonUtils obj: array) {
            if (cls.isInstance(obj)) {
                @SuppressWarnings("unchecked") T listener = (T) obj;
                filteredList.add(listener);
            }
        }
        @SuppressWarnings("unchecked") T[] result = (T[]) Array.newInstance(cls, filteredList.size());
        return filteredList.toArray(result);
    }

    public static ContentItem toScreenTrackable(@Nullable Fragment f) {
        ContentItem trackableContent;
        // A fragment that is both ContentSource and ContentItem yields getContent(); a null
        // fragment fails both checks and yields null.
        if (f instanceof ContentSource) {
            trackableContent = ((ContentSource)f).getContent();
        } else if (f instanceof ContentItem) {
            trackableContent = (ContentItem)f;
        } else {
            trackableContent = null;
        }
        return trackableContent;
    }

    @Nullable
    public static String getFeedSourceLabel(@NonNull ContentEntry entry) {
        // Only indexes 0, 1, 4 and 5 have labels. Index 1 gives null for entries that are not
        // app.ads2.ContentSource.
        return switch(IntValueHelper.getIndex(entry.contentType)) {
            default -> null;
            case 0 -> "Daily tip";
            case 1 -> getSourceName(entry);
            case 4 -> "Weekly video";
            case 5 -> "Tests screenings";
        };
    }

    @Nullable
    private static String getSourceName(ContentEntry entry) {
        return entry instanceof app.ads2.ContentSource ? ((app.ads2.ContentSource) entry).sourceName : null;
    }

    @Nullable
    public static String getFeedTactic(@NonNull ContentEntry entry) {
        // Only ContentSource entries have a tactic, picked by the index of their sourceType.
        String tactic;
        if (entry instanceof app.ads2.ContentSource) {
            tactic = switch (IntValueHelper.getIndex(((app.ads2.ContentSource) entry).sourceType)) {
                case 0 -> "curated-feed";
                case 1 -> "recommended";
                default -> null;
            };
        } else {
            tactic = null;
        }
        return tactic;
    }

    @Nullable
    public static String getConceptionType(int conceptionType) {
        // Codes 1 to 6 have names; any other code returns null.
        return switch (conceptionType) {
            default -> null;
            case 1 -> "Natural";
            case 2 -> "IVF";
            case 3 -> "IUI";
            case 4 -> "Surrogate";
            case 5 -> "Donor";
            case 6 -> "Other";
        };
    }

    /**
     * Builds the routine event map with routine_type, time_of_event, action, details, has_notes
     * and internal_tactic. Only type 4 and type 9 events get non-empty details, and a JSON failure
     * is logged and also leaves details empty.
     */
    public static HashMap<String, String> buildEventParams(boolean removed,
            boolean edited,
            @NonNull Activity2 event,
            @NonNull Context context) {
        HashMap<String, String> map = new HashMap<>();
        // Unlisted types fall back to feeding. Type 11 is cast to MediaActivity and becomes
        // memory_photo only if it has at least one media entry.
        String routineType = switch(event.getType()) {
            default -> "feeding";
            case 1 -> "breastfeeding";
            case 2 -> "bottle-feeding";
            case 3 -> "pumping";
            case 4 -> "diaper";
            case 5 -> "baby_sleep";
            case 6 -> "baby_custom";
            case 7 -> "tummy_time";
            case 8 -> "solid_food";
            case 9 -> "symptoms";
            case 10 -> "custom";
            case 11 -> {
                MediaActivity event2 = (MediaActivity) event;
                String[] media = event2.media;
                if (media != null && media.length > 0) {
                    yield "memory_photo";
                } else {
                    yield "memory";
                }
            }
            case 12 -> "medication";
            case 13 -> "baby_kicks";
            case 14 -> "weight";
        };
        String operation;
        // Removal wins over editing: removed and edited both true give delete.
        if (removed) {
            operation = "delete";
        } else {
            if (edited) {
                operation = "edit";
            } else {
                operation = "create";
            }
        }
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the output in ASCII digits, with a numeric zone offset such as +0200.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ",
                Locale.US);
        String timeOfEvent = dateFormat.format(event.startTime);
        String hasNotes = TextUtils.isEmpty(event.notes)
                ? "false"
                : "true";
        map.put("routine_type", routineType);
        map.put("time_of_event", timeOfEvent);
        map.put("action", operation);
        String details;
        // Type 4 events are cast to BreastFeedingEvent. The diaper type, color and consistency ids
        // each become a lowercased string resource, and unknown ids give null.
        if(event.getType() == 4) {
            BreastFeedingEvent breastFeedingEvent = (BreastFeedingEvent) event;
            try {
                JSONObject detailsJson = new JSONObject();
                String diaperType;
                int diaperTypeId = breastFeedingEvent.diaperType;
                if (diaperTypeId == 1) {
                    String tmpDiaperType = context.getString(2132017683);
                    diaperType = tmpDiaperType.toLowerCase(Locale.US);
                } else if (diaperTypeId == 2) {
                    String tmpDiaperType = context.getString(2132017684);
                    diaperType = tmpDiaperType.toLowerCase(Locale.US);
                } else if (diaperTypeId == 3) {
                    String tmpDiaperType = context.getString(2132017682);
                    diaperType = tmpDiaperType.toLowerCase(Locale.US);
                } else if (diaperTypeId == 4) {
                    String tmpDiaperType = context.getString(2132017681);
                    diaperType = tmpDiaperType.toLowerCase(Locale.US);
                } else {
                    diaperType = null;
                }
                // putOpt skips null values and returns the same object, so an unknown id leaves
                // its key out of details.
                JSONObject data = detailsJson.putOpt("diaper_type", diaperType);
                String color;
                int colorId = breastFeedingEvent.color;
                if (colorId == 1) {
                    String tmpColor = context.getString(2132017693);
                    color = tmpColor.toLowerCase(Locale.US);
                } else if (colorId == 2) {
                    String tmpColor = context.getString(2132017690);
                    color = tmpColor.toLowerCase(Locale.US);
                } else if (colorId == 3) {
                    String tmpColor = context.getString(2132017691);
                    color = tmpColor.toLowerCase(Locale.US);
                } else if (colorId == 4) {
                    String tmpColor = context.getString(2132017689);
                    color = tmpColor.toLowerCase(Locale.US);
                } else if (colorId == 5) {
                    String tmpColor = context.getString(2132017688);
                    color = tmpColor.toLowerCase(Locale.US);
                } else if (colorId == 6) {
                    String tmpColor = context.getString(2132017692);
                    color = tmpColor.toLowerCase(Locale.US);
                } else if (colorId == 7) {
                    String tmpColor = context.getString(2132017687);
                    color = tmpColor.toLowerCase(Locale.US);
                } else {
                    color = null;
                }
                data = data.putOpt("color", color);
                String consistency;
                int consistencyId = breastFeedingEvent.consistency;
                if (consistencyId == 1) {
                    String tmpConsistency = context.getString(2132017697);
                    consistency = tmpConsistency.toLowerCase(Locale.US);
                } else if (consistencyId == 2) {
                    String tmpConsistency = context.getString(2132017696);
                    consistency = tmpConsistency.toLowerCase(Locale.US);
                } else if (consistencyId == 3) {
                    String tmpConsistency = context.getString(2132017695);
                    consistency = tmpConsistency.toLowerCase(Locale.US);
                } else if (consistencyId == 4) {
                    String tmpConsistency = context.getString(2132017698);
                    consistency = tmpConsistency.toLowerCase(Locale.US);
                } else if (consistencyId == 5) {
                    String tmpConsistency = context.getString(2132017701);
                    consistency = tmpConsistency.toLowerCase(Locale.US);
                } else if (consistencyId == 6) {
                    String tmpConsistency = context.getString(2132017699);
                    consistency = tmpConsistency.toLowerCase(Locale.US);
                } else if (consistencyId == 7) {
                    String tmpConsistency = context.getString(2132017694);
                    consistency = tmpConsistency.toLowerCase(Locale.US);
                } else {
                    consistency = null;
                }
                JSONObject data2 = data.putOpt("consistency", consistency);
                details = data2.toString();
            } catch (JSONException e) {
                CrashLog.logErrorWithCause(
                        TAG,
                        "Unable to build baby routines tracking details",
                        e);
                details = "";
            }
        } else if (event.getType() == 9) {
            // Symptom ids are written as strings in a JSON array. Example: ids 3 and 12 give
            // {"symptom_list":["3","12"]}.
            JournalSymptomsEntry symptomsEvent = (JournalSymptomsEntry) event;
            try {
                JSONObject detailsJson = new JSONObject();
                int[] symptomIds = symptomsEvent.symptoms;
                String[] array = new String[symptomIds.length];
                int n = symptomIds.length;
                int i = 0;
                int j = 0;
                // i and j always advance together, so each id lands at its own index.
                while (i < n) {
                    int symptomId = symptomIds[i];
                    array[j] = String.valueOf(symptomId);
                    ++i;
                    j++;
                }
                JSONObject data = detailsJson.putOpt("symptom_list", new JSONArray((Object[])array));
                details = data.toString();
            } catch (JSONException e) {
                CrashLog.logErrorWithCause(
                        TAG,
                        "Unable to build baby routines tracking details",
                        e);
                details = "";
            }
        } else {
            details = "";
        }
        map.put("details", details);
        map.put("has_notes", hasNotes);
        // Carries the same value as action.
        map.put("internal_tactic", removed ? "delete" : edited ? "edit" : "create");
        return map;
    }

    @Nullable
    public static String getSectionName(@NonNull Context context) {
        // Depends on the declaration order of the profile mode enum, so reordering its constants
        // changes which mode gets which section.
        int ordinal = AccountUtil.getProfile(context).getMode().ordinal();
        String sectionName = switch(ordinal) {
            default -> null;
            case 3 -> "Healing";
            case 5 -> "My_pregnancy";
            case 6, 7 -> "Parenting";
        };
        return sectionName;
    }

    public static boolean shouldTrackScreen(@NonNull TrackingManager tracker,
            @NonNull ContentItem trackable) {
        // Returns true only for a non-empty screen name that differs from the Snowplow tracker's
        // current screen in name or type, so the screen shown now is not tracked again.
        String screenName = trackable.getText2();
        if (! TextUtils.isEmpty(screenName)) {
            SnowplowTracker snowplowTracker = tracker.snowplowTracker;
            ScreenState currentScreen;
            Object lock = snowplowTracker.lock;
            // The current screen is read under the tracker's lock and compared after the lock is
            // released.
            synchronized (lock) {
                currentScreen = snowplowTracker.currentScreen;
            }
            if (currentScreen != null
                    && Objects.equals(currentScreen.name, screenName)
                    && Objects.equals(currentScreen.type, trackable.getCategory())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static void dispatchLifecycle(@NonNull Context context,
            @NonNull CommonUtils[] listeners,
            @NonNull LifecycleEvent event) {
        for (CommonUtils l : listeners) {
            // Listeners get the event in array order.
            event.dispatch(context, l);
        }
    }

    @NonNull
    public static String formatTemplate(@NonNull String base, @Nullable String newToken) {
        // An empty base throws, while an empty token returns base unchanged.
        if (TextUtils.isEmpty(base)) {
            throw new IllegalArgumentException("Base cannot be NULL or empty");
        }
        if (TextUtils.isEmpty(newToken)) {
            return base;
        }
        // Prepare token
        String token = newToken.toLowerCase(Locale.US)
                .trim()
                .replace(' ', '_');
        // Trim bad symbols
        StringBuilder builder = new StringBuilder(token);
        // Scans backwards so each deleteCharAt leaves the indexes still to visit unchanged.
        // Letters of any script survive, while digits are removed.
        for (int index = token.length() - 1; index >= 0; index--) {
            final char c = token.charAt(index);
            if (! Character.isLetter(c) && c != '_') {
                builder.deleteCharAt(index);
            }
        }
        // Example: "Tips & Tricks" becomes tips_&_tricks, then tips__tricks, then tips_tricks,
        // which then replaces ^1 in base.
        token = builder.toString()
        .replaceAll("_+", "_");
        return TextUtils.expandTemplate(base, token).toString();
    }

    @Nullable
    public static String sanitizeEventName(@Nullable String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return eventName;
        }
        // Lowercase ASCII capitals; any character other than a-z, 0-9, '_' and '-' becomes '_'
        char[] chars = null;

        // The copy is made only at the first change, so a name that is already valid comes back as
        // the same instance. Example: "Add To-Cart!" gives add_to-cart_.
        for (int i = 0, s = eventName.length(); i < s; i++) {
            char c = eventName.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                if (chars == null) {
                    chars = eventName.toCharArray();
                }
                chars[i] = (char) (c + ('a' - 'A'));
            } else if ((! (c >= 'a' && c <= 'z')) && (! (c >= '0' && c <= '9')) && c != '_' && c != '-') {
                if (chars == null) {
                    chars = eventName.toCharArray();
                }
                chars[i] = '_';
            }
        }

        return chars == null ? eventName : new String(chars);
    }

    public static void putIfNotEmpty(@NonNull String key, @Nullable String value,
            @NonNull HashMap<String, String> map) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    public static void checkMainThread() {
        // A thread without a Looper gets null here, which also differs from the main looper and
        // throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("This call must be performed in Main thread.");
        }
    }

    /**
     * Writes only if at least one part is non-empty, and then writes both parts. SharedPreferences
     * treats a null value as a removal, so a null part deletes the stored one. The same rule holds
     * for the mr and u lead source methods below.
     */
    public static void saveCpcLeadSource(Context context,
            String leadSourceSubSource,String leadSourceTactic) {
        if (!TextUtils.isEmpty(leadSourceSubSource) || !TextUtils.isEmpty(leadSourceTactic)) {
            SharedPreferences prefs = PreferencesAccess.getPreferences(context.getApplicationContext());
            prefs.edit()
                    .putString("lead_source_c_ss", leadSourceSubSource)
                    .putString("lead_source_c_t", leadSourceTactic)
                    .apply();
        }
    }

    public static void saveMrLeadSource(Context context,
            String subSource,String tactic) {
        if(!TextUtils.isEmpty(subSource) || !TextUtils.isEmpty(tactic)) {
            SharedPreferences prefs = PreferencesAccess.getPreferences(context.getApplicationContext());
            prefs.edit()
                    .putString("lead_source_mr_ss", subSource)
                    .putString("lead_source_mr_t", tactic)
                    .apply();
        }
    }

    public static void saveUserLeadSource(Context context,
            String leadSourceSubSource,String leadSourceTactic) {
        if(!TextUtils.isEmpty(leadSourceSubSource) || !TextUtils.isEmpty(leadSourceTactic)) {
            SharedPreferences prefs = PreferencesAccess.getPreferences(context.getApplicationContext());
            prefs.edit()
                    .putString("lead_source_u_ss", leadSourceSubSource)
                    .putString("lead_source_u_t", leadSourceTactic)
                    .apply();
        }
    }

    public static void trackFeedingTimer(@NonNull TrackingManager manager,
            @Nullable BreastfeedingSession breastfeedingSession,
            boolean right,
            @NonNull String type) {
        boolean active;
        boolean running;
        if ( breastfeedingSession != null) {
            TimerInfo leftTimer = breastfeedingSession.leftTimer;
            TimerInfo rightTimer = breastfeedingSession.rightTimer;
            // active is the tapped side's timer and running is the other side's; both are false
            // without a session.
            active = (right ? rightTimer : leftTimer).isRunning;
            running = (right ? leftTimer : rightTimer).isRunning;
        } else {
            active = false;
            running = false;
        }
        // A running tapped side sends Pause_feeding_timer; in every other case Start_feeding_timer
        // is sent, whatever the other side is doing. Each event carries the current section and
        // screen plus Timer_type.
        if (active) {
            String section = manager.getCurrentSection();
            String current = manager.getCurrentScreen();
            LinkedHashMap<String, String> params = manager.buildScreenParams(section, current);
            params.put("Timer_type",type);
            manager.dispatchEvent(null, "Pause_feeding_timer", params);
        } else if (running) {
            String section = manager.getCurrentSection();
            String current = manager.getCurrentScreen();
            LinkedHashMap<String, String> params = manager.buildScreenParams(section, current);
            params.put("Timer_type",type);
            manager.dispatchEvent(null, "Start_feeding_timer", params);
        } else {
            String section = manager.getCurrentSection();
            String current = manager.getCurrentScreen();
            LinkedHashMap<String, String> params = manager.buildScreenParams(section, current);
            params.put("Timer_type",type);
            manager.dispatchEvent(null, "Start_feeding_timer",params);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original exception propagates unchanged and unwrapped.
        throw (T) thrown;
    }
}
