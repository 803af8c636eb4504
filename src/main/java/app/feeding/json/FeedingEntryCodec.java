/*
 * Converts several kinds of journal entries to and from JSON, and the int kind fixed at
 * construction picks one branch in every overridden method, so one codec instance serves exactly
 * one entry class. Reading starts from createTarget, which builds an entry with zeroed codes.
 * readField then takes one JSON name at a time and returns false for names it leaves unread, and
 * isComplete checks the codes and amounts that were filled in. Writing goes through writeTo for a
 * whole entry, or through putMetric for a single numbered metric whose value arrives as a string.
 * Int codes are turned into string names and back by matching switch tables spread over the read,
 * metric and write methods, so each table and its mirror must change together.
 */
package app.feeding.json;

import androidx.annotation.NonNull;

import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zennezo.ui.feeding.LiquidUnit;

import app.activity.Activity2;
import app.activity.BottleActivity;
import app.activity.BottleActivity2;
import app.activity.BreastEntry;
import app.activity.BreastFeedingEvent;
import app.activity.JournalSymptomsEntry;
import app.activity.MediaActivity;
import app.activity.PumpingActivity;

import app.breastfeeding.FeedingUtils;
import app.breastfeeding.MediaCursorHelper;

import ads2.TextFormatter;

import app.sync2.ProviderUtils;


