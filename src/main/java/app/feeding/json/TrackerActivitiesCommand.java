/*
 * Builds a paged request to the tracker endpoint for one user and one child or pregnancy, then
 * turns the JSON reply into activity items split into live and deleted lists in a result Bundle.
 * buildUrl chooses the history or sync path and adds date bounds, ids, a type filter and paging.
 * processJsonResponse opens a reader and passes it to readActivities, turning parse or command
 * failures into an error status. readActivities buffers sessions by guid and parses end events
 * into Activity2 items through a per-type adapter, then joins each event to its session and stamps
 * the local user and child ids. Deleted sessions that no event claimed become bare deleted items.
 */
package app.feeding.json;

import app.community.JsonCommand;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.activity.Activity2;
import app.bridge.status.ResultStatus;
import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.sync2.ProviderUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.log.CrashLog;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.ui.ParcelableCreator;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Each instance holds final request parameters plus mutable paging and sync state; equals and
 * hashCode cover both kinds of field.
 */
public final class TrackerActivitiesCommand extends FeedingAccountItem {

    public static final Parcelable.Creator<TrackerActivitiesCommand> CREATOR = new ParcelableCreator(15);

    /**
     * Bundle keys that readActivities fills. All four, plus the sync content version and the
     * success status, are written together and only when the reply carried a data_version.
     */
    public static final String ITEMS_KEY = "GetTrackerActivitiesCommand" + ".ITEMS";
    public static final String DELETED_ITEMS_KEY = "GetTrackerActivitiesCommand" + ".DELETED_ITEMS";
    public static final String SYNC_TIME_KEY = "GetTrackerActivitiesCommand" + ".SYNC_TIME";
    public static final String ITEMS_COUNT_KEY = "GetTrackerActivitiesCommand" + ".ITEMS_COUNT";

    // End event names of the tracker activities (first) and of the journal activities (second)
    public static final String[] TYPE_FILTERS = {
            TextUtils.join(",", Arrays.stream(new int[]{
                    128, 256, 384, 512, 640, 768, 896, 1024
            }).mapToObj(FeedingConstants::getEndEventName).toArray()),
            TextUtils.join(",", Arrays.stream(new int[]{
                    1152, 1280, 1408, 1536, 1664, 1792
            }).mapToObj(FeedingConstants::getEndEventName).toArray())
    };

    /**
     * userId goes into the query string. userLocalId and childLocalId are only stamped onto parsed
     * activities. userUid builds the fallback pregnancy and child id.
     */
    public final long userId;
    public final long userLocalId;
    public final String userUid;
    public final long childLocalId;
    public final String pregnancyUid;
    public final String childUid;
    /**
     * Long.MIN_VALUE in either bound means buildUrl leaves that bound out of the query.
     */
    public final long dateFrom;
    public final long dateTo;

    /**
     * Index into TYPE_FILTERS: 0 selects the tracker end events and 1 the journal end events. Any
     * other value makes buildUrl throw ArrayIndexOutOfBoundsException. Only index 1 allows the
     * pregnancy and child ids to be missing.
     */
    public final int typeFilterIndex;
    /**
     * Selects the history path instead of the sync path in buildUrl.
     */
    public final boolean historyMode;

    /**
     * Long.MIN_VALUE means not received. syncTime is overwritten only when a reply has a sync_time
     * key, so it can carry an earlier value. syncContentVersion is reset at the start of every
     * readActivities call.
     */
    public long syncTime = Long.MIN_VALUE;
    public long syncContentVersion = Long.MIN_VALUE;
    /**
     * Paging values default to 0 and are sent unchanged by buildUrl, so set them before the URL is
     * built. writeToParcel does not include them, nor the two sync fields, so a parcelled copy
     * starts with defaults.
     */
    public int pageNumber;
    public int pageSize;

