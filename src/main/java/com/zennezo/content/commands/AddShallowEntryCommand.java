/*
 * Inserts a single feed entry, turned into column values by ShallowEntryUtils, into the table
 * whose URI the command carries, optionally stamping it with a caller-supplied time. On success
 * the returned Bundle holds the new row's URI under EXTRA_URI plus a SUCCESS status; otherwise it
 * holds only an ERROR status. The command is built with from() or the constructor, optionally
 * given a timestamp through setTimestamp, and travels between components as a Parcelable whose
 * four fields are written and read in the same fixed order.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.net.HttpURLConnection;

/**
 * Adds an entry to the specified table as a shallow copy
 * (without any relations to other tables).
 */
public class AddShallowEntryCommand extends ServiceCommand {

    /**
     * Marker meaning "no timestamp given"; run() adds a timestamp only for values greater than
     * this.
     */
    public static final long NO_TIMESTAMP = -1L;
    public static final String TAG = "AddToBookmarksCommand";
    /**
     * Contains an {@link Uri} to a newly added record. Note that it will be present only when
     * {@link #run()} completed successfully.
     */
    public static final String EXTRA_URI = AddShallowEntryCommand.class.getName() + ".URI";

    public static final Parcelable.Creator<AddShallowEntryCommand> CREATOR =
            new Parcelable.Creator<AddShallowEntryCommand>() {
                @Override
                public AddShallowEntryCommand createFromParcel(Parcel source) {
                    return new AddShallowEntryCommand(source);
                }

                @Override
                public AddShallowEntryCommand[] newArray(int size) {
                    return new AddShallowEntryCommand[size];
                }
            };

    /**
     * The target table URI for the insert, not the URI of the inserted row.
     */
    public Uri uri;
    public final long userId;
    public long timestamp = NO_TIMESTAMP;
    public final PregnancyFeed.Entry entry;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Equality and hashCode cover the user id, entry and target URI; the timestamp is not
        // compared.
        AddShallowEntryCommand that = (AddShallowEntryCommand) o;

        if (userId != that.userId) return false;
        if (!entry.equals(that.entry)) return false;
        return uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + entry.hashCode();
        result = 31 * result + uri.hashCode();
        return result;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        // This local variable shadows the uri field: it receives the inserted row's URI, while
        // this.uri stays the insert target.
        Uri uri = null;
        boolean success = false;
        try {
            ContentValues values = ShallowEntryUtils.toContentValues(userId, entry);
            // For example, setTimestamp(0) passes because 0 > -1, while the default of -1 leaves
            // the values without a timestamp.
            if (timestamp > NO_TIMESTAMP) {
                ShallowEntryUtils.addTimestamp(values, timestamp);
            }
            uri = cr.insert(this.uri, values);
            if (uri != null) {
                // The last path segment is parsed as the new row id; a non-numeric segment throws
                // and is caught below as a failure.
                long id = Long.parseLong(uri.getLastPathSegment());
                success = id > 0L;
            }
        } catch (Exception e) {
            Log.crashlytics(TAG, "Failed to add a record to " + this.uri, e);
        }
        if (success) {
            // The inserted row's URI is only put in the Bundle on success, so callers must treat a
            // missing EXTRA_URI as failure.
            result.putParcelable(EXTRA_URI, uri);
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (uri, userId, timestamp, entry) must match the reads in the Parcel
        // constructor.
        dest.writeParcelable(this.uri, flags);
        dest.writeLong(this.userId);
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.entry, flags);
    }

    public AddShallowEntryCommand(@NonNull Uri uri, long userId, @NonNull PregnancyFeed.Entry entry) {
        this.uri = uri;
        this.userId = userId;
        this.entry = entry;
    }

    public AddShallowEntryCommand(@NonNull Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.userId = in.readLong();
        this.timestamp = in.readLong();
        this.entry = in.readParcelable(PregnancyFeed.Entry.class.getClassLoader());
    }

    @NonNull
    public static AddShallowEntryCommand from(@NonNull Uri uri, long userId, @NonNull PregnancyFeed.Entry entry) {
        return new AddShallowEntryCommand(uri, userId, entry);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns this for chaining, e.g. from(uri, userId, entry).setTimestamp(time).
     */
    public AddShallowEntryCommand setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
