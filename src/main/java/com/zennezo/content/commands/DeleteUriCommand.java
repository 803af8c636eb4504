/*
 * Deletes rows at a content URI, optionally filtered by a selection, and returns the number of
 * deleted rows under deletedCountKey together with a SUCCESS status. A NullPointerException from
 * the delete is reported as ERROR with 400. The URI, selection and arguments cross a Parcel in a
 * fixed order.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.d_2;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Objects;

import app.bridge.status.ResultStatus;

public final class DeleteUriCommand
        extends JobSchedulingCommand {

    /**
     * The key is prefixed with the class name, so it does not clash with keys written by other
     * classes into the same bundle.
     */
    public static final String deletedCountKey =
            DeleteUriCommand.class.getName() + ".DELETED_COUNT";

    public static final Parcelable.Creator<DeleteUriCommand> CREATOR = new d_2(14);

    public final Uri uri;
    public final String selection;
    public final String[] selectionArgs;

    /**
     * With a null selection and null arguments, the delete is limited only by the URI.
     */
    public DeleteUriCommand(Uri uri) {
        this.uri = uri;
        this.selection = null;
        this.selectionArgs = null;
    }

    public DeleteUriCommand(Parcel in) {
        this.uri = ParcelWebUriUtils.readNullableParcelable(in, Uri.class.getClassLoader(),
                Uri.class);
        this.selection = in.readString();
        this.selectionArgs = in.createStringArray();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeleteUriCommand that = (DeleteUriCommand) o;
        return Objects.equals(this.uri, that.uri) &&
                Objects.equals(this.selection, that.selection) &&
                Arrays.equals(this.selectionArgs, that.selectionArgs);
    }

    @Override
    public final int hashCode() {
        // Objects.hash covers the URI and selection, and Arrays.hashCode covers the array
        // contents, which matches the Arrays.equals check in equals.
        return 31 * Objects.hash(this.uri, this.selection) +
                Arrays.hashCode(this.selectionArgs);
    }

    @Override
    public final Bundle buildResult() {
        Bundle result = new Bundle();
        try {
            final int deletedCount = context.getContentResolver()
                    .delete(uri, selection, selectionArgs);
            result.putInt(deletedCountKey, deletedCount);
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } catch (NullPointerException e) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_BAD_REQUEST, result);
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order must stay the same as in the Parcel constructor.
        ParcelWebUriUtils.writeNullableParcelable(dest, this.uri, flags);
        dest.writeString(this.selection);
        dest.writeStringArray(this.selectionArgs);
    }
}
