/*
 * Wraps one content-provider insert as a parcelable service command. run inserts the stored values
 * at the stored URI through the context's ContentResolver and reports the outcome in a Bundle. The
 * new row's Uri is stored under the insertedCount key, and getInsertedUri reads it back from that
 * result. equals and hashCode use both fields, and writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

import java.net.HttpURLConnection;

public class InsertCommand extends ServiceCommand {

    /**
     * Key under which run stores the inserted row's Uri; the class-name prefix keeps it distinct
     * from plain keys in the same bundle.
     */
    public static final String insertedCount = InsertCommand.class.getName() + ".INSERTED_COUNT";

    public final Uri uri;
    public final ContentValues values;

    public InsertCommand(Uri uri, ContentValues values) {
        this.uri = uri;
        this.values = values;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InsertCommand that = (InsertCommand) o;
        return ObjectsCompat.equals(this.uri, that.uri) &&
                ObjectsCompat.equals(this.values, that.values);
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle bundle = new Bundle();
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            // ContentResolver.insert may return null; that value is stored as is and the status is
            // still SUCCESS with 200.
            Uri insertedUri = contentResolver.insert(uri, values);
            bundle.putParcelable(insertedCount, insertedUri);
            Status.SUCCESS.setStatus(bundle, HttpURLConnection.HTTP_OK);
        } catch (NullPointerException e) {
            Status.ERROR.setStatus(bundle, HttpURLConnection.HTTP_BAD_REQUEST);
        }
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes uri then values; the Parcel constructor reads them back in this same order.
        dest.writeParcelable(this.uri, flags);
        dest.writeParcelable(this.values, flags);
    }

    public InsertCommand(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.values = in.readParcelable(ContentValues.class.getClassLoader());
    }

    public Uri getUri() {
        return this.uri;
    }

    public ContentValues getValues() {
        return this.values;
    }

    public static Uri getInsertedUri(Bundle result) {
        return result.getParcelable(insertedCount);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(uri, values);
    }

    public static final Parcelable.Creator<InsertCommand> CREATOR = new Parcelable.Creator<InsertCommand>() {
        @Override
        public InsertCommand createFromParcel(Parcel source) {
            return new InsertCommand(source);
        }

        @Override
        public InsertCommand[] newArray(int size) {
            return new InsertCommand[size];
        }
    };
}
