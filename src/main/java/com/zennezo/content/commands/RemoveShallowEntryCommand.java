/*
 * Deletes one content-provider row, addressed by a base URI plus a local id, and reports in a
 * status bundle whether any row was removed. Both equals and hashCode compare the URI and the id,
 * and the Parcelable form carries the same two fields, so a command rebuilt after crossing a
 * process boundary compares equal to the one that was sent.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

public class RemoveShallowEntryCommand extends ServiceCommand {
    /**
     * Put into the result only on success, with the value true; on failure the key is absent
     * rather than false.
     */
    public static final String EXTRA_BOOLEAN_RESULT = RemoveShallowEntryCommand.class.getName() + ".BOOLEAN_RESULT";

    public static final Parcelable.Creator<RemoveShallowEntryCommand> CREATOR = new Parcelable.Creator<RemoveShallowEntryCommand>() {
        public RemoveShallowEntryCommand createFromParcel(Parcel source) {
            Uri uri = source.readParcelable(Uri.class.getClassLoader());
            long itemLocalId = source.readLong();
            return new RemoveShallowEntryCommand(uri, itemLocalId);
        }

        public RemoveShallowEntryCommand[] newArray(int size) {
            return new RemoveShallowEntryCommand[size];
        }
    };

    public static RemoveShallowEntryCommand from(@NonNull Uri uri, long itemLocalId) {
        return new RemoveShallowEntryCommand(uri, itemLocalId);
    }

    public final Uri uri;
    public final long localId;

    public RemoveShallowEntryCommand(Uri uri, long itemLocalId) {
        this.uri = uri;
        this.localId = itemLocalId;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        ContentResolver contentResolver = getContext().getContentResolver();
        boolean succeed;
        try {
            // The id is appended as a path segment: a base URI ending in /items with id 42 gives
            // /items/42. Success needs delete to report at least one row, so an id with no
            // matching row yields status 500 without any exception.
            Uri uriWithId = Uri.withAppendedPath(uri, String.valueOf(localId));
            succeed = contentResolver.delete(uriWithId, null, null) > 0;
        } catch (Exception ex) {
            succeed = false;
            logException("Failed to remove a record", ex);
        }
        if (succeed) {
            result.putBoolean(EXTRA_BOOLEAN_RESULT, true);
            Status.SUCCESS.setStatus(result, 200);
        } else {
            Status.ERROR.setStatus(result, 500);
        }
        return result;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoveShallowEntryCommand that = (RemoveShallowEntryCommand) o;

        if (localId != that.localId) return false;
        return uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, then mixes in the
        // URI hash with the factor 31.
        int result = (int) (localId ^ (localId >>> 32));
        result = 31 * result + uri.hashCode();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The URI is written before the id, and CREATOR must read them back in that same order.
        dest.writeParcelable(uri, flags);
        dest.writeLong(localId);
    }
}
