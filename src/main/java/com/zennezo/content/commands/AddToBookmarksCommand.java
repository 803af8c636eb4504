/*
 * Inserts a content item into the table at a caller-supplied URI and reports the new row's URI in
 * the result Bundle. Column values come from CommandHelpers.toContentValues, and createdAt can
 * override the timestamp it sets. The command travels through a Parcel as uri, user id, createdAt,
 * item, and the Parcel constructor reads them back in that same order.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;
import app.log.CrashLog;
import app.ads2.ContentEntry;
import app.bridge.status.ResultStatus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.utils.ParcelWebUriUtils;

import javax.net.ssl.HttpsURLConnection;

public final class AddToBookmarksCommand extends JobSchedulingCommand {
    public static final String EXTRA_URI = AddToBookmarksCommand.class.getName() + ".URI";

    public final Uri uri;
    public final long userId;
    @NonNull
    public final ContentEntry item;
    /**
     * -1 means unset, so buildResult keeps the current time that toContentValues writes; any value
     * from 0 up replaces it. This field is not part of equals or hashCode.
     */
    public long createdAt = -1L;

    public AddToBookmarksCommand(Uri uri, long userId, @NonNull ContentEntry item) {
        this.uri = uri;
        this.userId = userId;
        this.item = item;
    }

    public AddToBookmarksCommand(Parcel in) {
        // Reads must mirror writeToParcel exactly, because Parcel fields are positional and have
        // no names.
        this.uri = ParcelWebUriUtils.readNullableParcelable(in, Uri.class.getClassLoader(), Uri.class);
        this.userId = in.readLong();
        this.createdAt = in.readLong();
        this.item = ParcelWebUriUtils.readNullableParcelable(in, ContentEntry.class.getClassLoader(), ContentEntry.class);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other != null && getClass() == other.getClass()) {
            AddToBookmarksCommand that = (AddToBookmarksCommand) other;
            if (userId != that.userId) {
                return false;
            }
            if (!item.equals(that.item)) {
                return false;
            }
            return uri.equals(that.uri);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does; for userId 2^32 the
        // upper 1 is XORed into the low bits, giving 1.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + item.hashCode();
        result = 31 * result + uri.hashCode();
        return result;
    }

    @Override
    public final Bundle buildResult() {
        final Uri uri = this.uri;
        final Bundle result = new Bundle();
        final ContentResolver contentResolver = context.getContentResolver();

        boolean success = false;
        Uri dstUri = null;
        try {
            final ContentValues contentValues = CommandHelpers.toContentValues(userId, item);
            if (createdAt > -1) {
                contentValues.put("created_at", createdAt);
            }
            dstUri = contentResolver.insert(uri, contentValues);
            // Success needs a row URI whose last segment parses to a positive id. A null URI or a
            // parse failure leaves success false and yields the HTTP 500 error status.
            success = dstUri != null && Long.parseLong(dstUri.getLastPathSegment()) > 0;
        } catch (Exception exc) {
            CrashLog.logErrorWithCause("AddToBookmarksCommand", "Failed to add a record to " + uri, exc);
        }
        if (success) {
            result.putParcelable(EXTRA_URI, dstUri);
            ResultStatus.SUCCESS.writeToBundle(HttpsURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpsURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(out, uri, flags);
        out.writeLong(userId);
        out.writeLong(createdAt);
        ParcelWebUriUtils.writeNullableParcelable(out, item, flags);
    }


    public static final Parcelable.Creator <AddToBookmarksCommand> CREATOR =
            new androidx.fragment.app.b_2(9);
}
