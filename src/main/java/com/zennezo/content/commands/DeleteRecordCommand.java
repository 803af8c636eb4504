/*
 * A parcelable command that deletes one row by appending its ID to a content URI and passing that
 * URI to the resolver. It reports success, together with a true flag under resultKey, only when at
 * least one row was removed. A zero count and any exception both produce an error bundle.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;

/**
 * Deletes a record by its row ID.
 *
 */
public final class DeleteRecordCommand extends JobSchedulingCommand {

    private static final String CLASSNAME = DeleteRecordCommand.class.getName();

    /**
     * The bundle key is written only on success, so its absence means the delete didn't happen.
     */
    public static final String resultKey = CLASSNAME + ".BOOLEAN_RESULT";

    public final Uri uri;
    public final long recordId;

    /**
     * Constructor.
     * @param uri the content URI recognized by a content provider.
     * @param recordId the row ID.
     */
    public DeleteRecordCommand(Uri uri, long recordId) {
        this.uri = uri;
        this.recordId = recordId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (DeleteRecordCommand.class != o.getClass())) {
            return false;
        }
        DeleteRecordCommand that = (DeleteRecordCommand) o;
        // The long field is compared first; uri must be non-null, because equals and hashCode both
        // call methods on it.
        if (recordId != that.recordId) return false;
        return uri.equals(that.uri);
    }

    @Override
    public final int hashCode() {
        // Folds the long into an int by XOR-ing its two halves and combines it with the URI hash
        // using the usual 31 multiplier; ID 5 gives 31 * 5 + the URI hash.
        return 31 * ((int) (recordId ^ (recordId >>> 32))) + uri.hashCode();
    }

    @Override
    public final Bundle buildResult() {
        final Uri uri = this.uri;
        Bundle result = new Bundle();

        final ContentResolver cr = context.getContentResolver();
        boolean isDeleted = false;
        try {
            // A base URI ending in /items with ID 42 becomes .../items/42; the selection is null,
            // so the provider picks the row by path alone.
            isDeleted = cr.delete(Uri.withAppendedPath(uri, String.valueOf(this.recordId)), null, null) > 0;
        } catch (Exception e) {
            // On an exception, isDeleted stays false and execution reaches the error branch below.
            logFailure("Failed to remove a record", e);
        }
        if (isDeleted) {
            result.putBoolean(resultKey, true);
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
            return result;
        }
        ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The URI is written first and then the ID; the CREATOR must read them back in that order.
        ParcelWebUriUtils.writeParcelable(dest, this.uri, flags);
        dest.writeLong(this.recordId);
    }

    public static final Parcelable.Creator<DeleteRecordCommand> CREATOR = new androidx.fragment.app.b_2(22);
}
