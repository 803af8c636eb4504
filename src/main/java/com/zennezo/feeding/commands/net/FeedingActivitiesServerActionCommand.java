/*
 * Sends a batch of feeding activities and their events to the server's tracker/sync endpoint as
 * JSON and reads a pending content version back. onBuildRequest appends the path and posts the
 * body from onBuildBody, which writes a sessions array, with one object per activity whose type
 * maps to a session type, and an events array that flattens every activity's events in activity
 * order. activities and eventsByActivity are parallel: entry i of one belongs to entry i of the
 * other, and both the body builder and the Parcel round trip rely on this pairing.
 * onProcessHttpResponse stores the parsed version in the result Bundle and sets the status.
 */
package com.zennezo.feeding.commands.net;

import android.accounts.Account;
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
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.ContentUtils;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.net.Status;
import com.zennezo.net.commands.JSONServiceCommand;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class FeedingActivitiesServerActionCommand extends FeedingBaseCommand {

    /**
     * Identity values copied into every session object by writeSession.
     */
    public final long userId;
    @NonNull
    public final String userGuid;
    @NonNull
    public final String pregnancyId;
    @NonNull
    public final String childId;

    /**
     * Parallel to eventsByActivity. An activity with an empty events array still gets a synthetic
     * end event in the body.
     */
    @NonNull
    public final Activity[] activities;
    @NonNull
    public final Event[][] eventsByActivity;

    public FeedingActivitiesServerActionCommand(@NonNull Account account,
                                                long userId,
                                                @NonNull String userGuid,
                                                @NonNull String pregnancyId,
                                                @NonNull String childId,
                                                @NonNull Activity[] activities,
                                                @NonNull Event[][] eventsByActivity) {
        super(account);
        this.userId = userId;
        this.userGuid = userGuid;
        this.pregnancyId = pregnancyId;
        this.childId = childId;

        this.activities = activities;
        this.eventsByActivity = eventsByActivity;

    }

    /**
     * Produces a body of the shape {"sessions":[...],"events":[...]}. An IOException from the
     * writers is logged and rethrown as CommandExecutionException; try-with-resources closes both
     * writers either way.
     */
    @NonNull
    public final String onBuildBody() throws JSONException {
        String body;
        try (StringWriter stringifiedData = new StringWriter();
             JsonWriter jsonWriter = new JsonWriter(stringifiedData)) {
            jsonWriter.beginObject();
            {
                jsonWriter.name("sessions");
                writeSessions(jsonWriter, activities);

                jsonWriter.name("events");
                jsonWriter.beginArray();
                // Index i pairs activities[i] with eventsByActivity[i], so eventsByActivity needs
                // at least activities.length entries; events of all activities go into this one
                // array.
                for (int i = 0, count = activities.length; i < count; i++) {
                    writeEvents(jsonWriter, activities[i], eventsByActivity[i]);
                }
                jsonWriter.endArray();
            }
            jsonWriter.endObject();
            body = stringifiedData.toString();
        } catch (IOException e) {
            Log.crashlytics("FeedingActivitiesServerActionCommand", "Unable to assemble a body", e);
            throw new CommandExecutionException("Unable to assemble a body", e);
        }
        return body;
    }

    /**
     * Appends the encoded path tracker/sync to the base URI supplied by the caller and sets a JSON
     * POST carrying the body from onBuildBody.
     */
    @Override
    public void onBuildRequest(@NonNull Uri.Builder uri,
                               @NonNull Request.Builder request)
            throws JSONException {
        uri.appendEncodedPath("tracker/sync");
        final String url = uri.toString();
        String body = onBuildBody();

        new StringBuilder().append("Request [POST]: ").append(url).append(", body: ").append(body);

        request.url(url);
        request.post(RequestBody.create(body, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    /**
     * Scans the top-level object for data_version and skips every other member. Parse errors
     * surfacing as IllegalStateException or AssertionError set status 500, and the reader is
     * closed in every case.
     */
    @Override
    public void onProcessHttpResponse(
            int statusCode,
            @NonNull Response response,
            @NonNull ResponseBody body,
            @NonNull Bundle bundle) throws JSONException, IOException {
        JsonReader parser = null;
        try {
            parser = JSONServiceCommand.getJsonReader(body);
            long contentVersion = Long.MIN_VALUE;
            parser.beginObject();
            while (parser.hasNext()) {
                switch (parser.nextName()) {
                    case "data_version": {
                        contentVersion = parsePendingVersion(parser);
                    }
                    break;
                    default: {
                        parser.skipValue();
                    }
                }
            }
            parser.endObject();
            // The version and a success status with the HTTP code are written only when one was
            // found; a missing or null data_version, or one without pending_version, leaves the
            // Bundle without either.
            if (contentVersion != Long.MIN_VALUE) {
                bundle.putLong("FeedingBaseCommand.SYNC_CONTENT_VERSION", contentVersion);
                Status.SUCCESS.setStatus(bundle, statusCode);
            }
        } catch (IllegalStateException | AssertionError e) {
            // A malformed return
            logException("Unable to parse content version", e);
            Status.ERROR.setStatus(bundle, 500);
        } finally {
            IOUtils.closeQuietly(parser);
        }
    }

    /**
     * Writes one event object with the session and event guids, the mapped event type, the created
     * timestamp and the payload. An event whose type FeedingTypeMapper maps to an empty or null
     * string is dropped with no output.
     */
    public final void writeEvent(@NonNull JsonWriter writer,
                                 @NonNull Activity activity,
                                 @NonNull Event event) throws JSONException, IOException {
        String type = FeedingTypeMapper.getEventType(event.getType());
        if (!TextUtils.isEmpty(type)) {
            writer.beginObject();
            writer.name("session_guid");
            writer.value(activity.getUid());
            writer.name("event_guid");
            writer.value(event.getUid());
            writer.name("event_type");
            writer.value(type);
            writer.name("event_ts");
            writer.value(event.getCreatedDate());
            writer.name("event_payload");
            writeEventPayload(writer, activity, event);
            writer.endObject();
        }
    }

    /**
     * The serializer is chosen by the activity's type, not the event's, and its output is written
     * as a JSON string value, so the payload travels as nested text rather than as an object.
     */
    public final void writeEventPayload(@NonNull JsonWriter writer,
                                        @NonNull Activity activity,
                                        @NonNull Event event)
            throws JSONException, IOException {
        //noinspection unchecked
        FeedingTypeMapper.PayloadSerializer<Activity, Event> payloadSerializer =
                (FeedingTypeMapper.PayloadSerializer<Activity, Event>)
                        FeedingTypeMapper.getPayloadSerializer(activity.getActivityType());
        String payload = payloadSerializer.serialize(activity, event);
        writer.value(payload);
    }

    /**
     * Activities without a session type add no events, in step with writeSession, which writes no
     * session for them.
     */
    public final void writeEvents(@NonNull JsonWriter writer,
                                  @NonNull Activity activity,
                                  @NonNull Event[] events)
            throws JSONException, IOException {
        String session = FeedingTypeMapper.getSessionType(activity.getActivityType());
        if (!TextUtils.isEmpty(session)) {
            // An empty array is replaced by one end event built from the activity type and its end
            // event uid and stamped with the modify date, so such a session still gets an event
            // unless that event's type maps to empty.
            if (events.length == 0) {
                // Without events, send a single end event for the activity
                events = new Event[] {
                        Event.newActivityEnd(
                                activity.getActivityType(),
                                activity.getEndEventUid())
                        .setCreatedDate(activity.getModifyDate())};
            }
            for (Event event : events) {
                writeEvent(writer, activity, event);
            }
        }
    }

    /**
     * Writes one session object, or nothing when the activity type has no session type.
     * app_session_id is left out when empty, and session_end when getEndDate returns
     * Long.MIN_VALUE.
     */
    public final void writeSession(@NonNull JsonWriter writer, @NonNull Activity activity)
            throws JSONException, IOException {
        String session =
                FeedingTypeMapper.getSessionType(activity.getActivityType());
        if (!TextUtils.isEmpty(session)) {
            writer.beginObject();
            String appSessionUid = activity.getAppSessionUid();
            if (!TextUtils.isEmpty(appSessionUid)) {
                writer.name("app_session_id");
                writer.value(appSessionUid);
            }
            writer.name("session_guid");
            writer.value(activity.getUid());

            writer.name("user_id");
            writer.value(userId);
            writer.name("user_guid");
            writer.value(userGuid);
            writer.name("pregnancy_id");
            writer.value(pregnancyId);
            writer.name("child_id");
            writer.value(childId);

            writer.name("session_type");
            writer.value(session);
            writer.name("session_start");
            writer.value(activity.getStartDate());

            long endDate = activity.getEndDate();
            if (endDate != Long.MIN_VALUE) {
                writer.name("session_end");
                writer.value(endDate);
            }

            writer.endObject();
        }
    }

    /**
     * The array comes out empty when no activity maps to a session type.
     */
    public final void writeSessions(@NonNull JsonWriter writer,
                                    @NonNull Activity[] activities)
            throws JSONException, IOException {
        writer.beginArray();
        for (Activity activity : activities) {
            writeSession(writer, activity);
        }
        writer.endArray();
    }

    /**
     * Order: base fields, identity fields, the activities array, then one array per entry of
     * eventsByActivity. No count of event arrays is written; the Parcel constructor reads
     * activities.length of them, so both arrays must have the same length.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(userId);
        dest.writeString(userGuid);
        dest.writeString(pregnancyId);
        dest.writeString(childId);

        dest.writeParcelableArray(activities, flags);
        for (Event [] events : eventsByActivity) {
            dest.writeParcelableArray(events, flags);
        }

    }

    /**
     * Reads the data_version value: JSON null gives Long.MIN_VALUE; an object yields its
     * pending_version through ContentUtils.optLong, with Long.MIN_VALUE as fallback, and other
     * members are skipped. Any other token makes beginObject throw IllegalStateException, which
     * onProcessHttpResponse turns into status 500.
     */
    public static long parsePendingVersion(@NonNull JsonReader parser) throws IOException {
        long result = Long.MIN_VALUE;
        if (parser.peek() == JsonToken.NULL) {
            parser.skipValue();
        } else {
            parser.beginObject();
            while (parser.hasNext()) {
                switch (parser.nextName()) {
                    case "pending_version": {
                        result = ContentUtils.optLong(parser, Long.MIN_VALUE);
                    }
                    break;
                    default: {
                        parser.skipValue();
                    }
                }
            }
            parser.endObject();
        }
        return result;
    }

    /**
     * Mirrors writeToParcel: the base constructor reads its fields first, then identity fields,
     * activities, and one event array per activity.
     */
    public FeedingActivitiesServerActionCommand(Parcel in) {
        super(in);
        this.userId = in.readLong();
        this.userGuid = in.readString();
        this.pregnancyId = in.readString();
        this.childId = in.readString();

        Activity[] activities = readTypedArray(in, Activity[].class);
        this.activities = activities;

        int eventsCount = activities.length;
        this.eventsByActivity = new Event[eventsCount][];
        for (int i = 0; i < eventsCount; i++) {
            this.eventsByActivity[i] = readTypedArray(in, Event[].class);
        }
    }

    /**
     * readParcelableArray can return a plain Parcelable[] instead of the requested array type;
     * then the elements are copied into a new array of clazz, otherwise the array is cast and
     * returned as is, null included. For example a Parcelable[] of three Events becomes an Event[]
     * of length three.
     */
    @Nullable
    public static <T extends Parcelable> T[] readTypedArray(Parcel in,
                                                            @NonNull Class<T[]> clazz) {
        Parcelable[] array = in.readParcelableArray(clazz.getClassLoader());
        return array != null &&
                !clazz.isAssignableFrom(array.getClass()) ?
                Arrays.copyOf(array, array.length, clazz) :
                (T[]) array;
    }

    /**
     * Rebuilds commands through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<FeedingActivitiesServerActionCommand> CREATOR =
            new Parcelable.Creator<FeedingActivitiesServerActionCommand>() {
            public FeedingActivitiesServerActionCommand createFromParcel(Parcel source) {
                return new FeedingActivitiesServerActionCommand(source);
            }

        public FeedingActivitiesServerActionCommand[] newArray(int size) {
            return new FeedingActivitiesServerActionCommand[size];
        }
    };

    /**
     * Mixes in the base hash and hashes the two-level events array deeply, in step with deepEquals
     * in equals.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(
                super.hashCode(),
                userId, userGuid, pregnancyId, childId,
                Arrays.hashCode(activities), Arrays.deepHashCode(eventsByActivity));
    }

    /**
     * Equal only for the same class with equal base state, identity fields, activities compared
     * element by element and nested events compared deeply.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FeedingActivitiesServerActionCommand command = (FeedingActivitiesServerActionCommand) o;
        return userId == command.userId &&
                ObjectsCompat.equals(userGuid, command.userGuid) &&
                ObjectsCompat.equals(pregnancyId, command.pregnancyId) &&
                ObjectsCompat.equals(childId, command.childId) &&
                Arrays.equals(activities, command.activities) &&
                Arrays.deepEquals(eventsByActivity, command.eventsByActivity);
    }
}
