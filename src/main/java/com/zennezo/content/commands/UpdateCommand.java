/*
 * Carries a content provider update (URI, values, selection and arguments) so it can be scheduled
 * or parcelled and run later through the content resolver. buildResult stores the number of
 * updated rows under EXTRA_UPDATED_COUNT with an HTTP 200 success status, and getUpdateCount reads
 * that number back from a result Bundle. The four fields are parcelled in the order uri, values,
 * selection, selectionArgs, matching the Parcel constructor.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;
import app.bridge.status.ResultStatus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Arrays;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

public final class UpdateCommand extends JobSchedulingCommand {
    public static final String EXTRA_UPDATED_COUNT =
        UpdateCommand.class.getName() + ".UPDATED_COUNT";

    public final Uri uri;
    public final ContentValues values;
    @Nullable
    public final String selection;
    @Nullable
    public final String[] selectionArgs;

    /**
     * The row count of a result bundle; 0 when the update did not run.
     */
    public static int getUpdateCount(Bundle result) {
        return result.getInt(EXTRA_UPDATED_COUNT);
    }

    public UpdateCommand(Uri uri,
                         ContentValues values,
                         @Nullable String selection,
                         @Nullable String[] selectionArgs) {
        this.uri = uri;
        this.values = values;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public UpdateCommand(Parcel in) {
        this.uri = ParcelWebUriUtils.readNullableParcelable(in, Uri.class.getClassLoader(), Uri.class);
        this.values = ParcelWebUriUtils.readNullableParcelable(in, ContentValues.class.getClassLoader(), ContentValues.class);
        this.selection = in.readString();
        // createStringArray restores an array that writeStringArray wrote as null as null again,
        // so a missing selectionArgs survives the round trip.
        this.selectionArgs = in.createStringArray();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other != null && getClass() == other.getClass()) {
            UpdateCommand that = (UpdateCommand) other;
            return Objects.equals(uri, that.uri) &&
                    Objects.equals(values, that.values) &&
                    Objects.equals(selection, that.selection) &&
                    Objects.deepEquals(selectionArgs, that.selectionArgs);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(uri, values, selection, Arrays.hashCode(selectionArgs));
    }

    @Override
    public final Bundle buildResult() {
        final Bundle result = new Bundle();
        try {
            final ContentResolver resolver = context.getContentResolver();
            // A count of 0 still gets SUCCESS; it means no row matched the selection.
            final int updatedCount = resolver.update(uri, values, selection, selectionArgs);
            result.putInt(EXTRA_UPDATED_COUNT, updatedCount);
            ResultStatus.SUCCESS.writeToBundle(HttpsURLConnection.HTTP_OK, result);
        } catch (NullPointerException npe) {
            ResultStatus.ERROR.writeToBundle(HttpsURLConnection.HTTP_BAD_REQUEST, result);
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(out, uri, flags);
        ParcelWebUriUtils.writeNullableParcelable(out, values, flags);
        out.writeString(selection);
        out.writeStringArray(selectionArgs);
    }


    public static final Parcelable.Creator <UpdateCommand> CREATOR =
        new androidx.fragment.app.b_2(28);
}
