/*
 * Represents a feeding-activity event with a uid, an integer type code, a creation time and
 * optional string metrics, and moves it between memory, Parcels and database rows. The static
 * factories turn small activity types into codes by shifting them left by 7 and, for
 * createForType, adding a low value. CursorHelper.map restores only rows whose code is in its
 * fixed list. CursorHelper.toContentValues stores the metrics in event_snapshot as a JSON object
 * string, and parseSnapshot turns that string back into ContentValues. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order.
 */
package com.zennezo.feeding;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import androidx.annotation.NonNull;

import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import java.util.Objects;

import app.cursor.CursorMapper;
import app.log.CrashLog;
import app.sync2.ProviderUtils;

public final class Event implements Parcelable {
    @NonNull
    public final String uid;

    public final int type;
    /**
     * Long.MIN_VALUE marks an unset time. The factories set the current time, and map restores a
     * null date_created as this value.
     */
    public long createdDate = Long.MIN_VALUE;
    /**
     * Null means no metrics; toContentValues stores that as an empty snapshot, which parseSnapshot
     * turns back into null.
     */
    public ContentValues metrics;

    public Event(int type) {
        // Gives the event a freshly generated uid.
        this(type, FeedingUtils.generateUid());
    }

    public Event(int type, @NonNull String uid) {
        this.uid = uid;
        this.type = type;
        this.metrics = null;
    }

    /**
     * Maps a type from 1 to 14 to its stored code: the type shifted left by 7, plus a small low
     * value. For example, 3 gives (3 << 7) + 2 = 386. Any other type throws
     * UnsupportedOperationException. A new code must also be added to the list in
     * CursorHelper.map, or its stored events read back as null.
     */
    @NonNull
    public static Event createForType(int type) {
        int instrType;
        switch (type) {
            case 1: instrType = 132; break;
            case 2: instrType = 258; break;
            case 3: instrType = 386; break;
            case 4: instrType = 513; break;
            case 5: instrType = 641; break;
            case 6: instrType = 769; break;
            case 7: instrType = 897; break;
            case 8 : instrType = 1025; break;
            case 9: instrType = 1153; break;
            case 10: instrType = 1281; break;
            case 11: instrType = 1409; break;
            case 12: instrType = 1537; break;
            case 13: instrType = 1665; break;
            case 14: instrType = 1793; break;
            default: throw new UnsupportedOperationException();
        }
        Event event = new Event(instrType);
        event.createdDate = System.currentTimeMillis();
        return event;
    }

    /**
     * Stores the type shifted left by 7 with zero low bits, so 2 gives 256. Only types 1 to 14
     * give codes that CursorHelper.map restores.
     */
    @NonNull
    public static Event createWithUid(int type, @NonNull String uid) {
        Event event = new Event(type << 7 | 0, uid);
        event.createdDate = System.currentTimeMillis();
        return event;
    }

    /**
     * The delete event of an activity type (createForType).
     */
    @NonNull
    public static Event newActivityDelete(int activityType) {
        return createForType(activityType);
    }

    /**
     * The end event of an activity type with the given uid (createWithUid).
     */
    @NonNull
    public static Event newActivityEnd(int activityType, @NonNull String uid) {
        return createWithUid(activityType, uid);
    }

    /**
     * End events of the feeding types with a new uid: breastfeeding 1 (code 128), bottle 2 (256),
     * pumping 3 (384), diaper 4 (512).
     */
    @NonNull
    public static Event newBreastfeedingActivityEnd() {
        return createWithUid(1, FeedingUtils.generateUid());
    }

    @NonNull
    public static Event newBottleActivityEnd() {
        return createWithUid(2, FeedingUtils.generateUid());
    }

    @NonNull
    public static Event newPumpingActivityEnd() {
        return createWithUid(3, FeedingUtils.generateUid());
    }

