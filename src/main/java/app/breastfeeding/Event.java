/*
 * Models a tracked event as a type code, a unique id, a creation time and optional metrics, and
 * moves it through Parcels and database rows. The factories stamp the current time. The Parcel
 * constructor and writeToParcel must keep the same field order. CursorHelper turns a
 * feeding-events cursor row into an Event through the feeding reader. toContentValues writes an
 * Event back as a row, with its metrics flattened into a JSON string.
 */
package app.breastfeeding;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.JsonWriter;
import android.os.Parcel;
import android.os.Parcelable;

import ads2.TextFormatter;

import com.zennezo.ui.ParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Objects;

/**
 * Class {@code Event} represents a tracked event.
 */
public final class Event implements Parcelable {
    public final int mType;
    public final String mUid;

    /**
     * Long.MIN_VALUE until a factory, the Parcel constructor or the cursor mapper sets it; both
     * public constructors leave it there.
     */
    public long mCreatedDate = Long.MIN_VALUE;
    /**
     * Null means no metrics; it is parceled with a nullable write and stored as an empty snapshot.
     */
    public ContentValues mMetrics;

    public Event(int type) {
        // The uid comes from TextFormatter.generateUid, and the type is stored exactly as passed,
        // with no shift applied.
        this(type, TextFormatter.generateUid());
    }

    public Event(int type, String uid) {
        mUid = uid;
        mType = type;
        mMetrics = null;
    }

    // Parcelable

    public Event(Parcel in) {
        // Reads in the exact order writeToParcel writes: uid, type, creation time, then the
        // nullable metrics; changing either side alone breaks unparceling.
        mUid = in.readString();
        mType = in.readInt();
        mCreatedDate = in.readLong();
        mMetrics = ParcelWebUriUtils.readNullableParcelable(in, ContentValues.class.getClassLoader(), ContentValues.class);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUid);
        dest.writeInt(mType);
        dest.writeLong(mCreatedDate);
        ParcelWebUriUtils.writeNullableParcelable(dest, mMetrics, flags);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;
        // All four fields take part, matching hashCode, so two events with the same uid but
        // different metrics or times are unequal.
        return mType == event.mType &&
                mCreatedDate == event.mCreatedDate &&
                Objects.equals(mUid, event.mUid) &&
                Objects.equals(mMetrics, event.mMetrics);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(mUid, mType, mCreatedDate, mMetrics);
    }

    @Override
    public final String toString() {
        return "Event{" +
                "mUid=" + mUid +
                ", mType=" + mType +
                ", mCreatedDate=" + mCreatedDate +
                ", mMetrics=" + mMetrics +
                '}';
    }

    // Factory

    public static final Creator<Event> CREATOR = new ParcelCreator(6);

    public static Event fromType(int type) {
        // Type shifted left by 7 bits, with flags in the low bits
        int typeWithFlags;
        // Only type numbers 1 through 14 map to a stored code; any other number throws
        // UnsupportedOperationException before an event is made or timestamped.
        switch (type) {
            case 1:
                typeWithFlags = 132;
                break;
            case 2:
                typeWithFlags = 258;
                break;
            case 3:
                typeWithFlags = 386;
                break;
            case 4:
                typeWithFlags = 513;
                break;
            case 5:
                typeWithFlags = 641;
                break;
            case 6:
                typeWithFlags = 769;
                break;
            case 7:
                typeWithFlags = 897;
                break;
            case 8:
                typeWithFlags = 1025;
                break;
            case 9:
                typeWithFlags = 1153;
                break;
            case 10:
                typeWithFlags = 1281;
                break;
            case 11:
                typeWithFlags = 1409;
                break;
            case 12:
                typeWithFlags = 1537;
                break;
            case 13:
                typeWithFlags = 1665;
                break;
            case 14:
                typeWithFlags = 1793;
                break;
            default:
                throw new UnsupportedOperationException();
        }
        Event event = new Event(typeWithFlags);
        event.mCreatedDate = System.currentTimeMillis();
        return event;
    }

    public static Event createWithUid(int type, String uid) {
        // The type is shifted left by 7 with the low bits left zero, so type 3 is stored as 384;
        // the uid is kept as given.
        Event event = new Event(type << 7, uid);
        event.mCreatedDate = System.currentTimeMillis();
        return event;
    }

    /**
     * The events tables' row of an event (FeedingEventsContract / JournalEvents: event_type,
     * event_uid, date_created, event_snapshot), as ActivityBatchCommand inserts it. The metrics go
     * into the snapshot as one JSON object of strings; no metrics give an empty snapshot.
     */
    public static final class CursorHelper implements app.cursor.CursorMapper<Event> {

        /** The feeding events' row reader, whose rows the tracker sync uploads as these events. */
        public final com.zennezo.feeding.Event.CursorHelper rows;

        public CursorHelper(Cursor cursor) {
            rows = new com.zennezo.feeding.Event.CursorHelper(cursor);
        }

        /** The row as the feeding reader restores it (null for one it can't), with the same fields. */
        @Override
        public Event map(Cursor cursor) {
            // A row the feeding reader can't restore comes back null and is passed through as null
            // rather than as a partial event.
            com.zennezo.feeding.Event row = rows.map(cursor);
            if (row == null) {
                return null;
            }
            Event event = new Event(row.type, row.uid);
            event.mCreatedDate = row.createdDate;
            event.mMetrics = row.metrics;
            return event;
        }

        /**
         * Puts four columns; the snapshot column is put on every path, as an empty string when
         * metrics are null or writing them fails.
         */
        public static ContentValues toContentValues(Event event) {
            ContentValues values = new ContentValues(5);
            values.put("event_type", event.mType);
            values.put("event_uid", event.mUid);
            values.put("date_created", event.mCreatedDate);
            String snapshot = "";
            if (event.mMetrics != null) {
                StringWriter out = new StringWriter();
                try (JsonWriter writer = new JsonWriter(out)) {
                    writer.beginObject();
                    for (String key : event.mMetrics.keySet()) {
                        // Each metric is written as a JSON string through getAsString, in keySet
                        // order, so a metric duration of 300 becomes {"duration":"300"}.
                        writer.name(key).value(event.mMetrics.getAsString(key));
                    }
                    writer.endObject();
                    snapshot = out.toString();
                } catch (IOException e) {
                    // A snapshot that cannot be written is stored empty, as no metrics.
                    snapshot = "";
                }
            }
            values.put("event_snapshot", snapshot);
            return values;
        }
    }
}
