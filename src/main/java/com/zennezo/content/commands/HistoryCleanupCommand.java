/*
 * Deletes every History row whose item_type is "VIDEO_IGN" or "VIDEO_BRIGHTCOVE" and reports
 * SUCCESS with 200. On any exception it logs the error and reports ERROR with 500 plus the
 * exception message.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.d_2;

import java.net.HttpURLConnection;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import app.sync2.History;

/**
 * Command that removes IGN and Brightcove video entries from local {@link History} storage.
 */
@SuppressWarnings("unused")
public final class HistoryCleanupCommand
        extends JobSchedulingCommand {

    public static final Parcelable.Creator<HistoryCleanupCommand> CREATOR =
            new d_2(17);

    public HistoryCleanupCommand() {}

    @Override
    public final Bundle buildResult() {
        Bundle result = new Bundle();
        try {
            final ContentResolver resolver = context.getContentResolver();
            Uri uri = History.CONTENT_URI;
            // Each placeholder is bound, in order, to one entry of selectionArgs.
            String where = "item_type IN (?,?)";
            String[] selectionArgs = {
                    "VIDEO_IGN",
                    "VIDEO_BRIGHTCOVE"
            };
            // The number of deleted rows is not reported, so zero matches still counts as success.
            resolver.delete(uri, where, selectionArgs);

            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } catch (Exception e) {
            CrashLog.logErrorWithCause("HistoryCleanupCommand",
                    "Cannot update locally stored Brightcove videos",
                    e);
            // Indicate an error.
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            final String errorMessage = e.getMessage();
            // The message may be null when the exception has none.
            result.putString(ResultStatus.MESSAGE_KEY, errorMessage);
        }
        return result;
    }

    /**
     * The command has no fields, so nothing is written to the parcel.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int i) {}
}