    @NonNull
    public static Event newDiaperActivityEnd() {
        return createWithUid(4, FeedingUtils.generateUid());
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers all four fields, including createdDate and metrics, so two events with
        // the same uid but different times are not equal; hashCode uses the same four fields.
        if (this == o) {
            return true;
        }
        if (o == null || Event.class != o.getClass()) {
            return false;
        }
        Event event = (Event) o;
        return type == event.type &&
                createdDate == event.createdDate &&
                Objects.equals(uid, event.uid) &&
                Objects.equals(metrics, event.metrics);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, type, createdDate, metrics);
    }

    @Override
    public String toString() {
        return "Event{" +
                "mUid=" + uid +
                ", mType=" + type +
                ", mCreatedDate=" + createdDate +
                ", mMetrics=" + metrics +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order: uid, type, createdDate, metrics.
        // Changing one side without the other misreads every field after the change.
        dest.writeString(uid);
        dest.writeInt(type);
        dest.writeLong(createdDate);
        dest.writeParcelable(metrics, flags);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public Event(Parcel in) {
        this.uid = in.readString();
        this.type = in.readInt();
        this.createdDate = in.readLong();
        this.metrics = ParcelWebUriUtils.readParcelable(in, ContentValues.class.getClassLoader(),
                ContentValues.class);
    }

    /**
     * Maps rows that carry the four PROJECTION columns to Event objects and builds such rows from
     * events; column indexes are looked up once per cursor.
     */
    public static final class CursorHelper implements CursorMapper<Event> {
        public static final String[] PROJECTION = {"event_type",
                "event_uid",
                "date_created",
                "event_snapshot"};

        public final int typeIndex;
        public final int uidIndex;
        public final int createdIndex;
        public final int snapshotIndex;

        public CursorHelper(@NonNull Cursor c) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of
            // these columns, so a query must include all of PROJECTION.
            typeIndex = c.getColumnIndexOrThrow("event_type");
            uidIndex = c.getColumnIndexOrThrow("event_uid");
            createdIndex = c.getColumnIndexOrThrow("date_created");
            snapshotIndex = c.getColumnIndexOrThrow("event_snapshot");
        }

        @Override
        public Event map(Cursor cursor) {
            // A null event_type becomes Integer.MIN_VALUE, which is not in the list below, so such
            // rows map to null.
            int type = cursor.isNull(typeIndex) ? Integer.MIN_VALUE : cursor.getInt(typeIndex);
            Event event = null;
            // Only known event type codes are restored
            if (type == 128 || type == 132 || type == 256 || type == 258 || type == 384 || type == 386
                    || type == 512 || type == 513 || type == 1792 || type == 1793 || type == 640 || type == 641
                    || type == 768 || type == 769 || type == 896 || type == 897 || type == 1024 || type == 1025
                    || type == 1152 || type == 1153 || type == 1280 || type == 1281 || type == 1408
                    || type == 1409 || type == 1536 || type == 1537 || type == 1664 || type == 1665) {
                // Each type from 1 to 14 has two accepted codes in the list above: the
                // createWithUid code and the createForType code, such as 384 and 386 for type 3.
                // Any other code returns null without logging.
                String uid = cursor.isNull(uidIndex) ? null : cursor.getString(uidIndex);
                String snapshot = cursor.isNull(snapshotIndex) ? null : cursor.getString(snapshotIndex);
                // A snapshot that does not parse as a JSON object of names and values throws
                // inside parseSnapshot. The error is logged and map returns null for that row
                // instead of failing the caller's read.
                try {
                    Event restored = new Event(type, uid);
                    restored.metrics = parseSnapshot(snapshot);
                    restored.createdDate = cursor.isNull(createdIndex) ? Long.MIN_VALUE : cursor.getLong(createdIndex);
                    event = restored;
                } catch (Exception e) {
                    CrashLog.logErrorWithCause(Event.class.getName(), "Unable to restore a snapshot", e);
                }
            }
            return event;
        }

        @NonNull
        public static ContentValues toContentValues(@NonNull Event event) {
            ContentValues values = new ContentValues(5);

            values.put("event_type", event.type);
            values.put("event_uid", event.uid);
            values.put("date_created", event.createdDate);

            // An event without metrics, or one whose JSON could not be written, is stored with an
            // empty snapshot.
            String snapshot = "";
            if (event.metrics != null) {
                StringWriter strWriter;
                try {
                    strWriter = new StringWriter();
                    try (JsonWriter jWriter = new JsonWriter(strWriter)) {
                        jWriter.beginObject();
                        for (String key : event.metrics.keySet()) {
                            // Every metric is flattened to a string with getAsString, so a numeric
                            // metric comes back from parseSnapshot as a string value.
                            jWriter.name(key).value(event.metrics.getAsString(key));
                        }
                        jWriter.endObject();
                        snapshot = strWriter.toString();
                    } finally {
                        strWriter.close();
                    }
                } catch (IOException ioe) {
                    // On a write failure any partial JSON is discarded, and the row is still
                    // returned with an empty snapshot.
                    CrashLog.logErrorWithCause(Event.class.getName(), "Unable to assemble a snapshot", ioe);
                    snapshot = "";
                }
            }
            values.put("event_snapshot", snapshot);
            return values;
        }

        /**
         * Returns null for a null or empty snapshot. Otherwise it returns one entry per JSON name,
         * and a repeated name keeps its last value because put replaces the earlier one. Malformed
         * input throws, and the reader is closed before the exception leaves the method.
         */
        public static ContentValues parseSnapshot(String snapshot) throws IOException {
            ContentValues values = null;
            if (!TextUtils.isEmpty(snapshot)) {
                JsonReader jReader = null;
                try {
                    values = new ContentValues();
                    jReader = new JsonReader(new StringReader(snapshot));
                    jReader.beginObject();
                    while (jReader.hasNext()) {
                        String k = jReader.nextName();
                        values.put(k, ProviderUtils.readString(jReader, ""));
                    }
                    jReader.endObject();
                } finally {
                    IOUtils.closeQuietly(jReader);
                }
            }
            return values;
        }
    }
}
