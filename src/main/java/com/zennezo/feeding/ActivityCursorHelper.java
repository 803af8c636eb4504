/*
 * Converts rows of an activity table to activity objects and converts activity objects back to
 * rows, for two activity models. Each row has a fixed set of shared columns plus two
 * pipe-separated lists, merged_metric_types and merged_metric_values, that parseMergedMetrics
 * pairs into integer metric ids and string values. The constructor resolves column indexes from
 * one cursor; toActivity and fromCursorRow then use those indexes to read each row and pick a
 * subclass by activity_type. In the other direction, toContentValues and toActivityContentValues
 * write the shared columns, and toContentValuesArray and toMetricsContentValues write one metric
 * row per value. Reading and writing use the same metric ids for each type, and activityKey and
 * buildWeakHash hash the same shared fields.
 */
package com.zennezo.feeding;

import functions.IdFilter;

import app.breastfeeding.AdMetricsSampler;
import app.breastfeeding.FeedingUtils;
import app.breastfeeding.MediaCursorHelper;

import app.activity.Activity2;
import app.activity.ActivityEntry;
import app.activity.BottleActivity2;
import app.activity.BottleActivity;
import app.activity.BreastEntry;
import app.activity.BreastFeedingEvent;
import app.activity.DurationActivity;
import app.activity.JournalSymptomsEntry;
import app.activity.MediaActivity;
import app.activity.PumpingActivity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.log.CrashLog;
import app.collections.ActivityRegistry;
import app.sync2.ProviderUtils;
import ads2.TextFormatter;
import com.zennezo.utils.CommonUtils;
import mapper.CursorMapper;
import com.zennezo.utils.restorerecords.RestoreRecord;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class ActivityCursorHelper implements CursorMapper, RestoreRecord<com.zennezo.feeding.activities.Activity> {
    /**
     * The columns the constructor requires. The last two hold the pipe-separated metric ids and
     * values that parseMergedMetrics splits and pairs by position.
     */
    public static final String[] PROJECTION = new String[] {
        "_id",
        "user_local_id",
        "child_local_id",
        "app_session_uid",
        "activity_uid",
        "activity_type",
        "date_start",
        "date_end",
        "date_modify",
        "notes",
        "end_event_uid",
        "merged_metric_types",
        "merged_metric_values"
    };

    public static final IdFilter ID_FILTER = new IdFilter(6);
    public static final IdFilter MEDIA_ID_FILTER = new IdFilter(7);

    /**
     * Column positions in the cursor given to the constructor. They are valid only for cursors
     * with that same column layout, because the row readers use them without looking them up
     * again.
     */
    final public int idIndex;
    final public int userLocalIdIndex;
    final public int childLocalIdIndex;
    final public int appSessionUidIndex;
    final public int activityUidIndex;
    final public int activityTypeIndex;
    final public int dateStartIndex;
    final public int dateEndIndex;
    final public int dateModifyIndex;
    final public int notesIndex;
    final public int endEventUidIndex;
    final public int mergedMetricTypesIndex;
    final public int mergedMetricValuesIndex;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. A cursor
     * missing any PROJECTION column therefore fails here, before any row is read.
     */
    public ActivityCursorHelper(@NonNull Cursor cursor) {
        idIndex = cursor.getColumnIndexOrThrow("_id");
        userLocalIdIndex = cursor.getColumnIndexOrThrow("user_local_id");
        childLocalIdIndex = cursor.getColumnIndexOrThrow("child_local_id");
        appSessionUidIndex = cursor.getColumnIndexOrThrow("app_session_uid");
        activityUidIndex = cursor.getColumnIndexOrThrow("activity_uid");
        activityTypeIndex = cursor.getColumnIndexOrThrow("activity_type");
        dateStartIndex = cursor.getColumnIndexOrThrow("date_start");
        dateEndIndex = cursor.getColumnIndexOrThrow("date_end");
        dateModifyIndex = cursor.getColumnIndexOrThrow("date_modify");
        notesIndex = cursor.getColumnIndexOrThrow("notes");
        endEventUidIndex = cursor.getColumnIndexOrThrow("end_event_uid");
        mergedMetricTypesIndex = cursor.getColumnIndexOrThrow("merged_metric_types");
        mergedMetricValuesIndex = cursor.getColumnIndexOrThrow("merged_metric_values");
    }

    /**
     * Appends seven shared fields in a fixed order with no separator and hashes the result with
     * CommonUtils.hashString. A null string field is appended as the text "null". buildWeakHash
     * appends the same fields in the same order, so a change here must be made there too.
     */
    public static String activityKey(Activity2 activity) {
        StringBuilder sb = new StringBuilder();
        sb.append(activity.appSessionUid);
        sb.append(activity.serverId);
        sb.append(activity.getType());
        sb.append(activity.notes);
        sb.append(activity.startTime);
        sb.append(activity.endTime);
        sb.append(activity.updatedAt);
        return CommonUtils.hashString(sb.toString());
    }

    /**
     * Only types 5 and 7 have a second metric, and each id is one above that type's primary id
     * (641 after 640, 897 after 896). Any other type throws, so callers use this only inside their
     * 5/7 branches.
     */
    public static int getSecondaryMetricId(int type) {
        switch(type) {
            case 5:
                return 641;
            case 7:
                return 897;
            default:
                throw new UnsupportedOperationException("Unsupported activity type = " + type);
        }
    }

    /**
     * Each id returned is 128 times the type, for example type 10 gives 1280. Types 1 to 4, 9 and
     * 14 have no entry here and throw UnsupportedOperationException, so only branches that store a
     * title call this.
     */
    public static int getPrimaryMetricId(int type) {
        switch (type) {
            case 5:
                return 640;
            case 6:
                return 768;
            case 7:
                return 896;
            case 8:
                return 1024;
            case 10:
                return 1280;
            case 11:
                return 1408;
            case 12:
                return 1536;
            case 13:
                return 1664;
            default:
                throw new UnsupportedOperationException("Unsupported activity type = " + type);
        }
    }

    /**
     * The types are split without unescaping and the values are split with unescaping, then paired
     * by index. For example, types "128|129" and values "600|300" give 128 → "600" and 129 →
     * "300".
     */
    public static ActivityRegistry parseMergedMetrics(@NonNull String mergedTypes,
            @NonNull String mergedValues) {
        ActivityRegistry metrics = new ActivityRegistry(null);

        String[] types = splitEscapedList(mergedTypes, false);
        String[] values = splitEscapedList(mergedValues, true);
        // The values are read by the same index as the types, so a shorter values list would
        // otherwise fail partway through with an index error. The check instead rejects the whole
        // row up front.
        if (types.length != values.length) {
            throw new IllegalStateException("Inconsistent metrics length. "
                    + "types=" + types.length + ", values=" + values.length);
        }

        String metricId;
        int length = types.length;
        int i = 0;
        while (i < length) {
            metricId = types[i];
            try {
                metrics.put(Integer.parseInt(metricId), values[i]);
            } catch (NumberFormatException e) {
                // An id that is not an integer is wrapped with the offending text. toActivity and
                // fromCursorRow catch this and return null for the row.
                throw new IllegalStateException("Unable to parse metric [" + metricId + "]", e);
            }
            i++;
        }
        return metrics;
    }

    /**
     * Split a string like param1|param2|param3&#124;...|paramN, optionally unescaping &#124; to '|'.
     */
    public static String[] splitEscapedList(@NonNull String value, boolean unpipe) {
        // An empty input gives one empty element, not zero elements, so an empty type list and an
        // empty value list still have equal lengths.
        if (value.isEmpty()) {
            return new String[] { value };
        }
        int length = value.length();
        LinkedList<String> branches = new LinkedList<>();
        // begin is where the current piece starts and is -1 between pieces. end is the index of
        // the separator that closes the piece and is -1 while the piece is still open.
        int begin = -1;
        int end = -1;
        for (int index = 0; index < length; index++) {
            char mark = value.charAt(index);
            if (mark != '|') {
                if (begin == -1) {
                    end = -1;
                    begin = index;
                }
            } else {
                // A separator with no piece open (at the very start, or right after another
                // separator) opens an empty piece with begin equal to end, so substring yields "".
                // For example, "a||b" splits into "a", "" and "b".
                if (begin == -1) {
                    begin = index;
                }
                end = index;
            }

            // A piece closes at a separator or at the last character. If end is still -1, the
            // string ended without a separator, so the piece runs to the full length. For example,
            // "c" at the end of "a|c" becomes substring(2, 3).
            if (begin != -1 && (end != -1 || index + 1 == length)) {
                if (end == -1) {
                    end = length;
                }
                if (unpipe) {
                    // Only the value list is unescaped. "x&#124;y" becomes "x|y" after the split,
                    // so an escaped pipe never acts as a separator.
                    branches.add(value.substring(begin, end).replace("&#124;", PIPE));
                } else {
                    branches.add(value.substring(begin, end));
                }
                // A separator as the last character also adds an empty last piece. "a|" gives "a"
                // and "", which keeps a trailing empty value in the count.
                if (index + 1 == length && mark == '|') {
                    branches.add("");
                }
                // Clearing begin makes the next character start a new piece; end is cleared when
                // that piece opens.
                begin = -1;
            }
        }
        return branches.toArray(new String[branches.size()]);
    }

    /**
     * Writes the ten shared columns. The sentinels that toActivity produces for NULL become NULL
     * again: -1 for the user and child ids, and Long.MIN_VALUE for the end date. A row read with
     * NULL child_local_id comes back as -1 and is written as NULL. _id and the metrics are not
     * written here; the metrics go out as separate rows through toContentValuesArray.
     */
    public static ContentValues toContentValues(Activity2 activity) {
        ContentValues values = new ContentValues(10);
        long userLocalId = activity.userLocalId;
        values.put("user_local_id", userLocalId != -1L ? Long.valueOf(userLocalId) : null);
        long childLocalId = activity.childId;
        values.put("child_local_id", childLocalId != -1L ? Long.valueOf(childLocalId) : null);
        values.put("app_session_uid", activity.appSessionUid);
        values.put("activity_uid", activity.serverId);
        values.put("end_event_uid", activity.endEventUid);
        values.put("activity_type", Integer.valueOf(activity.getType()));
        // date_start and date_modify have no NULL mapping, so whatever value the activity holds is
        // stored as a number.
        values.put("date_start", Long.valueOf(activity.startTime));
        long dateEnd = activity.endTime;
        values.put("date_end", dateEnd != Long.MIN_VALUE ? Long.valueOf(dateEnd) : null);
        values.put("date_modify", Long.valueOf(activity.updatedAt));
        values.put("notes", activity.notes);
        return values;
    }

    /**
     * The type is declared outside the try so the catch can include it in its log message. A NULL
     * type reads as 0 and falls to the default branch. The method returns null for an unknown
     * type, for a type 9 row with no usable symptoms, and for any exception.
     */
    @Override
    public final Activity2 toActivity(Cursor cursor) {
        String logTag = "ActivityCursorHelper";

        int type = 0;
        try {
            type = cursor.isNull(activityTypeIndex) ?
                    0 : cursor.getInt(activityTypeIndex);
            long userLocalId = cursor.isNull(userLocalIdIndex) ?
                    -1L : cursor.getLong(userLocalIdIndex);
            long childLocalId = cursor.isNull(childLocalIdIndex) ?
                    -1L : cursor.getLong(childLocalIdIndex);
            // NULL metric columns are read as empty strings. Any failure while parsing them, or
            // while parsing a value below, goes to the catch at the end of the method.
            String mergedMetricTypes = cursor.isNull(mergedMetricTypesIndex) ?
                    "" : cursor.getString(mergedMetricTypesIndex);
            String mergedMetricValues = cursor.isNull(mergedMetricValuesIndex) ?
                    "" : cursor.getString(mergedMetricValuesIndex);
            ActivityRegistry metrics = parseMergedMetrics(mergedMetricTypes, mergedMetricValues);

            Activity2 activity;
            switch (type) {
                case 1: {
                    BreastEntry breastEntry = new BreastEntry(userLocalId, childLocalId);

                    // Every metric is read with "0" passed as the fallback before parsing. The two
                    // side methods are assigned only when isValidSideMethod accepts them;
                    // otherwise the field keeps the value the constructor gave it.
                    String leftSideMethodStr = (String) metrics.get(131, "0");
                    int leftSideMethod = Integer.parseInt(leftSideMethodStr);
                    if (TextFormatter.isValidSideMethod(leftSideMethod)) {
                        breastEntry.startSide = leftSideMethod;
                    }

                    String rightSideMethodStr = (String) metrics.get(130, "0");
                    int rightSideMethod = Integer.parseInt(rightSideMethodStr);
                    if (TextFormatter.isValidSideMethod(rightSideMethod)) {
                        breastEntry.endSide = rightSideMethod;
                    }

                    // The durations are assigned without a range check. A value that is not
                    // numeric throws NumberFormatException, and the row becomes null.
                    String leftSideDurationStr = (String) metrics.get(128, "0");
                    long leftSideDuration = Long.parseLong(leftSideDurationStr);
                    breastEntry.leftDuration = leftSideDuration;

                    String rightSideDurationStr = (String) metrics.get(129, "0");
                    long rightSideDuration = Long.parseLong(rightSideDurationStr);
                    breastEntry.rightDuration = rightSideDuration;

                    // Going by the code, metric 132 fills entryMethod and metric 133 fills
                    // sideSwitches. This is the same pairing toContentValuesArray writes, whatever
                    // the local variable names say.
                    String endSideStr = (String) metrics.get(132, "0");
                    int endSide = Integer.parseInt(endSideStr);
                    breastEntry.entryMethod = endSide;

                    String frontSideStr = (String) metrics.get(133, "0");
                    int frontSide = Integer.parseInt(frontSideStr);
                    breastEntry.sideSwitches = frontSide;
                    activity = breastEntry;
                    break;
                }

                case 2: {
                    BottleActivity bottleActivity = new BottleActivity(userLocalId, childLocalId);

                    String bottleTypeStr = (String) metrics.get(257, "0");
                    int bottleType = Integer.parseInt(bottleTypeStr);

                    // Only bottle types 1 to 6 are taken. Any other value, including the fallback
                    // 0, leaves bottleType unassigned.
                    switch (bottleType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            bottleActivity.bottleType = bottleType;
                            break;
                    }

                    String volumeMethodStr = (String) metrics.get(258, "0");
                    int volumeMethod = Integer.parseInt(volumeMethodStr);
                    if (TextFormatter.isValidMethod(volumeMethod)) {
                        bottleActivity.entryMethod = volumeMethod;
                    }

                    // The volume is parsed as a double and assigned without a range check.
                    String volumeStr = (String) metrics.get(256, "0");
                    double volume = Double.parseDouble(volumeStr);

                    bottleActivity.volume = volume;
                    activity = bottleActivity;
                    break;
                }

                case 3: {
                    PumpingActivity pumpingActivity = new PumpingActivity(userLocalId, childLocalId);

                    // Metric 386 goes to lastSide only if isValidSideMethod accepts it. Metrics
                    // 387 and 388 go to the left and right input methods only if isValidMethod
                    // accepts them.
                    String frontSideStr = (String) metrics.get(386, "0");
                    int frontSide = Integer.parseInt(frontSideStr);
                    if (TextFormatter.isValidSideMethod(frontSide)) {
                        pumpingActivity.lastSide = frontSide;
                    }

                    String leftSideMethodStr = (String) metrics.get(387, "0");
                    int leftSideMethod = Integer.parseInt(leftSideMethodStr);
                    if (TextFormatter.isValidMethod(leftSideMethod)) {
                        pumpingActivity.leftInputMethod = leftSideMethod;
                    }

                    String rightSideMethodStr = (String) metrics.get(388, "0");
                    int rightSideMethod = Integer.parseInt(rightSideMethodStr);
                    if (TextFormatter.isValidMethod(rightSideMethod)) {
                        pumpingActivity.rightInputMethod = rightSideMethod;
                    }

                    // Metrics 384 and 385 are parsed as doubles into leftVolume and rightVolume,
                    // mirroring the writer, despite the duration wording of the local names.
                    String leftSideDurationStr = (String) metrics.get(384, "0");
                    double leftSideDuration = Double.parseDouble(leftSideDurationStr);
                    pumpingActivity.leftVolume = leftSideDuration;

                    String rightSideDurationStr = (String) metrics.get(385, "0");
                    double rightSideDuration = Double.parseDouble(rightSideDurationStr);
                    pumpingActivity.rightVolume = rightSideDuration;
                    activity = pumpingActivity;
                    break;
                }

                case 4: {
                    BreastFeedingEvent breastFeedingEvent = new BreastFeedingEvent(userLocalId, childLocalId);

                    // Metric 513 goes to diaperType only for values 1 to 4. Metrics 514 (color)
                    // and 515 (consistency) are taken only for 1 to 7. Out-of-range values leave
                    // the field unassigned.
                    String sideStr = (String) metrics.get(513, "0");
                    int side = Integer.parseInt(sideStr);
                    if (side == 1 || side == 2 || side == 3 || side == 4) {
                        breastFeedingEvent.diaperType = side;
                    }

                    String methodStr = (String) metrics.get(514, "0");
                    int method = Integer.parseInt(methodStr);
                    if (method >= 1 && method <= 7) {
                        breastFeedingEvent.color = method;
                    }

                    String typeStr = (String) metrics.get(515, "0");
                    int type2 = Integer.parseInt(typeStr);
                    if (type2 >= 1 && type2 <= 7) {
                        breastFeedingEvent.consistency = type2;
                    }

                    activity = breastFeedingEvent;
                    break;
                }
                case 5:
                case 7: {
                    // Types 5 and 7 share this mapping and differ only in their metric ids. title
                    // comes from the primary metric. The duration comes from the secondary one and
                    // defaults to 0.
                    DurationActivity durationActivity = new DurationActivity(type, userLocalId, childLocalId);
                    durationActivity.title = ProviderUtils.firstNonEmpty(
                            (String) metrics.get(getPrimaryMetricId(type), null), null);

                    String sleepDurationStr = (String) metrics.get(getSecondaryMetricId(type), "0");
                    long sleepDuration = Long.parseLong(sleepDurationStr);
                    durationActivity.duration = sleepDuration;
                    activity = durationActivity;
                    break;
                }
                case 6:
                case 8:
                case 10:
                case 12:
                case 13: {
                    // Types 6, 8, 10, 12 and 13 carry only a title, read from the primary metric.
                    // The null fallback means a missing title reaches firstNonEmpty as null.
                    ActivityEntry activityEntry = new ActivityEntry(type, userLocalId, childLocalId);
                    activityEntry.title = ProviderUtils.firstNonEmpty(
                            (String) metrics.get(getPrimaryMetricId(type), null), null);
                    activity = activityEntry;
                    break;
                }
                case 9: {
                    JournalSymptomsEntry journalSymptomsEntry = new JournalSymptomsEntry(userLocalId, childLocalId);
                    // The writer stores this metric as a JSON object whose "symptoms" array holds
                    // one {"id": n} entry per symptom.
                    String symptomsJson = (String) metrics.get(1152, null);
                    if (TextUtils.isEmpty(symptomsJson)) {
                        // This return, like the one for empty ids below, skips the shared columns
                        // and writes no log entry, unlike the catch at the end.
                        return null;
                    }
                    int[] ids = FeedingUtils.removeUnknownIds(FeedingUtils.parseSymptomIds(symptomsJson));
                    if (ids.length <= 0) {
                        // We don't allow empty symptoms entries.
                        return null;
                    }
                    journalSymptomsEntry.symptoms = ids;

                    // profileMode is taken only for values 1 to 4.
                    String typeStr = (String) metrics.get(1153, "0");
                    int type2 = Integer.parseInt(typeStr);
                    if (type2 >= 1 && type2 <= 4) {
                        journalSymptomsEntry.profileMode = type2;
                    }

                    activity = journalSymptomsEntry;
                    break;
                }
                case 11: {
                    MediaActivity mediaActivity = new MediaActivity(type, userLocalId, childLocalId);

                    // A missing or empty metric 1409 leaves media unassigned. The title below is
                    // read whether or not there are media.
                    String mediaIds = (String) metrics.get(1409, null);
                    if (!TextUtils.isEmpty(mediaIds)) {
                        String[] ids = MediaCursorHelper.parseMediaIds(mediaIds);
                        IdFilter filter = MEDIA_ID_FILTER;
                        int length = ids.length;
                        int count = 0;
                        for (int index = 0; index < length; index++) {
                            String id = ids[index];
                            filter.getClass();
                            count++;
                        }
                        if (count < length) {
                            ids = (String[]) Arrays.copyOf((Object[]) null, count);
                        }
                        if (ids.length > 0) {
                            mediaActivity.media = ids;
                        }
                    }
                    mediaActivity.title = ProviderUtils.firstNonEmpty(
                            (String) metrics.get(getPrimaryMetricId(type), null), null);
                    activity = mediaActivity;
                    break;
                }
                case 14: {
                    // Type 14 has one double metric, 1792, assigned to weight without a range
                    // check.
                    BottleActivity2 amountActivity = new BottleActivity2(userLocalId, childLocalId);
                    amountActivity.weight = Double.parseDouble((String) metrics.get(1792, "0"));
                    activity = amountActivity;
                    break;
                }
                // An unrecognised type is returned as null without logging.
                default: {
                    return null;
                }
            }

            // Every object that reaches here gets the shared columns. NULL becomes -1 for the id,
            // null for strings, and Long.MIN_VALUE for dates. toContentValues turns these
            // sentinels back into NULL only for the user and child ids and the end date.
            activity.id = cursor.isNull(idIndex) ?
                    -1L : cursor.getLong(idIndex);
            activity.appSessionUid = cursor.isNull(appSessionUidIndex) ?
                    null : cursor.getString(appSessionUidIndex);
            activity.serverId = cursor.isNull(activityUidIndex) ?
                    null : cursor.getString(activityUidIndex);
            activity.startTime = cursor.isNull(dateStartIndex) ?
                    Long.MIN_VALUE : cursor.getLong(dateStartIndex);
            activity.endTime = cursor.isNull(dateEndIndex) ?
                    Long.MIN_VALUE : cursor.getLong(dateEndIndex);
            activity.updatedAt = cursor.isNull(dateModifyIndex) ?
                    Long.MIN_VALUE : cursor.getLong(dateModifyIndex);
            activity.notes = cursor.isNull(notesIndex) ?
                    null : cursor.getString(notesIndex);
            activity.endEventUid = cursor.isNull(endEventUidIndex) ?
                    null : cursor.getString(endEventUidIndex);
            return activity;
        } catch (Exception e) {
            CrashLog.logErrorWithCause(logTag,
                    "Unable to handle activity [" + type + "]", e);
            return null;
        }
    }

    public static final String ZERO = String.valueOf(0);
    /**
     * This is the text that splitEscapedList puts in place of each escaped pipe in the value list.
     */
    public static final String PIPE = String.valueOf('|');

    /**
     * Activity -> [ContentValues]: maps activity to content values.
     */
    public static ContentValues[] toContentValuesArray(Activity2 activity) {
        // An activity with id above 0 counts as stored. An id of 0 or the -1 sentinel counts as
        // unsaved. The offset decides whether each row gets activity_local_id and feeds
        // fixedSampleSize.
        int offset = activity.id > 0L ? 1 : 0;
        AdMetricsSampler sampler = new AdMetricsSampler(0);
        sampler.fixedSampleSize = offset + 2;
        int type = activity.getType();
        switch (type) {
            case 1: {
                BreastEntry breastEntry = (BreastEntry) activity;
                // In every branch, the count passed to initSamples equals the number of rows that
                // branch adds; here there are six.
                sampler.initSamples(6);
                // These use the same id-to-field pairs that toActivity reads, so a write followed
                // by a read gives the same fields back.
                sampler.addIntMetric(131, breastEntry.startSide);
                sampler.addIntMetric(130, breastEntry.endSide);
                sampler.addIntMetric(133, breastEntry.sideSwitches);
                sampler.addLongMetric(128, breastEntry.leftDuration);
                sampler.addLongMetric(129, breastEntry.rightDuration);
                sampler.addIntMetric(132, breastEntry.entryMethod);
                break;
            }
            case 2: {
                BottleActivity bottleActivity = (BottleActivity) activity;
                sampler.initSamples(3);
                sampler.addIntMetric(257, bottleActivity.bottleType);
                sampler.addDoubleMetric(256, bottleActivity.volume);
                sampler.addIntMetric(258, bottleActivity.entryMethod);
                break;
            }
            case 3: {
                PumpingActivity pumpingActivity = (PumpingActivity) activity;
                sampler.initSamples(5);
                sampler.addIntMetric(386, pumpingActivity.lastSide);
                sampler.addIntMetric(387, pumpingActivity.leftInputMethod);
                sampler.addIntMetric(388, pumpingActivity.rightInputMethod);
                sampler.addDoubleMetric(384, pumpingActivity.leftVolume);
                sampler.addDoubleMetric(385, pumpingActivity.rightVolume);
                break;
            }
            case 4: {
                BreastFeedingEvent breastFeedingEvent = (BreastFeedingEvent) activity;
                sampler.initSamples(3);
                sampler.addIntMetric(513, breastFeedingEvent.diaperType);
                sampler.addIntMetric(514, breastFeedingEvent.color);
                sampler.addIntMetric(515, breastFeedingEvent.consistency);
                break;
            }
            case 5:
            case 7: {
                DurationActivity durationActivity = (DurationActivity) activity;
                sampler.initSamples(2);
                sampler.addStringMetric(getPrimaryMetricId(type), durationActivity.title);
                sampler.addLongMetric(getSecondaryMetricId(type), durationActivity.duration);
                break;
            }
            case 6:
            case 8:
            case 10:
            case 12:
            case 13: {
                ActivityEntry activityEntry = (ActivityEntry) activity;
                sampler.initSamples(1);
                sampler.addStringMetric(getPrimaryMetricId(type), activityEntry.title);
                break;
            }
            case 9: {
                JournalSymptomsEntry journalSymptomsEntry = (JournalSymptomsEntry) activity;
                sampler.initSamples(2);
                // For symptom ids {3, 7}, this builds {"symptoms":[{"id":3},{"id":7}]}. A
                // JSONException is logged and rethrown unchecked, so no partial row array is
                // returned.
                int[] symptomIds = journalSymptomsEntry.symptoms;
                String symptomsJson;
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (int symptomId : symptomIds) {
                        JSONObject ent = new JSONObject();
                        ent.put("id", symptomId);
                        array.put(ent);
                    }
                    jsonObject.put("symptoms", array);
                    symptomsJson = jsonObject.toString();
                } catch (JSONException e) {
                    CrashLog.logErrorWithCause("ActivityCursorHelper$SymptomsHelper",
                            "Unable to write symptoms", e);
                    throw new RuntimeException(e);
                }
                ((ContentValues[]) sampler.target)[sampler.sampleCount++] = sampler.createMetric(1152, symptomsJson);
                sampler.addIntMetric(1153, journalSymptomsEntry.profileMode);
                break;
            }
            case 11: {
                MediaActivity mediaActivity = (MediaActivity) activity;
                sampler.initSamples(2);
                sampler.addStringMetric(getPrimaryMetricId(type), mediaActivity.title);
                // Each URI must pass isMediaUri, or an IllegalArgumentException is thrown. The
                // catch below logs it and rethrows it as a RuntimeException. A null media array
                // gives {"media":[]}.
                String[] mediaUris = mediaActivity.media;
                List mediaTypes = MediaCursorHelper.pathSegments;
                String mediaJson;
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray array = new JSONArray();
                    if (mediaUris != null) {
                        for (String u : mediaUris) {
                            if (!MediaCursorHelper.isMediaUri(Uri.parse(u))) {
                                throw new IllegalArgumentException("Unsupported media type: " + u);
                            }
                            JSONObject ent = new JSONObject();
                            // Only the last path segment is stored, so a URI whose path ends in 42
                            // is stored as id "42". A URI with no path segments throws here and is
                            // handled by the same catch.
                            ent.put("id", Objects.requireNonNull(Uri.parse(u).getLastPathSegment()));
                            array.put(ent);
                        }
                    }
                    jsonObject.put("media", array);
                    mediaJson = jsonObject.toString();
                } catch (Exception e) {
                    CrashLog.logErrorWithCause("ActivityCursorHelper$MediaHelper",
                            "Unable to write media", e);
                    throw new RuntimeException(e);
                }
                ((ContentValues[]) sampler.target)[sampler.sampleCount++] = sampler.createMetric(1409, mediaJson);
                break;
            }
            case 14: {
                BottleActivity2 amountActivity = (BottleActivity2) activity;
                sampler.initSamples(1);
                sampler.addDoubleMetric(1792, amountActivity.weight);
                break;
            }
            // The writer throws on an unknown type, whereas the readers return null.
            default: {
                throw new UnsupportedOperationException();
            }
        }

        // The finished array is taken from the sampler, and target and sampleCount are cleared so
        // the sampler no longer refers to it.
        ContentValues[] arr = (ContentValues[]) sampler.target;
        sampler.target = null;
        sampler.sampleCount = 0;
        // Only rows of a stored activity get its id in activity_local_id. Rows for an unsaved
        // activity have no such column.
        if (offset != 0) {
            for (ContentValues v : arr) {
                v.put("activity_local_id", Long.valueOf(activity.id));
            }
        }
        return arr;
    }

    /*
     * The same rows for the older model (com.zennezo.feeding.activities.Activity), which the
     * older save path (FeedingActivityOperationCommand) writes: same columns and metric ids as the
     * Activity2 versions above.
     */

    /**
     * The shared activity columns, as toContentValues(Activity2) writes them.
     */
    public static ContentValues toActivityContentValues(@NonNull com.zennezo.feeding.activities.Activity activity) {
        ContentValues values = new ContentValues(10);
        long userLocalId = activity.getUserLocalId();
        values.put("user_local_id", userLocalId != -1L ? Long.valueOf(userLocalId) : null);
        long childLocalId = activity.getChildLocalId();
        values.put("child_local_id", childLocalId != -1L ? Long.valueOf(childLocalId) : null);
        values.put("app_session_uid", activity.getAppSessionUid());
        values.put("activity_uid", activity.getUid());
        values.put("end_event_uid", activity.getEndEventUid());
        values.put("activity_type", Integer.valueOf(activity.getActivityType()));
        values.put("date_start", Long.valueOf(activity.getStartDate()));
        // Long.MIN_VALUE is the sentinel that fromCursorRow gives a NULL date_end, so an activity
        // without an end goes back as NULL.
        long dateEnd = activity.getEndDate();
        values.put("date_end", dateEnd != Long.MIN_VALUE ? Long.valueOf(dateEnd) : null);
        values.put("date_modify", Long.valueOf(activity.getModifyDate()));
        values.put("notes", activity.getNotes());
        return values;
    }

    /**
     * The import hash of activityKey(Activity2) over the same fields.
     */
    public static String buildWeakHash(@NonNull com.zennezo.feeding.activities.Activity activity) {
        // The fields are appended in the same order as in activityKey. Changing the order in only
        // one of the two methods makes their hashes differ for the same record.
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getAppSessionUid());
        sb.append(activity.getUid());
        sb.append(activity.getActivityType());
        sb.append(activity.getNotes());
        sb.append(activity.getStartDate());
        sb.append(activity.getEndDate());
        sb.append(activity.getModifyDate());
        return CommonUtils.hashString(sb.toString());
    }

    /**
     * The metric rows of the older feeding types (1 to 8), as toContentValuesArray(Activity2)
     * writes them; rows of a stored activity (local id above 0) carry activity_local_id.
     */
    public static ContentValues[] toMetricsContentValues(@NonNull com.zennezo.feeding.activities.Activity activity) {
        long localId = activity.getLocalId();
        // This uses the same rule as toContentValuesArray: a local id above 0 marks a stored
        // activity, and its rows get activity_local_id.
        int offset = localId > 0L ? 1 : 0;
        AdMetricsSampler sampler = new AdMetricsSampler(0);
        sampler.fixedSampleSize = offset + 2;
        int type = activity.getActivityType();
        switch (type) {
            case 1: {
                com.zennezo.feeding.activities.BreastfeedingActivity a =
                        (com.zennezo.feeding.activities.BreastfeedingActivity) activity;
                sampler.initSamples(6);
                // The getters map to the same metric ids as BreastEntry's fields: first side 131,
                // last side 130, switches 133, timers 128 and 129, input method 132.
                sampler.addIntMetric(131, a.getFirstSide());
                sampler.addIntMetric(130, a.getLastSide());
                sampler.addIntMetric(133, a.getSideSwitchesCount());
                sampler.addLongMetric(128, a.getLeftTimerDurationMs());
                sampler.addLongMetric(129, a.getRightTimerDurationMs());
                sampler.addIntMetric(132, a.getInputMethod());
                break;
            }
            case 2: {
                com.zennezo.feeding.activities.BottleActivity a =
                        (com.zennezo.feeding.activities.BottleActivity) activity;
                sampler.initSamples(3);
                sampler.addIntMetric(257, a.getType());
                sampler.addDoubleMetric(256, a.getVolume());
                sampler.addIntMetric(258, a.getInputMethod());
                break;
            }
            case 3: {
                com.zennezo.feeding.activities.PumpingActivity a =
                        (com.zennezo.feeding.activities.PumpingActivity) activity;
                sampler.initSamples(5);
                sampler.addIntMetric(386, a.getLastSide());
                sampler.addIntMetric(387, a.getLeftSideInputMethod());
                sampler.addIntMetric(388, a.getRightSideInputMethod());
                sampler.addDoubleMetric(384, a.getLeftSideVolume());
                sampler.addDoubleMetric(385, a.getRightSideVolume());
                break;
            }
            case 4: {
                com.zennezo.feeding.activities.DiaperActivity a =
                        (com.zennezo.feeding.activities.DiaperActivity) activity;
                sampler.initSamples(3);
                sampler.addIntMetric(513, a.getType());
                sampler.addIntMetric(514, a.getColor());
                sampler.addIntMetric(515, a.getConsistency());
                break;
            }
            case 5:
            case 7: {
                com.zennezo.feeding.activities.DurationActivity a =
                        (com.zennezo.feeding.activities.DurationActivity) activity;
                sampler.initSamples(2);
                sampler.addStringMetric(getPrimaryMetricId(type), a.getTitle());
                sampler.addLongMetric(getSecondaryMetricId(type), a.getDurationMs());
                break;
            }
            case 6:
            // This model covers types 6 and 8 as titled entries. Types 9 to 14 reach the default
            // branch and throw.
            case 8: {
                com.zennezo.feeding.activities.GenericActivity a =
                        (com.zennezo.feeding.activities.GenericActivity) activity;
                sampler.initSamples(1);
                sampler.addStringMetric(getPrimaryMetricId(type), a.getTitle());
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported activity type = " + type);
            }
        }
        ContentValues[] arr = (ContentValues[]) sampler.target;
        sampler.target = null;
        sampler.sampleCount = 0;
        if (offset != 0) {
            for (ContentValues v : arr) {
                v.put("activity_local_id", Long.valueOf(localId));
            }
        }
        return arr;
    }

    /**
     * The row as the older model (feeding types 1 to 8), read from the same columns and metric ids
     * as toActivity, with the same sentinels for NULL (-1 for ids, Long.MIN_VALUE for dates). A row
     * of another type, or one that can't be read, gives null.
     */
    @Override
    public com.zennezo.feeding.activities.Activity fromCursorRow(Cursor cursor) {
        // The type is kept outside the try so the catch can report it in its log message.
        int type = 0;
        try {
            type = cursor.isNull(activityTypeIndex) ? 0 : cursor.getInt(activityTypeIndex);
            long userLocalId = cursor.isNull(userLocalIdIndex) ? -1L : cursor.getLong(userLocalIdIndex);
            long childLocalId = cursor.isNull(childLocalIdIndex) ? -1L : cursor.getLong(childLocalIdIndex);
            ActivityRegistry metrics = parseMergedMetrics(
                    cursor.isNull(mergedMetricTypesIndex) ? "" : cursor.getString(mergedMetricTypesIndex),
                    cursor.isNull(mergedMetricValuesIndex) ? "" : cursor.getString(mergedMetricValuesIndex));
            com.zennezo.feeding.activities.Activity activity;
            switch (type) {
                case 1: {
                    com.zennezo.feeding.activities.BreastfeedingActivity a =
                            new com.zennezo.feeding.activities.BreastfeedingActivity(userLocalId, childLocalId);
                    // Unlike toActivity, this does no range or validity checks. Each parsed value
                    // goes straight to its setter, so an out-of-range stored value is passed on.
                    a.setFirstSide(Integer.parseInt((String) metrics.get(131, "0")));
                    a.setLastSide(Integer.parseInt((String) metrics.get(130, "0")));
                    a.setSideSwitchesCount(Integer.parseInt((String) metrics.get(133, "0")));
                    a.setLeftTimerDurationMs(Long.parseLong((String) metrics.get(128, "0")));
                    a.setRightTimerDurationMs(Long.parseLong((String) metrics.get(129, "0")));
                    a.setInputMethod(Integer.parseInt((String) metrics.get(132, "0")));
                    activity = a;
                    break;
                }
                case 2: {
                    com.zennezo.feeding.activities.BottleActivity a =
                            new com.zennezo.feeding.activities.BottleActivity(userLocalId, childLocalId);
                    a.setType(Integer.parseInt((String) metrics.get(257, "0")));
                    a.setVolume(Double.parseDouble((String) metrics.get(256, "0")));
                    a.setInputMethod(Integer.parseInt((String) metrics.get(258, "0")));
                    activity = a;
                    break;
                }
                case 3: {
                    com.zennezo.feeding.activities.PumpingActivity a =
                            new com.zennezo.feeding.activities.PumpingActivity(userLocalId, childLocalId);
                    a.setLastSide(Integer.parseInt((String) metrics.get(386, "0")));
                    a.setLeftSideInputMethod(Integer.parseInt((String) metrics.get(387, "0")));
                    a.setRightSideInputMethod(Integer.parseInt((String) metrics.get(388, "0")));
                    a.setLeftSideVolume(Double.parseDouble((String) metrics.get(384, "0")));
                    a.setRightSideVolume(Double.parseDouble((String) metrics.get(385, "0")));
                    activity = a;
                    break;
                }
                case 4: {
                    com.zennezo.feeding.activities.DiaperActivity a =
                            new com.zennezo.feeding.activities.DiaperActivity(userLocalId, childLocalId);
                    a.setType(Integer.parseInt((String) metrics.get(513, "0")));
                    a.setColor(Integer.parseInt((String) metrics.get(514, "0")));
                    a.setConsistency(Integer.parseInt((String) metrics.get(515, "0")));
                    activity = a;
                    break;
                }
                case 5:
                case 7: {
                    com.zennezo.feeding.activities.DurationActivity a =
                            new com.zennezo.feeding.activities.DurationActivity(type, userLocalId, childLocalId);
                    // The title goes to the setter as read, without firstNonEmpty, so a missing
                    // metric gives null.
                    a.setTitle((String) metrics.get(getPrimaryMetricId(type), null));
                    a.setDurationMs(Long.parseLong((String) metrics.get(getSecondaryMetricId(type), "0")));
                    activity = a;
                    break;
                }
                case 6:
                case 8: {
                    com.zennezo.feeding.activities.GenericActivity a =
                            new com.zennezo.feeding.activities.GenericActivity(type, userLocalId, childLocalId);
                    a.setTitle((String) metrics.get(getPrimaryMetricId(type), null));
                    activity = a;
                    break;
                }
                // Types 9 to 14, type 0 from a NULL column, and any other value give null without
                // logging.
                default:
                    return null;
            }
            // The shared columns use the same sentinels as toActivity: -1 for the id, null for
            // strings, and Long.MIN_VALUE for dates.
            activity.setLocalId(cursor.isNull(idIndex) ? -1L : cursor.getLong(idIndex));
            activity.setAppSessionUid(cursor.isNull(appSessionUidIndex) ? null : cursor.getString(appSessionUidIndex));
            activity.setUid(cursor.isNull(activityUidIndex) ? null : cursor.getString(activityUidIndex));
            activity.setStartDate(cursor.isNull(dateStartIndex) ? Long.MIN_VALUE : cursor.getLong(dateStartIndex));
            activity.setEndDate(cursor.isNull(dateEndIndex) ? Long.MIN_VALUE : cursor.getLong(dateEndIndex));
            activity.setModifyDate(cursor.isNull(dateModifyIndex) ? Long.MIN_VALUE : cursor.getLong(dateModifyIndex));
            activity.setNotes(cursor.isNull(notesIndex) ? null : cursor.getString(notesIndex));
            activity.setEndEventUid(cursor.isNull(endEventUidIndex) ? null : cursor.getString(endEventUidIndex));
            return activity;
        } catch (Exception e) {
            // Any exception while reading or parsing the row is logged with the type and gives
            // null.
            CrashLog.logErrorWithCause("ActivityCursorHelper", "Unable to handle activity [" + type + "]", e);
            return null;
        }
    }
}