import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedingEntryCodec extends EntryJsonAdapter {

    /**
     * Selects the entry class handled by every method: 0 BottleActivity, 1 BreastEntry, 2
     * BreastFeedingEvent, 3 JournalSymptomsEntry, 4 BottleActivity2, 5 MediaActivity, and any
     * other value, negative ones included, falls to the default branch for PumpingActivity.
     */
    public final int kind;

    /**
     * No range check is made, so an unexpected kind behaves as pumping, and an entry whose class
     * does not match kind fails later with a ClassCastException at the cast in each dispatcher.
     */
    public FeedingEntryCodec(int kind) {
        super();
        this.kind = kind;
    }

    /**
     * Returns true only when the branch consumed the value for name; for any other name the reader
     * is left positioned on that value, so the caller has to skip it before moving on.
     */
    @Override
    public final boolean readField(@NonNull JsonReader reader, @NonNull String name, @NonNull Activity2 target) throws IOException {
        switch (kind) {
            case 0:
                return readFieldBottle(reader, name, (BottleActivity) target);
            case 1:
                return readFieldBreast(reader, name, (BreastEntry) target);
            case 2:
                return readFieldBreast2(reader, name, (BreastFeedingEvent) target);
            case 3:
                return readFieldActivityLog(reader, name, (JournalSymptomsEntry) target);
            case 4:
                return readFieldBottle2(reader, name, (BottleActivity2) target);
            case 5:
                return readFieldMedia(reader, name, (MediaActivity) target);
            default:
                return readFieldPumping(reader, name, (PumpingActivity) target);
        }
    }

    /**
     * Delegates to the per-kind check after casting, so passing an entry of the wrong class for
     * this kind throws ClassCastException rather than returning false.
     */
    @Override
    public final boolean isComplete(@NonNull Activity2 feeding2) {
        switch (kind) {
            case 0:
                return isCompleteBottle((BottleActivity) feeding2);
            case 1:
                return isCompleteBreast((BreastEntry) feeding2);
            case 2:
                return isCompleteBreast2((BreastFeedingEvent) feeding2);
            case 3:
                return isCompleteActivityLog((JournalSymptomsEntry) feeding2);
            case 4:
                return isCompleteBottle2((BottleActivity2) feeding2);
            case 5:
                return isCompleteMedia((MediaActivity) feeding2);
            default:
                return isCompletePumping((PumpingActivity) feeding2);
        }
    }

    /**
     * Each branch returns a new entry whose type or side codes start at 0; isCompleteBottle and
     * isCompleteBreast2 reject a 0 type, so those entries become complete only after their JSON
     * supplies a known type name.
     */
    @NonNull
    @Override
    public final Activity2 createTarget() {
        switch (kind) {
            case 0:
                return createTargetBottle();
            case 1:
                return createTargetBreast();
            case 2:
                return createTargetBreast2();
            case 3:
                return createTargetActivityLog();
            case 4:
                return createTargetBottle2();
            case 5:
                return createTargetMedia();
            default:
                return createTargetPumping();
        }
    }

    /**
     * Metric ids are private to each kind, for example 256 to 258 for bottle and 128 to 133 for
     * breast; kinds 3, 4 and 5 accept none and throw UnsupportedOperationException, and a value
     * that does not parse as a number surfaces as NumberFormatException.
     */
    @Override
    public final void putMetric(int metric, @NonNull String value, @NonNull JSONObject entry) {
        try {
            switch (kind) {
                case 0:
                    putMetricBottle(metric, value, entry);
                    break;
                case 1:
                    putMetricBreast(metric, value, entry);
                    break;
                case 2:
                    putMetricBreast2(metric, value, entry);
                    break;
                case 3:
                    putMetricActivityLog(metric, value, entry);
                    break;
                case 4:
                    putMetricBottle2(metric, value, entry);
                    break;
                case 5:
                    putMetricMedia(metric, value, entry);
                    break;
                default:
                    putMetricPumping(metric, value, entry);
                    break;
            }
        } catch (JSONException e) {
            // sneakyThrow itself throws, so this throw keyword only satisfies the compiler's flow
            // analysis; the original JSONException reaches the caller unwrapped even though the
            // method declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * Casts the entry to the class for kind and fills the given JSONObject in place; any
     * JSONException from put is rethrown unchanged through sneakyThrow.
     */
    @Override
    public final void writeTo(@NonNull JSONObject entry, @NonNull Activity2 feeding2) {
        try {
            switch (kind) {
                case 0:
                    writeToBottle(entry, (BottleActivity) feeding2);
                    break;
                case 1:
                    writeToBreasts(entry, (BreastEntry) feeding2);
                    break;
                case 2:
                    writeToBreasts2(entry, (BreastFeedingEvent) feeding2);
                    break;
                case 3:
                    writeToActivityLog(entry, (JournalSymptomsEntry) feeding2);
                    break;
                case 4:
                    writeToBottle2(entry, (BottleActivity2) feeding2);
                    break;
                case 5:
                    writeToMedia(entry, (MediaActivity) feeding2);
                    break;
                default:
                    writeToPumping(entry, (PumpingActivity) feeding2);
                    break;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so this cast checks nothing and the exception object is thrown
        // exactly as received, checked or not.
        throw (T) thrown;
    }

    /**
     * Both parts must hold: at least one symptom id must remain after
     * FeedingUtils.removeUnknownIds, and profileMode must be 1, 2, 3 or 4. For example, the empty
     * array and profileMode 0 set by createTargetActivityLog give false until the JSON fills both
     * fields.
     */
    private static boolean isSymptomsComplete(@NonNull JournalSymptomsEntry activityLogData) {
        return FeedingUtils.removeUnknownIds(activityLogData.symptoms).length != 0 &&
                (activityLogData.profileMode == 1 ||
                activityLogData.profileMode == 2 ||
                activityLogData.profileMode == 3 ||
                activityLogData.profileMode == 4);
    }

    // Activity Log: from JSON.
    private boolean readFieldActivityLog(@NonNull JsonReader reader,
                                        @NonNull String name,
                                        @NonNull JournalSymptomsEntry activityLogData) throws IOException {
        boolean consumed = true;
        switch (name) {
            case "symptoms": {
                // A JSON null is skipped rather than stored, so symptoms keeps its prior value,
                // the empty array from createTargetActivityLog, and never becomes null through
                // this path.
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginArray();
                    ArrayList<Integer> list = new ArrayList<>();
                    while (reader.hasNext()) {
                        // Every array element has to be a number or a numeric string; any other
                        // token makes nextInt throw and aborts the whole read.
                        list.add(reader.nextInt());
                    }
                    reader.endArray();
                    // Unboxes the collected ids into a plain int array in JSON order; duplicates
                    // are kept as they appear.
                    int[] symptoms = new int[list.size()];
                    for (int i = 0; i < symptoms.length; i++) {
                        symptoms[i] = list.get(i);
                    }
                    activityLogData.symptoms = symptoms;
                } else {
                    reader.skipValue();
                }
                break;
            }
            case "user_note":
                activityLogData.notes = ProviderUtils.readString(reader, null);
                break;
            case "profile_mode": {
                // Read with nextInt directly rather than through ProviderUtils like the other
                // fields, so a JSON null or non-numeric value here throws instead of falling back
                // to a default.
                activityLogData.profileMode = reader.nextInt();
                break;
            }
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    // Activity Log: to JSON.
    @NonNull
    private JournalSymptomsEntry createTargetActivityLog() {
        // Starting symptoms as an empty array keeps the field non-null when the JSON omits it,
        // which both the loop in writeToActivityLog and the length check in isSymptomsComplete
        // depend on.
        JournalSymptomsEntry ald = new JournalSymptomsEntry(9);
        ald.symptoms = new int[0];
        ald.profileMode = 0;
        return ald;
    }

    private void putMetricActivityLog(int metric,
                                      @NonNull String value,
                                      @NonNull JSONObject feeding) {
        // The symptoms journal has no numbered metrics, so every metric id is refused.
        throw new UnsupportedOperationException("Metric is not supported=" + metric);
    }

    private boolean isCompleteActivityLog(@NonNull JournalSymptomsEntry journalSymptomsEntry) {
        return isSymptomsComplete(journalSymptomsEntry);
    }

    private void writeToActivityLog(@NonNull JSONObject feeding,
                                    @NonNull JournalSymptomsEntry journalSymptomsEntry) throws JSONException {
        // Android's JSONObject.put removes the key when the value is null, so an entry without
        // notes produces no user_note key at all.
        feeding.put("user_note", journalSymptomsEntry.notes);
        JSONArray jsonArray = new JSONArray();
        // Ids are written in array order with no filtering, so unknown ids that isSymptomsComplete
        // would ignore are still sent.
        for (int id : journalSymptomsEntry.symptoms) {
            jsonArray.put(id);
        }
        feeding.put("symptoms", jsonArray);
        feeding.put("profile_mode", journalSymptomsEntry.profileMode);
    }

    /* Media: from JSON.*/
    private boolean readFieldMedia(@NonNull JsonReader reader, @NonNull String name, @NonNull MediaActivity media) throws IOException {
        boolean consumed = true;
        switch (name) {
            case "media":
                // A JSON null is skipped and media keeps whatever the constructor left, so
                // writeToMedia may later see a null array and omit the key.
                if (reader.peek() != JsonToken.NULL) {
                    LinkedList<String> ids = new LinkedList<>();
                    for (reader.beginArray(); reader.hasNext(); ) {
                        String segment = null;
                        // Each array element must be an object; only its id member is kept and
                        // every other member is skipped, so an element with a missing or empty id
                        // adds nothing to the list.
                        for (reader.beginObject(); reader.hasNext(); ) {
                            if ("id".equals(reader.nextName())) {
                                segment = ProviderUtils.readString(reader, null);
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        if (!TextUtils.isEmpty(segment)) {
                            ids.add(segment);
                        }
                    }
                    reader.endArray();
                    // Ids are stored as URI strings built by MediaCursorHelper.mediaIdToUri, and
                    // writeToMedia reverses this by taking each URI's last path segment, so the
                    // two must stay consistent.
                    media.media = ids.stream()
                            .map(MediaCursorHelper::mediaIdToUri)
                            .toArray(String[]::new);
                } else {
                    reader.skipValue();
                }
                break;
            case "user_note":
                media.notes = ProviderUtils.readString(reader, null);
                break;
            case "title":
                media.title = ProviderUtils.readString(reader, null);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    // Media: to JSON.
    @NonNull
    private MediaActivity createTargetMedia() {
        // No defaults are set here, unlike the other kinds; title, notes and media stay as the
        // MediaActivity constructor leaves them.
        return new MediaActivity(11);
    }

    private void putMetricMedia(int metric,
                                      @NonNull String value,
                                      @NonNull JSONObject feeding) {
        throw new UnsupportedOperationException("Metric is not supported=" + metric);
    }

    private boolean isCompleteMedia(@NonNull MediaActivity md) {
        // Any media entry counts as complete, with no title or item required.
        return true;
    }

    private void writeToMedia(@NonNull JSONObject feeding, @NonNull MediaActivity md) throws JSONException {
        // Title goes through ProviderUtils.putStringIfNotEmpty, while the note is put directly,
        // where a null value removes the key.
        ProviderUtils.putStringIfNotEmpty(feeding, "title", md.title);
        feeding.put("user_note", md.notes);
        if (md.media != null) {
            JSONArray mediaArray = new JSONArray();
            for (String uriStr: md.media) {
                Uri uri = Uri.parse(uriStr);
                // A single URI that MediaCursorHelper rejects aborts the whole write with
                // IllegalArgumentException, after title and user_note have already been put into
                // the object.
                if (!MediaCursorHelper.isMediaUri(uri)) {
                    throw new IllegalArgumentException("Unsupported media type: " + uri);
                }
                JSONObject media = new JSONObject();
                // Only the final path segment is sent, so a URI whose path ends in /42 becomes
                // {"id":"42"}; a URI with no path segments makes requireNonNull throw
                // NullPointerException.
                media.put("id", Objects.requireNonNull(uri.getLastPathSegment()));
                mediaArray.put(media);
            }
            feeding.put("media", mediaArray);
        }
    }

    /* Bottle: from JSON.*/
    private boolean readFieldBottle(@NonNull JsonReader reader, @NonNull String name, @NonNull BottleActivity feedingBottle) throws IOException {
        boolean consumed = true;
        switch (name) {
            // Names map to codes 1 to 6, and a missing, empty or unknown name yields 0, which
            // isCompleteBottle rejects; the reverse tables in putMetricBottle and writeToBottle
            // must list the same pairs.
            case "type": {
                int type = 0;
                String t = ProviderUtils.readString(reader, null);
                if (!TextUtils.isEmpty(t)) {
                    switch (t) {
                        case "breast_milk":
                            type = 1;
                            break;
                        case "formula":
                            type = 2;
                            break;
                        case "cows_milk":
                            type = 3;
                            break;
                        case "goats_milk":
                            type = 4;
                            break;
                        case "soy_milk":
                            type = 5;
                            break;
                        case "other":
                            type = 6;
                            break;
                    }
                }
                feedingBottle.bottleType = type;
                break;
            }
            case "entry_method":
                // The mode name is turned into an int code by FeedingConstants.parseMode, and
                // getModeName does the reverse on the write side.
                feedingBottle.entryMethod = FeedingConstants.parseMode(ProviderUtils.readString(reader, null));
                break;
            // The JSON quantity goes through LiquidUnit.toMilliliters with the per-ounce factor
            // below, while writeToBottle and putMetricBottle send volume back through
            // LiquidUnit.OZ_US.convert, so a change to either direction must be mirrored in the
            // other.
            case "quantity":
                // 29.5735295625 millilitres per US fluid ounce
                feedingBottle.volume = LiquidUnit.toMilliliters(
                        ProviderUtils.readDouble(reader),
                        29.5735295625);
                break;
            case "user_note":
                feedingBottle.notes = ProviderUtils.readString(reader, null);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    // Bottle: to JSON.
    @NonNull
    private BottleActivity createTargetBottle() {
        BottleActivity bottle = new BottleActivity(2);
        // Zero for type and entry method means nothing chosen yet; bottle type 0 fails
        // isCompleteBottle.
        bottle.bottleType = 0;
        bottle.entryMethod = 0;
        return bottle;
    }

    private void putMetricBottle(int metric,
                                 @NonNull String value,
                                 @NonNull JSONObject feeding) throws JSONException {
        // value holds the metric's number as a decimal string, parsed with Integer.parseInt or
        // Double.parseDouble per metric; an unmapped type code leaves type null before it reaches
        // putObjectIfNotNull.
        switch (metric) {
            case 258: // entry method
                ProviderUtils.putObjectIfNotNull(feeding, "entry_method", FeedingConstants.getModeName(Integer.parseInt(value)));
                break;
            case 257: { // bottle type
                String type = null;
                switch (Integer.parseInt(value)) {
                    case 2:
                        type = "formula";
                        break;
                    case 1:
                        type = "breast_milk";
                        break;
                    case 3:
                        type = "cows_milk";
                        break;
                    case 4:
                        type = "goats_milk";
                        break;
                    case 5:
                        type = "soy_milk";
                        break;
                    case 6:
                        type = "other";
                        break;
                }
                ProviderUtils.putObjectIfNotNull(feeding, "type", type);
                break;
            }
            case 256: // quantity
                // The stored volume is converted with the same LiquidUnit.OZ_US.convert used by
                // writeToBottle, so a single metric and a full write report matching quantities.
                feeding.put("quantity", LiquidUnit.OZ_US.convert(Double.parseDouble(value)));
                break;
            default:
                throw new UnsupportedOperationException("Metric is not supported=" + metric);
        }
    }

    private boolean isCompleteBottle(@NonNull BottleActivity bottle) {
        // All three checks must pass: TextFormatter.isValidMethod accepts the entry method, the
        // bottle type is one of codes 1 to 6, and volume is not negative. For example, type 0 or
        // volume -1 gives false whatever the method.
        if (TextFormatter.isValidMethod(bottle.entryMethod)) {
            switch (bottle.bottleType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // Zero counts as a valid volume; a NaN volume fails because every comparison
                    // with NaN is false.
                    if (bottle.volume >= 0) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    private void writeToBottle(@NonNull JSONObject feeding, @NonNull BottleActivity bottle) throws JSONException {
        // Entry method and type are written through putObjectIfNotNull, while quantity and note
        // are always put, so quantity appears even when volume was never read.
        ProviderUtils.putObjectIfNotNull(feeding, "entry_method", FeedingConstants.getModeName(bottle.entryMethod));
        String type = null;
        // The same code-to-name table as putMetricBottle; code 0 or an unmapped code leaves type
        // null.
        switch (bottle.bottleType) {
            case 2:
                type = "formula";
                break;
            case 1:
                type = "breast_milk";
                break;
            case 3:
                type = "cows_milk";
                break;
            case 4:
                type = "goats_milk";
                break;
            case 5:
                type = "soy_milk";
                break;
            case 6:
                type = "other";
                break;
        }
        ProviderUtils.putObjectIfNotNull(feeding, "type", type);
        // Volume is converted on every write, including a zero or default volume.
        feeding.put("quantity", LiquidUnit.OZ_US.convert(bottle.volume));
        feeding.put("user_note", bottle.notes);
    }

    /* Bottle2: from JSON.*/
    private boolean readFieldBottle2(@NonNull JsonReader reader, @NonNull String name, @NonNull BottleActivity2 feedingBottle) throws IOException {
        boolean consumed = true;
        switch (name) {
            case "weight":
                // The weight is stored exactly as read, with no unit conversion, and written back
                // unchanged by writeToBottle2.
                feedingBottle.weight = ProviderUtils.readDouble(reader);
                break;
            case "user_note":
                feedingBottle.notes = ProviderUtils.readString(reader, null);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    // Bottle2: to JSON.
    @NonNull
    private BottleActivity2 createTargetBottle2() {
        // No fields are preset, so weight starts at the BottleActivity2 constructor's value until
        // the JSON supplies one.
        BottleActivity2 bottle = new BottleActivity2(14);
        return bottle;
    }

    private boolean isCompleteBottle2(@NonNull BottleActivity2 bottle) {
        // Zero counts as a valid weight; NaN fails because the comparison is false.
        return bottle.weight >= 0;
    }

    private void writeToBottle2(@NonNull JSONObject feeding, @NonNull BottleActivity2 bottle) throws JSONException {
        feeding.put("user_note", bottle.notes);
        // The note is put first and removed again if null; the weight is always written.
        feeding.put("weight", bottle.weight);
    }

    /**
     * This kind has no numbered metrics, so every id is refused.
     */
    private void putMetricBottle2(int metric, String value, JSONObject entry) {
        throw new UnsupportedOperationException("Metric is not supported=" + metric);
    }

    /* Breasts: from JSON.*/
    private boolean readFieldBreast(@NonNull JsonReader reader,
                                    @NonNull String name,
                                    @NonNull BreastEntry breastEntry) throws IOException {
        boolean consumed = true;
        switch (name) {
            case "left_time":
                // Both durations pass 0L as the fallback to ProviderUtils.readLong, while
                // isCompleteBreast and writeToBreasts treat Long.MIN_VALUE as an unset duration.
                breastEntry.leftDuration = ProviderUtils.readLong(reader, 0L);
                break;
            case "right_time":
                breastEntry.rightDuration = ProviderUtils.readLong(reader, 0L);
                break;
            case "first_side":
                // Side names become int codes through FeedingConstants.parseSide, and getSideName
                // does the reverse on the write side.
                breastEntry.startSide = FeedingConstants.parseSide(ProviderUtils.readString(reader, null));
                break;
            case "last_side":
                breastEntry.endSide = FeedingConstants.parseSide(ProviderUtils.readString(reader, null));
                break;
            case "side_switches":
                breastEntry.sideSwitches = ProviderUtils.readInt(reader, 0);
                break;
            case "entry_method":
                breastEntry.entryMethod = FeedingConstants.parseMode(ProviderUtils.readString(reader, null));
                break;
            case "user_note":
                breastEntry.notes = ProviderUtils.readString(reader, null);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    // Breasts: to JSON.
    @NonNull
    private BreastEntry createTargetBreast() {
        BreastEntry breastEntry = new BreastEntry(1);
        // Both sides and the entry method start at 0, so isCompleteBreast depends on
        // TextFormatter.isValidSideMethod for whether 0 passes as a side.
        breastEntry.endSide = 0;
        breastEntry.startSide = 0;
        breastEntry.entryMethod = 0;
        return breastEntry;
    }

    /**
     * Metric ids 128 to 133 map to the breast fields; sides and entry method are parsed as int
     * codes and named, while durations and switches are copied as numbers.
     */
    private void putMetricBreast(int metric, String value, JSONObject entry) throws JSONException {
        switch (metric) {
            case 132: // entry method
                ProviderUtils.putObjectIfNotNull(entry, "entry_method", FeedingConstants.getModeName(Integer.parseInt(value)));
                break;
            case 131: // first side
                // Unlike entry_method, sides are put directly, so if getSideName yields null the
                // key is removed rather than kept.
                entry.put("first_side", FeedingConstants.getSideName(Integer.parseInt(value)));
                break;
            case 130: // last side
                entry.put("last_side", FeedingConstants.getSideName(Integer.parseInt(value)));
                break;
            case 133: // side switches
                entry.put("side_switches", Integer.parseInt(value));
                break;
            case 128: // left time
                entry.put("left_time", Long.parseLong(value));
                break;
            case 129: // right time
                entry.put("right_time", Long.parseLong(value));
                break;
            default:
                throw new UnsupportedOperationException("Metric is not supported=" + metric);
        }
    }

    private boolean isCompleteBreast(@NonNull BreastEntry breastEntry) {
        // Both durations must be set and not negative, both sides must satisfy
        // TextFormatter.isValidSideMethod, and switches must not be negative. For example, left
        // 300 with right still Long.MIN_VALUE gives false.
        return breastEntry.leftDuration != Long.MIN_VALUE && breastEntry.leftDuration >= 0
                && breastEntry.rightDuration != Long.MIN_VALUE && breastEntry.rightDuration >= 0
                && TextFormatter.isValidSideMethod(breastEntry.startSide) && TextFormatter.isValidSideMethod(breastEntry.endSide)
                && breastEntry.sideSwitches >= 0;
    }

    private void writeToBreasts(@NonNull JSONObject feeding, @NonNull BreastEntry breastEntry) throws JSONException {
        ProviderUtils.putObjectIfNotNull(feeding, "entry_method", FeedingConstants.getModeName(breastEntry.entryMethod));
        // leftTime starts as the left duration and is then reused as the running total for
        // total_time, with an unset side counted as 0. For example, left 300 and right 120 write
        // total_time 420, while left unset and right 120 write left_time 0 and total_time 120.
        long leftTime = 0L;
        if (breastEntry.leftDuration != Long.MIN_VALUE) {
            leftTime = breastEntry.leftDuration;
            feeding.put("left_time", leftTime);
        } else {
            feeding.put("left_time", leftTime);
        }
        if (breastEntry.rightDuration != Long.MIN_VALUE) {
            leftTime += breastEntry.rightDuration;
            feeding.put("right_time", breastEntry.rightDuration);
        } else {
            feeding.put("right_time", 0L);
        }
        // total_time is derived only on write and is ignored by readFieldBreast, so changing
        // either side's duration changes it.
        feeding.put("total_time", leftTime);
        feeding.put("first_side", FeedingConstants.getSideName(breastEntry.startSide));
        feeding.put("last_side", FeedingConstants.getSideName(breastEntry.endSide));
        feeding.put("side_switches", breastEntry.sideSwitches);
        feeding.put("user_note", breastEntry.notes);
    }

    /* Breasts2: from JSON.*/
    private boolean readFieldBreast2(@NonNull JsonReader reader,
                                     @NonNull String name,
                                     @NonNull BreastFeedingEvent breastFeedingEvent) throws IOException {
        boolean consumed = true;
        switch (name) {
            // Names map to codes dry 4, pee 1, poop 2, mixed 3, and anything else gives 0, which
            // isCompleteBreast2 rejects; these pairs must match putMetricBreast2 and
            // writeToBreasts2.
            case "type": {
                int type = 0;
                String t = ProviderUtils.readString(reader, null);
                if (!TextUtils.isEmpty(t)) {
                    switch (t) {
                        case "dry":
                            type = 4;
                            break;
                        case "pee":
                            type = 1;
                            break;
                        case "poop":
                            type = 2;
                            break;
                        case "mixed":
                            type = 3;
                            break;
                    }
                }
                breastFeedingEvent.diaperType = type;
                break;
            }
            // Consistency names map to codes 1 to 7, and an unknown or missing name stores 0,
            // which the completeness check does not look at.
            case "consistency": {
                int cons = 0;
                String c = ProviderUtils.readString(reader, null);
                if (!TextUtils.isEmpty(c)) {
                    switch (c) {
                        case "soft":
                            cons = 1;
                            break;
                        case "mushy":
                            cons = 2;
                            break;
                        case "hard":
                            cons = 3;
                            break;
                        case "sticky":
                            cons = 4;
                            break;
                        case "well_formed":
                            cons = 5;
                            break;
                        case "watery":
                            cons = 6;
                            break;
                        case "chalky":
                            cons = 7;
                            break;
                    }
                }
                breastFeedingEvent.consistency = cons;
                break;
            }
            // Colour names map to codes 1 to 7 in the order yellow, orange, red, green, brown,
            // white, black, with 0 for anything else.
            case "color": {
                int col = 0;
                String c = ProviderUtils.readString(reader, null);
                if (!TextUtils.isEmpty(c)) {
                    switch (c) {
                        case "yellow":
                            col = 1;
                            break;
                        case "orange":
                            col = 2;
                            break;
                        case "red":
                            col = 3;
                            break;
                        case "green":
                            col = 4;
                            break;
                        case "brown":
                            col = 5;
                            break;
                        case "white":
                            col = 6;
                            break;
                        case "black":
                            col = 7;
                            break;
                    }
                }
                breastFeedingEvent.color = col;
                break;
            }
            case "user_note":
                breastFeedingEvent.notes = ProviderUtils.readString(reader, null);
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    // Breasts2: to JSON.
    @NonNull
    private BreastFeedingEvent createTargetBreast2() {
        BreastFeedingEvent breastFeedingEvent = new BreastFeedingEvent(4);
        // All three codes start at 0, so an entry without a recognised type stays incomplete,
        // while colour and consistency may remain 0.
        breastFeedingEvent.diaperType = 0;
        breastFeedingEvent.color = 0;
        breastFeedingEvent.consistency = 0;
        return breastFeedingEvent;
    }

    /**
     * Metric 513 carries the type code, 514 the colour and 515 the consistency, each parsed as an
     * int and named through the same tables as writeToBreasts2.
     */
    private void putMetricBreast2(int metric, String value, JSONObject entry) throws JSONException {
        switch (metric) {
            case 513: { // type
                String type = null;
                switch (Integer.parseInt(value)) {
                    case 4:
                        type = "dry";
                        break;
                    case 1:
                        type = "pee";
                        break;
                    case 2:
                        type = "poop";
                        break;
                    case 3:
                        type = "mixed";
                        break;
                }
                ProviderUtils.putObjectIfNotNull(entry, "type", type);
                break;
            }
            case 515: { // consistency
                String consistency = null;
                switch (Integer.parseInt(value)) {
                    case 1:
                        consistency = "soft";
                        break;
                    case 2:
                        consistency = "mushy";
                        break;
                    case 3:
                        consistency = "hard";
                        break;
                    case 4:
                        consistency = "sticky";
                        break;
                    case 5:
                        consistency = "well_formed";
                        break;
                    case 6:
                        consistency = "watery";
                        break;
                    case 7:
                        consistency = "chalky";
                        break;
                }
                ProviderUtils.putObjectIfNotNull(entry, "consistency", consistency);
                break;
            }
            case 514: { // color
                String color = null;
                switch (Integer.parseInt(value)) {
                    case 1:
                        color = "yellow";
                        break;
                    case 2:
                        color = "orange";
                        break;
                    case 3:
                        color = "red";
                        break;
                    case 4:
                        color = "green";
                        break;
                    case 5:
                        color = "brown";
                        break;
                    case 6:
                        color = "white";
                        break;
                    case 7:
                        color = "black";
                        break;
                }
                ProviderUtils.putObjectIfNotNull(entry, "color", color);
                break;
            }
            default:
                throw new UnsupportedOperationException("Metric is not supported=" + metric);
        }
    }

    private boolean isCompleteBreast2(@NonNull BreastFeedingEvent breastFeedingEvent) {
        // Only the type decides completeness; codes 1 to 4 pass and 0 or any other code fails,
        // whatever the colour and consistency.
        switch (breastFeedingEvent.diaperType) {
            case 4:
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private void writeToBreasts2(@NonNull JSONObject feeding, @NonNull BreastFeedingEvent breastFeedingEvent) throws JSONException {
        String type = null;
        // Code 0 or an unmapped code leaves the name null, which is then handed to
        // putObjectIfNotNull, and the same holds for colour and consistency below.
        switch (breastFeedingEvent.diaperType) {
            case 4:
                type = "dry";
                break;
            case 1:
                type = "pee";
                break;
            case 2:
                type = "poop";
                break;
            case 3:
                type = "mixed";
                break;
        }
        ProviderUtils.putObjectIfNotNull(feeding, "type", type);
        String color = null;
        switch (breastFeedingEvent.color) {
            case 1:
                color = "yellow";
                break;
            case 2:
                color = "orange";
                break;
            case 3:
                color = "red";
                break;
            case 4:
                color = "green";
                break;
            case 5:
                color = "brown";
                break;
            case 6:
                color = "white";
                break;
            case 7:
                color = "black";
                break;
        }
        ProviderUtils.putObjectIfNotNull(feeding, "color", color);
        String consistency = null;
        switch (breastFeedingEvent.consistency) {
            case 1:
                consistency = "soft";
                break;
            case 2:
                consistency = "mushy";
                break;
            case 3:
                consistency = "hard";
                break;
            case 4:
                consistency = "sticky";
                break;
            case 5:
                consistency = "well_formed";
                break;
            case 6:
                consistency = "watery";
                break;
            case 7:
                consistency = "chalky";
                break;
        }
        ProviderUtils.putObjectIfNotNull(feeding, "consistency", consistency);
        feeding.put("user_note", breastFeedingEvent.notes);
    }

    /* Pumping: from JSON.*/
    private boolean readFieldPumping(@NonNull JsonReader reader, @NonNull String name, @NonNull PumpingActivity pumpingEntry) throws IOException {
        boolean consumed = true;
        switch (name) {
            // Each side carries its own entry method and quantity, read with the same mode parser
            // and per-ounce factor that the bottle kind uses.
            case "left_entry_method":
                pumpingEntry.leftInputMethod = FeedingConstants.parseMode(ProviderUtils.readString(reader, null));
                break;
            case "left_quantity":
                pumpingEntry.leftVolume = LiquidUnit.toMilliliters(
                        ProviderUtils.readDouble(reader),
                        29.5735295625);
                break;
            case "right_entry_method":
                pumpingEntry.rightInputMethod = FeedingConstants.parseMode(ProviderUtils.readString(reader, null));
                break;
            case "right_quantity":
                pumpingEntry.rightVolume = LiquidUnit.toMilliliters(
                        ProviderUtils.readDouble(reader),
                        29.5735295625);
                break;
            case "last_side":
                // Only the last side is kept for pumping; there is no first side or side-switch
                // count.
                pumpingEntry.lastSide = FeedingConstants.parseSide(ProviderUtils.readString(reader, null));
                break;
            case "user_note":
                pumpingEntry.notes = ProviderUtils.readString(reader, null);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    // Pumping: to JSON.
    private boolean isCompletePumping(@NonNull PumpingActivity pumpingEntry) {
        // Both entry methods must satisfy TextFormatter.isValidMethod, both volumes must not be
        // negative, and the last side must pass TextFormatter.isValidSideMethod; any one failure
        // gives false.
        return TextFormatter.isValidMethod(pumpingEntry.leftInputMethod) && TextFormatter.isValidMethod(pumpingEntry.rightInputMethod)
            && pumpingEntry.leftVolume >= 0 && pumpingEntry.rightVolume >= 0 && TextFormatter.isValidSideMethod(pumpingEntry.lastSide);
    }

    @NonNull
    private PumpingActivity createTargetPumping() {
        PumpingActivity pumpingEntry = new PumpingActivity(3);
        // Side and both entry methods start at 0, while volumes keep the PumpingActivity
        // constructor's values.
        pumpingEntry.lastSide = 0;
        pumpingEntry.leftInputMethod = 0;
        pumpingEntry.rightInputMethod = 0;
        return pumpingEntry;
    }

    /**
     * Metric ids 384 to 388 cover left and right quantity, last side, and left and right entry
     * method; quantities convert through LiquidUnit.OZ_US like writeToPumping.
     */
    private void putMetricPumping(int metric, String value, JSONObject entry) throws JSONException {
        switch (metric) {
            case 384: // left quantity
                entry.put("left_quantity", LiquidUnit.OZ_US.convert(Double.parseDouble(value)));
                break;
            case 385: // right quantity
                entry.put("right_quantity", LiquidUnit.OZ_US.convert(Double.parseDouble(value)));
                break;
            case 386: // last side
                entry.put("last_side", FeedingConstants.getSideName(Integer.parseInt(value)));
                break;
            case 387: // left entry method
                ProviderUtils.putObjectIfNotNull(entry, "left_entry_method", FeedingConstants.getModeName(Integer.parseInt(value)));
                break;
            case 388: // right entry method
                ProviderUtils.putObjectIfNotNull(entry, "right_entry_method", FeedingConstants.getModeName(Integer.parseInt(value)));
                break;
            default:
                throw new UnsupportedOperationException("Metric is not supported=" + metric);
        }
    }

    private void writeToPumping(@NonNull JSONObject feeding, @NonNull PumpingActivity pumpingEntry) throws JSONException {
        ProviderUtils.putObjectIfNotNull(feeding, "left_entry_method", FeedingConstants.getModeName(pumpingEntry.leftInputMethod));
        ProviderUtils.putObjectIfNotNull(feeding, "right_entry_method", FeedingConstants.getModeName(pumpingEntry.rightInputMethod));
        // Each side is converted once and reused, so total_quantity is the sum of the values
        // already written. For example, sides converting to 2.0 and 1.5 give total_quantity 3.5.
        double leftQuantity = LiquidUnit.OZ_US.convert(pumpingEntry.leftVolume);
        feeding.put("left_quantity", leftQuantity);
        double rightQuantity = LiquidUnit.OZ_US.convert(pumpingEntry.rightVolume);
        feeding.put("right_quantity", rightQuantity);
        // total_quantity is derived only on write; readFieldPumping has no case for it and returns
        // false for that name.
        feeding.put("total_quantity", leftQuantity + rightQuantity);
        // The side is put directly, so a null name from getSideName removes the key, while both
        // entry methods above go through putObjectIfNotNull.
        feeding.put("last_side", FeedingConstants.getSideName(pumpingEntry.lastSide));
        feeding.put("user_note", pumpingEntry.notes);
    }
}