    /**
     * Stores the request parameters. Pregnancy and child ids are required unless typeFilterIndex
     * is 1. In that case, if either id is empty, both are replaced by one user-scoped id: userUid
     * "abc" gives "user.abc" for both.
     */
    public TrackerActivitiesCommand(Account account, int typeFilterIndex, long dateFrom, long dateTo, long userId, String userUid, long userLocalId, String pregnancyUid, String childUid, long childLocalId, boolean historyMode) {
        super(account);
        this.typeFilterIndex = typeFilterIndex;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.userId = userId;
        this.userLocalId = userLocalId;
        this.userUid = userUid;
        if (TextUtils.isEmpty(pregnancyUid) || TextUtils.isEmpty(childUid)) {
            if (typeFilterIndex != 1) {
                throw new IllegalArgumentException("Both pregnancyUid and childUid must not be null");
            }
            // Both fields get the same value, so readActivities keeps only sessions whose child_id
            // equals this user-scoped id.
            this.pregnancyUid = this.childUid = "user" + "." + userUid;
        } else {
            this.pregnancyUid = pregnancyUid;
            this.childUid = childUid;
        }
        this.childLocalId = childLocalId;
        this.historyMode = historyMode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the superclass state.
     * historyMode comes back as an int, where nonzero means true. Paging and sync fields keep
     * their defaults.
     */
    public TrackerActivitiesCommand(Parcel in) {
        super(in);
        typeFilterIndex = in.readInt();
        dateFrom = in.readLong();
        dateTo = in.readLong();
        userId = in.readLong();
        userUid = in.readString();
        userLocalId = in.readLong();
        childLocalId = in.readLong();
        pregnancyUid = in.readString();
        childUid = in.readString();
        historyMode = in.readInt() != 0;
    }

    /**
     * Handles the reply. An IllegalStateException during parsing, which JsonReader throws on an
     * unexpected token, is logged and reported as ERROR with 500. A CommandExecutionException also
     * reports 500 and adds its error code and message. IOException is not caught and reaches the
     * caller. The reader is closed in the finally block.
     */
    @Override
    public final void processJsonResponse(int code, Response request, ResponseBody response, Bundle output) throws IOException {
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            readActivities(reader, code, output);
        } catch (IllegalStateException e) {
            logFailure("Unable to parse user service response", e);
            ResultStatus.ERROR.writeToBundle(500, output);
        } catch (CommandExecutionException e) {
            ResultStatus.ERROR.writeToBundle(500, output);
            output.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, e.errorCode);
            output.putString(ResultStatus.MESSAGE_KEY, e.getMessage());
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Builds tracker/v2/history or tracker/v2/sync. The query holds the optional date bounds, then
     * user id, pregnancy and child ids, the comma-joined end event names of the chosen filter,
     * then page number and size. Example: historyMode false, dateFrom MIN_VALUE and dateTo 5000
     * give .../tracker/v2/sync?date_to=5000&user_id=...
     */
    @Override
    public final void buildUrl(Uri.Builder ub, Request.Builder rb) {
        ub.appendEncodedPath("tracker/v2");
        ub.appendEncodedPath((historyMode ? "history" : "sync"));
        if (dateFrom != Long.MIN_VALUE)
            ub.appendQueryParameter("date_from", String.valueOf(dateFrom));
        if (dateTo != Long.MIN_VALUE)
            ub.appendQueryParameter("date_to", String.valueOf(dateTo));
        ub.appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("pregnancy_id", pregnancyUid)
                .appendQueryParameter("child_id", childUid)
                .appendQueryParameter("type_filter", TYPE_FILTERS[typeFilterIndex])
                .appendQueryParameter("page_number", String.valueOf(pageNumber))
                .appendQueryParameter("page_size", String.valueOf(pageSize));
        // The request URL is read from the finished Uri, so every parameter must be appended
        // before this call.
        rb.url(ub.toString());
    }

    /**
     * Reads the top-level object in a single pass. Sessions and events may come in either order,
     * so both are buffered first: sessions in a map by guid, parsed events in a list. They are
     * joined only after endObject. Unknown top-level keys are skipped.
     */
    public final void readActivities(JsonReader reader, int code, Bundle output) throws IOException {
        ArrayList<Activity2> entryItems = new ArrayList<>();
        ArrayList<Activity2> deletedItems = new ArrayList<>();
        // Reset so that a reply without data_version leaves it unset, and then nothing is
        // published to output.
        syncContentVersion = Long.MIN_VALUE;
        ActivityRegistry adapter = FeedingConstants.adapters;
        ArrayList<Activity2> activityItems = new ArrayList<>();
        // Keyed by session guid; a later session with the same guid replaces an earlier one.
        HashMap<String, SessionRecord> sessionItems = new HashMap<>();
        reader.beginObject();
        // Counts session array elements, including those later dropped as incomplete or belonging
        // to another child, and is reported as ITEMS_COUNT. A null sessions value resets it to 0,
        // and a repeated sessions key overwrites it.
        int n = 0;
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "sessions":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        n = 0;
                        break;
                    }
                    n = 0;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        n++;
                        reader.beginObject();
                        // Long.MIN_VALUE marks an absent value in every time field.
                        long sessionStart = Long.MIN_VALUE;
                        long sessionEnd = Long.MIN_VALUE;
                        long dateDeleted = Long.MIN_VALUE;
                        long dateModified = Long.MIN_VALUE;
                        String appSessionId = null;
                        String sessionGuid = null;
                        String childId = null;
                        int sessionType = 0;
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                // Maps session type names to codes 1 to 14. Each code equals the
                                // activity type in the high bits of the matching end event: sleep
                                // is 5 and SleepEntryEnd is 640 >> 7 = 5, diaper is 4 and
                                // DiaperEntryEnd is 512 >> 7 = 4. An unknown or empty name leaves
                                // 0, which later drops the session.
                                case "session_type":
                                    String type = ProviderUtils.readString(reader, null);
                                    sessionType = 0;
                                    if (!TextUtils.isEmpty(type))
                                        switch (type) {
                                            case "breastfeeding":
                                                sessionType = 1;
                                                break;
                                            case "bottlefeeding":
                                                sessionType = 2;
                                                break;
                                            case "diaper":
                                                sessionType = 4;
                                                break;
                                            case "food":
                                                sessionType = 8;
                                                break;
                                            case "sleep":
                                                sessionType = 5;
                                                break;
                                            case "pumping":
                                                sessionType = 3;
                                                break;
                                            case "tummy_time":
                                                sessionType = 7;
                                                break;
                                            case "custom":
                                                sessionType = 6;
                                                break;
                                            case "journal_symptoms":
                                                sessionType = 9;
                                                break;
                                            case "journal_baby_kicks":
                                                sessionType = 13;
                                                break;
                                            case "journal_weight":
                                                sessionType = 14;
                                                break;
                                            case "journal_memory":
                                                sessionType = 11;
                                                break;
                                            case "journal_medication":
                                                sessionType = 12;
                                                break;
                                            case "journal_custom":
                                                sessionType = 10;
                                                break;
                                        }
                                    break;
                                case "app_session_id":
                                    appSessionId = ProviderUtils.readString(reader, null);
                                    break;
                                case "session_guid":
                                    sessionGuid = ProviderUtils.readString(reader, null);
                                    break;
                                case "child_id":
                                    childId = ProviderUtils.readString(reader, null);
                                    break;
                                case "session_start":
                                    sessionStart = ProviderUtils.readLong(reader, Long.MIN_VALUE);
                                    // This fixed sentinel time from the server counts as absent.
                                    // The same mapping is applied to all four time fields.
                                    if (sessionStart == -62135596800000L)
                                        sessionStart = Long.MIN_VALUE;
                                    break;
                                case "session_end":
                                    sessionEnd = ProviderUtils.readLong(reader, Long.MIN_VALUE);
                                    if (sessionEnd == -62135596800000L)
                                        sessionEnd = Long.MIN_VALUE;
                                    break;
                                case "date_deleted":
                                    dateDeleted = ProviderUtils.readLong(reader, Long.MIN_VALUE);
                                    if (dateDeleted == -62135596800000L)
                                        dateDeleted = Long.MIN_VALUE;
                                    break;
                                case "date_modified":
                                    dateModified = ProviderUtils.readLong(reader, Long.MIN_VALUE);
                                    if (dateModified == -62135596800000L)
                                        dateModified = Long.MIN_VALUE;
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        SessionRecord record;
                        // A session is kept only with a known type, a guid, a child id and a start
                        // time. End, deletion and modified times may stay absent.
                        if (sessionType == 0 ||
                                TextUtils.isEmpty(sessionGuid)
                                || TextUtils.isEmpty(childId)
                                || sessionStart == Long.MIN_VALUE) {
                            record = null;
                        } else {
                            record = new SessionRecord(appSessionId, sessionGuid, sessionType, childId,
                                    sessionStart, sessionEnd, dateDeleted, dateModified);
                        }
                        // Drops sessions of other children by comparing the raw child_id with
                        // childUid. Under the user-scoped fallback, only sessions carrying that id
                        // survive.
                        if (record != null && Objects.equals(record.childId, childUid)) {
                            sessionItems.put(record.sessionGuid, record);
                        }
                    }
                    reader.endArray();
                    break;
                // Each valid end event becomes an Activity2 built from its payload. Delete events
                // are read but never produce an item.
                case "events":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        break;
                    }
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // Integer.MIN_VALUE marks a missing or unknown event type.
                        int eventType = Integer.MIN_VALUE;
                        String eventGuid = null;
                        String sessionGuid = null;
                        String payloadJson = null;
                        while (reader.hasNext()) {
                            key = reader.nextName();
                            switch (key) {
                                case "event_type":
                                    String type = ProviderUtils.readString(reader, null);
                                    // Activity type in the bits above 7, action in the low 7 bits
                                    eventType = Integer.MIN_VALUE;
                                    if (!TextUtils.isEmpty(type))
                                        switch (type) {
                                            // Example: BreastfeedEnd 128 has low bits 0, an end,
                                            // and activity type 1. BreastfeedEntryDelete 132 has
                                            // low bits 4, so it fails the end check below.
                                            case "BreastfeedEnd":
                                                eventType = 128;
                                                break;
                                            case "BreastfeedEntryDelete":
                                                eventType = 132;
                                                break;
                                            case "BottlefeedEntryEnd":
                                                eventType = 256;
                                                break;
                                            case "BottlefeedEntryDelete":
                                                eventType = 258;
                                                break;
                                            case "PumpEntryEnd":
                                                eventType = 384;
                                                break;
                                            case "PumpEntryDelete":
                                                eventType = 386;
                                                break;
                                            case "DiaperEntryEnd":
                                                eventType = 512;
                                                break;
                                            case "DiaperEntryDelete":
                                                eventType = 513;
                                                break;
                                            case "SleepEntryEnd":
                                                eventType = 640;
                                                break;
                                            case "SleepEntryDelete":
                                                eventType = 641;
                                                break;
                                            case "CustomEntryEnd":
                                                eventType = 768;
                                                break;
                                            case "CustomEntryDelete":
                                                eventType = 769;
                                                break;
                                            case "TummyTimeEntryEnd":
                                                eventType = 896;
                                                break;
                                            case "TummyTimeEntryDelete":
                                                eventType = 897;
                                                break;
                                            case "JournalSymptomsEntryEnd":
                                                eventType = 1152;
                                                break;
                                            case "JournalSymptomsEntryDelete":
                                                eventType = 1153;
                                                break;
                                            case "JournalBabyKicksEntryEnd":
                                                eventType = 1664;
                                                break;
                                            case "JournalBabyKicksEntryDelete":
                                                eventType = 1665;
                                                break;
                                            case "JournalWeightEntryEnd":
                                                eventType = 1792;
                                                break;
                                            case "JournalWeightEntryDelete":
                                                eventType = 1793;
                                                break;
                                            case "JournalCustomEntryEnd":
                                                eventType = 1280;
                                                break;
                                            case "JournalCustomEntryDelete":
                                                eventType = 1281;
                                                break;
                                            case "JournalMemoryEntryEnd":
                                                eventType = 1408;
                                                break;
                                            case "JournalMemoryEntryDelete":
                                                eventType = 1409;
                                                break;
                                            case "JournalMedicationEntryEnd":
                                                eventType = 1536;
                                                break;
                                            case "JournalMedicationEntryDelete":
                                                eventType = 1537;
                                                break;
                                            case "FoodEntryEnd":
                                                eventType = 1024;
                                                break;
                                            case "FoodEntryDelete":
                                                eventType = 1025;
                                                break;
                                        }
                                    break;
                                case "event_guid":
                                    eventGuid = ProviderUtils.readString(reader, null);
                                    break;
                                case "event_payload":
                                    // The payload arrives as a JSON string value that the type's
                                    // adapter parses on its own.
                                    payloadJson = ProviderUtils.readString(reader, null);
                                    break;
                                case "session_guid":
                                    sessionGuid = ProviderUtils.readString(reader, null);
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        Activity2 item = null;
                        // Only end events (low 7 bits zero) with a session guid, an event guid and
                        // a payload are parsed. DiaperEntryDelete 513 gives 513 & 0x7f = 1 and is
                        // skipped; DiaperEntryEnd 512 gives 0 and is parsed.
                        if (eventType != Integer.MIN_VALUE && (eventType & 0x7f) == 0
                                && !TextUtils.isEmpty(sessionGuid)
                                && !TextUtils.isEmpty(eventGuid)
                                && !TextUtils.isEmpty(payloadJson)) {
                            // Clears the action bits and shifts them away: 512 becomes 4 and 1792
                            // becomes 14, which match the session type codes.
                            int activityType = (eventType & 0xffffff80) >> 7;
                            try {
                                // A registry entry that is not a EntryJsonAdapter, a missing writer,
                                // or a payload that fails to parse all end in the catch below. The
                                // event is logged and dropped, and reading continues with the next
                                // event.
                                EntryJsonAdapter payloadWriter = (EntryJsonAdapter) ActivityPayloadRegistry.get(adapter, activityType);
                                if (payloadWriter == null) {
                                    throw new UnsupportedOperationException("No payload writer for activity type=" + activityType);
                                }
                                item = payloadWriter.fromJson(payloadJson);
                                if (item != null) {
                                    // serverId temporarily holds the session guid, so the join
                                    // after the loop can find the session; the join then writes
                                    // the same guid back.
                                    item.serverId = sessionGuid;
                                    item.endEventUid = eventGuid;
                                }
                            } catch (Exception e) {
                                CrashLog.logErrorWithCause("ActivityReader", "Unable to parse event payload." +
                                        " Activity=" + FeedingConstants.getTypeName(activityType) +
                                        ", event=" + FeedingConstants.getEndEventName(eventType), e);
                                item = null;
                            }
                        }
                        // A null from fromJson is dropped without logging.
                        if (item != null) {
                            activityItems.add(item);
                        }
                    }
                    reader.endArray();
                    break;
                // Only current_version is read from data_version. A null object or a missing
                // current_version leaves Long.MIN_VALUE, which stops the results from being
                // published.
                case "data_version":
                    long currentVersion = Long.MIN_VALUE;
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            key = reader.nextName();
                            switch (key) {
                                case "current_version":
                                    currentVersion = ProviderUtils.readLong(reader, Long.MIN_VALUE);
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                    // Assigned even when data_version is null, so the last data_version key in the
                    // reply decides.
                    syncContentVersion = currentVersion;
                    break;
                // Changes the field only when this key is present.
                case "sync_time":
                    syncTime = ProviderUtils.readLong(reader, Long.MIN_VALUE);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // Each event claims its session by removing it from the map. A second event with the same
        // session guid finds nothing and is skipped. A claimed session never becomes a deleted
        // stub below, even when its type does not match the event.
        for (Activity2 a : activityItems) {
            SessionRecord session = sessionItems.remove(a.serverId);
            if (session == null)
                continue;
            // Skip events whose activity type differs from the session's type
            if (session.type != a.getActivityType()) {
                continue;
            }
            // Session values replace whatever the payload set for these fields. Local user and
            // child ids replace the server ids.
            a.appSessionUid = session.appSessionId;
            a.serverId = session.sessionGuid;
            a.startTime = session.sessionStart;
            a.endTime = session.sessionEnd;
            a.updatedAt = session.dateModified;
            a.userLocalId = userLocalId;
            a.childId = childLocalId;
            // A session with a deletion time sends its parsed item to the deleted list instead of
            // the live one.
            if (session.dateDeleted != Long.MIN_VALUE) {
                deletedItems.add(a);
            } else {
                entryItems.add(a);
            }
        }
        // Sessions no event claimed: deleted ones become empty items from the adapter's
        // createTarget carrying only session fields, so removals reach the caller without a
        // payload; sessions that are not deleted are dropped. Unlike the event loop, a missing
        // adapter here throws out of this method instead of being logged.
        for (SessionRecord session : sessionItems.values()) {
            if (session.dateDeleted != Long.MIN_VALUE) {
                int activityType = session.type;
                EntryJsonAdapter payloadWriter = (EntryJsonAdapter) ActivityPayloadRegistry.get(adapter, activityType);
                if (payloadWriter == null) {
                    throw new UnsupportedOperationException("No payload writer for activity type=" + activityType);
                }
                Activity2 item = payloadWriter.createTarget();
                item.appSessionUid = session.appSessionId;
                item.serverId = session.sessionGuid;
                item.startTime = session.sessionStart;
                item.endTime = session.sessionEnd;
                item.updatedAt = session.dateModified;
                item.userLocalId = userLocalId;
                item.childId = childLocalId;
                deletedItems.add(item);
            }
        }
        // Results and SUCCESS are written only when a data version arrived. Otherwise this method
        // leaves output as it was passed in.
        if (syncContentVersion != Long.MIN_VALUE) {
            output.putParcelableArrayList(ITEMS_KEY, entryItems);
            output.putParcelableArrayList(DELETED_ITEMS_KEY, deletedItems);
            output.putLong(SYNC_TIME_KEY, syncTime);
            output.putLong("FeedingBaseCommand.SYNC_CONTENT_VERSION", syncContentVersion);
            // n is the number of session elements read, not the size of either list.
            output.putInt(ITEMS_COUNT_KEY, n);
            ResultStatus.SUCCESS.writeToBundle(code, output);
        }
    }

    /**
     * Requires the same concrete class, equal superclass state and equal values in every field,
     * including the mutable paging and sync fields.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        TrackerActivitiesCommand other = (TrackerActivitiesCommand) o;
        return Objects.equals(typeFilterIndex, other.typeFilterIndex)
                && Objects.equals(dateFrom, other.dateFrom)
                && Objects.equals(dateTo, other.dateTo)
                && Objects.equals(userId, other.userId)
                && Objects.equals(userUid, other.userUid)
                && Objects.equals(userLocalId, other.userLocalId)
                && Objects.equals(childLocalId, other.childLocalId)
                && Objects.equals(pregnancyUid, other.pregnancyUid)
                && Objects.equals(childUid, other.childUid)
                && Objects.equals(historyMode, other.historyMode)
                && Objects.equals(syncTime, other.syncTime)
                && Objects.equals(syncContentVersion, other.syncContentVersion)
                && Objects.equals(pageNumber, other.pageNumber)
                && Objects.equals(pageSize, other.pageSize);
    }

    /**
     * Hashes the same fields that equals compares, so the two stay consistent. Changing syncTime
     * or paging after putting the command into a hash-based collection changes its hash.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), typeFilterIndex, dateFrom, dateTo,
                userId, userUid, userLocalId, childLocalId, pregnancyUid, childUid,
                historyMode, syncTime, syncContentVersion, pageNumber, pageSize);
    }

    /**
     * Writes the superclass state first, then the request fields in the order the Parcel
     * constructor reads them. Any change here must be matched there.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(typeFilterIndex);
        dest.writeLong(dateFrom);
        dest.writeLong(dateTo);
        dest.writeLong(userId);
        dest.writeString(userUid);
        dest.writeLong(userLocalId);
        dest.writeLong(childLocalId);
        dest.writeString(pregnancyUid);
        dest.writeString(childUid);
        // writeBoolean stores the flag as an int, which the constructor reads back with readInt()
        // != 0.
        dest.writeBoolean(historyMode);
    }
}
