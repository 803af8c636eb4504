/*
 * Queued command that inserts one ContentValues set at a content Uri through the context's
 * ContentResolver and reports the result in a Bundle. The Uri the provider returns is stored under
 * INSERTED_COUNT_KEY along with SUCCESS and 200. A NullPointerException during the insert yields
 * ERROR with 400 instead.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.bridge.status.ResultStatus;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.Objects;

public final class ContentInsertCommand extends JobSchedulingCommand {
    /**
     * Holds the Uri returned by insert, which may be null, not a number.
     */
    public static final String INSERTED_COUNT_KEY = ContentInsertCommand.class.getName() + ".INSERTED_COUNT";

    @NonNull public final Uri uri;

    @NonNull public final ContentValues values;

    public ContentInsertCommand(@NonNull Uri contentUri, @NonNull ContentValues contentValues) {
        this.uri = contentUri;
        this.values = contentValues;
    }

    /**
     * Reads uri then values, the order writeToParcel writes them; CREATOR calls this.
     */
    public ContentInsertCommand(@NonNull Parcel source) {
        this.uri = ParcelWebUriUtils.readNullableParcelable(
                source,
                Uri.class.getClassLoader(),
                Uri.class);
        this.values = ParcelWebUriUtils.readNullableParcelable(
                source,
                ContentValues.class.getClassLoader(),
                ContentValues.class);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ContentInsertCommand that = (ContentInsertCommand) obj;
        // Objects.equals and Objects.hash accept null fields without throwing.
        return Objects.equals(that.uri, uri)
                && Objects.equals(that.values, values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, values);
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();
        try {
            // Exceptions other than NullPointerException are not caught here and reach the caller.
            final Uri insertedUri = context.getContentResolver().insert(uri, values);
            result.putParcelable(INSERTED_COUNT_KEY, insertedUri);
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } catch (NullPointerException e) {
            // Any NullPointerException raised by the insert is reported as a bad request.
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_BAD_REQUEST, result);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, uri, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, values, flags);
    }

    public static final Parcelable.Creator<ContentInsertCommand> CREATOR =
            new Parcelable.Creator<ContentInsertCommand>() {
        @Override
        public ContentInsertCommand createFromParcel(Parcel parcel) {
            return new ContentInsertCommand(parcel);
        }

        @Override
        public ContentInsertCommand[] newArray(int size) {
            return new ContentInsertCommand[size];
        }
    };
}
