/*
 * Carries a batch of tracker sessions and their events for one account and user. It builds the
 * POST body for the tracker/sync endpoint and reads the data version from the reply. sessions and
 * events are parallel: events[i] holds the events of sessions[i], and buildUrl, the Parcel
 * constructor and writeToParcel all index them that way. buildUrl writes a sessions array through
 * writeSessions and one flat events array by calling writeEvents once per session;
 * processJsonResponse then stores the server's pending version in the result Bundle. writeToParcel
 * must write fields in exactly the order the Parcel constructor reads them.
 */
package app.feeding.json;

import app.breastfeeding.Event;

import app.community.JsonCommand;

import android.accounts.Account;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.ui.ParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import app.activity.Activity2;
import app.collections.ActivityPayloadRegistry;
import app.bridge.status.ResultStatus;
import app.sync2.ProviderUtils;
import app.log.CrashLog;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class TrackerActivitiesCommand2 extends FeedingAccountItem {

    /**
     * User identity values, copied into every session object of the request body.
     */
    public final long userId;
    @NonNull
    public final String userGuid;
    @NonNull
    public final String pregnancyId;
    @NonNull
    public final String childId;
    @NonNull
    public final Activity2[] sessions;
    /**
     * Indexed by session position. buildUrl reads events[i] for every session, so this needs at
     * least sessions.length entries. An empty inner array makes writeEvents send one synthesized
     * event for that session.
     */
    @NonNull
    public final Event[][] events;

    /**
     * Uses both uids as given only when both are non-empty. Otherwise, for childStage 1 only, both
     * ids become "user" plus the guid, so guid abc gives userabc for pregnancyId and childId
     * alike, even if one uid was supplied. Any other stage with a null or empty uid throws
     * IllegalArgumentException.
     */
    public TrackerActivitiesCommand2(@NonNull Account account,
                                     int childStage,
                                     long userId,
                                     @NonNull String userGuid,
                                     @Nullable String pregnancyUid,
                                     @Nullable String childUid,
                                     @NonNull Activity2[] sessions,
                                     @NonNull Event[][] events) {
        super(account);
        this.userId = userId;
        this.userGuid = userGuid;
        if (!TextUtils.isEmpty(pregnancyUid) && !TextUtils.isEmpty(childUid)) {
            this.pregnancyId = pregnancyUid;
            this.childId = childUid;
        } else if (childStage == 1) {
            this.pregnancyId = this.childId = "user" + userGuid;
        } else {
            throw new IllegalArgumentException("Both pregnancyUid and childUid must not be null");
        }
        this.sessions = sessions;
        this.events = events;
    }

    public static final Parcelable.Creator<TrackerActivitiesCommand2> CREATOR = new ParcelCreator(16);

    /**
     * Reads the fields in the order writeToParcel writes them, then one events array per session.
     * The number of events arrays comes from the sessions length, not from the parcel.
     */
    public TrackerActivitiesCommand2(Parcel in) {
        super(in);
        this.userId = in.readLong();
        //noinspection ConstantConditions
        this.userGuid = in.readString();
        //noinspection ConstantConditions
        this.pregnancyId = in.readString();
        //noinspection ConstantConditions
        this.childId = in.readString();
        Parcelable[] temp = ParcelWebUriUtils.readParcelableArray(in,
                Activity2[].class.getClassLoader(),
                Activity2[].class.getComponentType());
        //noinspection SuspiciousSystemArraycopy
        this.sessions = temp == null || Activity2[].class.isAssignableFrom(temp.getClass()) ?
                //noinspection unchecked
                (Activity2[]) temp :
                Arrays.copyOf(temp,
                        temp.length,
                        Activity2[].class);
        this.events = new Event[this.sessions.length][];
        for (int i = 0, sz = this.events.length; i < sz; ++i) {
            Parcelable[] tmp = ParcelWebUriUtils.readParcelableArray(in,
                    Event[].class.getClassLoader(),
                    Event[].class.getComponentType());
            //noinspection SuspiciousSystemArraycopy
            this.events[i] = tmp == null || Event[].class.isAssignableFrom(tmp.getClass()) ?
                    //noinspection unchecked
                    (Event[]) tmp :
                    Arrays.copyOf(tmp,
                            tmp.length,
                            Event[].class);
        }
    }

    /**
     * Scans the top-level object for data_version and skips other keys. Only a found version
     * writes SYNC_CONTENT_VERSION and the SUCCESS status, so a reply without one, or with
     * data_version null, leaves extra untouched. For example,
     * {"data_version":{"pending_version":42}} stores 42. JSON that makes JsonReader throw
     * IllegalStateException is logged and recorded as ERROR with 500, IOException propagates, and
     * the reader is closed in every case.
     */
    @Override
    public final void processJsonResponse(int commandType, Response request, ResponseBody responseBody, Bundle extra) throws IOException {
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(responseBody);

            reader.beginObject();

            // Long.MIN_VALUE means not found; it matches what parsePendingVersion returns for a
            // null or absent version.
            long version = Long.MIN_VALUE;

            for (; reader.hasNext(); ) {
                switch (reader.nextName()) {
                    case Constants.DATA_VERSION_KEY: {
                        // Read data
                        version = parsePendingVersion(reader);
                        break;
                    }
                    default: {
                        // Skip unknown values
                        reader.skipValue();
                        break;
                    }
                }
            }

            reader.endObject();

            // If data has been found, sets the requested data version.
            if (version != Long.MIN_VALUE) {
                extra.putLong("FeedingBaseCommand.SYNC_CONTENT_VERSION", version);
                ResultStatus.SUCCESS.writeToBundle(commandType, extra);
            }
        } catch (IllegalStateException | AssertionError ex) {
            logFailure("Unable to parse content version", ex);
            ResultStatus.ERROR.writeToBundle(500, extra);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Appends tracker/sync and captures the URL before the body is built. The body is
     * {"sessions":[...],"events":[...]}, where events is one flat array holding every session's
     * events in session order. An IOException while writing is logged and rethrown as
     * CommandExecutionException. An UnsupportedOperationException from writeEvents is not caught
     * here.
     */
    @Override
    public final void buildUrl(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) {
        uriBuilder.appendEncodedPath("tracker/sync");
        String url = uriBuilder.toString();
        Activity2[] sessions = this.sessions;
        String body;
        try (StringWriter stringWriter = new StringWriter();
             JsonWriter writer = new JsonWriter(stringWriter)) {
            writer.beginObject();
            writer.name(Constants.SESSIONS_KEY);
            writeSessions(writer, sessions);
            writer.name(Constants.EVENTS_KEY);
            writer.beginArray();
            for (int i = 0; i < sessions.length; i++) {
                // Pairs each session with events[i] by position.
                writeEvents(writer, sessions[i], this.events[i]);
            }
            writer.endArray();
            writer.endObject();
            body = stringWriter.toString();
        } catch (IOException ex) {
            String errMsg = "Unable to assemble a body";
            CrashLog.logErrorWithCause("TrackerActivitiesServerActionCommand", errMsg, ex);
            throw new CommandExecutionException(errMsg, ex);
        }

        requestBuilder.url(url);
        // Sends the assembled JSON text as a POST with the JSON media type.
        requestBuilder.post(RequestBody.create(body, JsonCommand.JSON_TYPE));
    }

    /**
     * Writes one object per session whose type gets a name from FeedingConstants.getTypeName, and
     * skips unnamed types. writeEvents skips those types the same way, so no events are sent for a
     * session that is not listed. Each object repeats the command's user, pregnancy and child ids.
     */
    public final void writeSessions(JsonWriter writer,
                                    Activity2[] sessions) throws IOException {
        writer.beginArray();
        for (Activity2 session : sessions) {
            final String sessionName = FeedingConstants.getTypeName(session.getType());
            if (TextUtils.isEmpty(sessionName)) {
                continue;
            }

            writer.beginObject();

            final String appSessionId = session.appSessionUid;
            // app_session_id is left out when the session has none.
            if (!TextUtils.isEmpty(appSessionId)) {
                writer.name(Constants.APP_SESSION_ID_KEY);
                writer.value(appSessionId);
            }
            writer.name(Constants.SESSION_GUID_KEY);
            writer.value(session.serverId);
            writer.name(Constants.USER_ID_KEY);
            writer.value(this.userId);
            writer.name(Constants.USER_GUID_KEY);
            writer.value(this.userGuid);
            writer.name(Constants.PREGNANCY_ID_KEY);
            writer.value(this.pregnancyId);
            writer.name(Constants.CHILD_ID_KEY);
            writer.value(this.childId);
            writer.name(Constants.SESSION_TYPE_KEY);
            writer.value(sessionName);
            writer.name(Constants.SESSION_START_TIMESTAMP_KEY);
            writer.value(session.startTime);
            final long endTimestamp = session.endTime;
            // Long.MIN_VALUE means no end time, so session_end is left out for an open session.
            if (endTimestamp != Long.MIN_VALUE) {
                writer.name(Constants.SESSION_END_TIMESTAMP_KEY);
                writer.value(endTimestamp);
            }

            writer.endObject();
        }
        writer.endArray();
    }

    /**
     * Appends event objects to an array the caller has already opened and writes no brackets of
     * its own. Each object carries the session guid, the event guid, the end-event name for the
     * event's type, its created date and a payload. Events whose type has no end-event name are
     * skipped.
     */
    public static void writeEvents(@NonNull JsonWriter writer,
                                   @NonNull Activity2 session,
                                   @NonNull Event[] events) throws IOException {
        int sessionType = session.getType();
        final String sessionName = FeedingConstants.getTypeName(sessionType);
        if (TextUtils.isEmpty(sessionName)) {
            return;
        }
        // A session with no events still sends one event, built from its type and uid and stamped
        // with the session's modify date.
        if (events.length == 0) {
            Event defaultEvent = new Event(sessionType, session.serverId);
            defaultEvent.mCreatedDate = session.updatedAt;
            events = new Event[]{defaultEvent};
        }
        for (Event event : events) {
            final String eventName = FeedingConstants.getEndEventName(event.mType);
            if (TextUtils.isEmpty(eventName)) {
                continue;
            }

            writer.beginObject();

            writer.name(Constants.SESSION_GUID_KEY);
            writer.value(session.serverId);
            writer.name(Constants.EVENT_GUID_KEY);
            writer.value(event.mUid);
            writer.name(Constants.EVENT_TYPE_KEY);
            writer.value(eventName);
            writer.name(Constants.EVENT_TIMESTAMP_KEY);
            writer.value(event.mCreatedDate);
            writer.name(Constants.EVENT_PAYLOAD_KEY);
            // The payload adapter is chosen by the session's type, not the event's. A missing
            // adapter throws after the object's first keys are written, leaving the writer
            // mid-object.
            final EntryJsonAdapter provider = (EntryJsonAdapter)
                    ActivityPayloadRegistry.get(FeedingConstants.adapters, sessionType);
            if (provider == null) {
                throw new UnsupportedOperationException(
                        "No payload writer for activity type=" + sessionType);
            }
            final String jsonContent;
            // For example, mType 0x80 masks to 0 and takes the session payload, while 0x81 masks
            // to 1 and takes the metrics path.
            if ((event.mType & 0x7f) == 0) {
                // Low type bits clear: write the session's own payload.
                final JSONObject paramsJson = new JSONObject();
                provider.writeTo(paramsJson, session);
                jsonContent = paramsJson.toString();
            } else {
                final JSONObject paramsJson = new JSONObject();
                // Metric keys are parsed as ints, so a non-numeric key throws
                // NumberFormatException. Values are cast to String, so any other value type throws
                // ClassCastException. Null metrics yield {}.
                final ContentValues cv = event.mMetrics;
                if (cv != null) {
                    for (Map.Entry<String, Object> entry : cv.valueSet()) {
                        final int paramType = Integer.parseInt(entry.getKey());
                        final Object paramValue = entry.getValue();

                        provider.putMetric(paramType, (String) paramValue, paramsJson);
                    }
                    jsonContent = paramsJson.toString();
                } else {
                    jsonContent = paramsJson.toString();
                }
            }
            // The payload is written as a JSON string holding the serialized object, not as a
            // nested object.
            writer.value(jsonContent);

            writer.endObject();
        }
    }

    /**
     * Reads the data_version value. Null yields Long.MIN_VALUE; an object yields its
     * pending_version, read with Long.MIN_VALUE as the default when that value is missing, and
     * other keys are skipped. Any other token makes beginObject throw IllegalStateException, which
     * processJsonResponse records as an ERROR result.
     */
    public static long parsePendingVersion(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.skipValue();
            return Long.MIN_VALUE;
        }

        long version = Long.MIN_VALUE;
        reader.beginObject();
        for (; reader.hasNext(); ) {
            switch (reader.nextName()) {
                case Constants.PENDING_VERSION_KEY: {
                    version = ProviderUtils.readLong(reader, Long.MIN_VALUE);
                    break;
                }
                default: {
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
        return version;
    }

    /**
     * Requires the exact same class and equal superclass state, then compares every field.
     * hashCode uses the same fields, so commands that are equal hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o)) return false;
        TrackerActivitiesCommand2 that = (TrackerActivitiesCommand2) o;
        return this.userId == that.userId &&
                Objects.equals(this.userGuid, that.userGuid) &&
                Objects.equals(this.pregnancyId, that.pregnancyId) &&
                Objects.equals(this.childId, that.childId) &&
                Arrays.equals(this.sessions, that.sessions) &&
                Arrays.equals(this.events, that.events);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.userId,
                this.userGuid, this.pregnancyId, this.childId,
                Arrays.hashCode(this.sessions), Arrays.hashCode(this.events));
    }

    /**
     * Writes the superclass state first, then the fields in the order the Parcel constructor reads
     * them, then one nullable array per entry of events.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.userId);
        dest.writeString(this.userGuid);
        dest.writeString(this.pregnancyId);
        dest.writeString(this.childId);
        ParcelWebUriUtils.writeNullableParcelableArray(dest, this.sessions, flags);
        for (Event[] events1 : this.events) {
            ParcelWebUriUtils.writeNullableParcelableArray(dest, events1, flags);
        }
    }

    /**
     * JSON keys: the two version keys are read from the sync reply, and the rest name fields of
     * the request body.
     */
    private static class Constants {
        private static final String DATA_VERSION_KEY = "data_version";
        private static final String PENDING_VERSION_KEY = "pending_version";

        private static final String USER_ID_KEY = "user_id";
        private static final String USER_GUID_KEY = "user_guid";
        private static final String PREGNANCY_ID_KEY = "pregnancy_id";
        private static final String CHILD_ID_KEY = "child_id";
        private static final String SESSIONS_KEY = "sessions";
        private static final String APP_SESSION_ID_KEY = "app_session_id";
        private static final String SESSION_GUID_KEY = "session_guid";
        private static final String SESSION_TYPE_KEY = "session_type";
        private static final String SESSION_START_TIMESTAMP_KEY = "session_start";
        private static final String SESSION_END_TIMESTAMP_KEY = "session_end";
        private static final String EVENT_GUID_KEY = "event_guid";
        private static final String EVENT_TYPE_KEY = "event_type";
        private static final String EVENT_TIMESTAMP_KEY = "event_ts";
        private static final String EVENT_PAYLOAD_KEY = "event_payload";
        private static final String EVENTS_KEY = "events";
    }
}
