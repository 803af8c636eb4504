/*
 * Pushes a locally changed user row to the server through the base PUT flow. onBuildJSON queries
 * the user provider for the row that matches the path type and has sync status 1. It builds the
 * body from that row with lead source and remembers the row id in cachedRowId. When the request
 * succeeds, onEntry sets that row's sync status to 0 and reports ERROR 500 if no row was updated.
 * onBuildJSON must run before onEntry, since -1 in cachedRowId skips the local update.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;

import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.ContentProviderUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;
import com.zennezo.utils.restorerecords.UserCursorHelper;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserV2Command extends UpdateUserV2BaseCommand {

    /**
     * Not written to the parcel, so a recreated command starts at -1 until onBuildJSON runs again.
     */
    public long cachedRowId = -1;

    public UpdateUserV2Command(@NonNull final Account account, final int userPathType, @NonNull final String userUid) {
        super(account, userPathType, userUid, "");
    }

    public UpdateUserV2Command(Parcel in) {
        super(in);
    }

    @Override
    public @NonNull String onBuildJSON() throws JSONException, CommandExecutionException {
        ContentResolver resolver = getContext().getContentResolver();
        // For path type 2 the selection is "sUserUid=? AND mSyncStatusId=?" with the arguments uid
        // and "1", so only rows still marked 1 are sent.
        final Cursor cursor = ContentResolverCompat.query(resolver,
                WTEContract.User.CONTENT_URI, ContentProviderUtils.addBaseColumnId(UserCursorHelper.PROJECTION),
                getUserSelection() + " AND mSyncStatusId=?",
                new String[] {getUserSelectionArg(), String.valueOf(1)}, null, null);
        if (cursor == null)
            throw new RequestInterruptedException("Failed to read db user data");
        try {
            boolean seen = cursor.moveToFirst();
            if (!seen) {
                // A user with no row at sync status 1 has nothing to send, so the exception ends
                // body building and r.put in onBuildRequest is never reached.
                throw new RequestInterruptedException("No need to perform request");
            } else {
                UserCursorHelper helper = new UserCursorHelper(cursor);
                User user = helper.readUser(cursor);
                // Column 0 is read as the row id that onEntry later uses to mark the row synced.
                cachedRowId = cursor.getLong(0);
                UserV2RequestBodyBuilder rb = new UserV2RequestBodyBuilder();
                rb.setUser(user);
                JSONObject result = rb.build();
                addLeadSource(result);
                return result.toString();
            }
        } finally {
            // Closed in finally, so the cursor is released on both exception paths as well.
            cursor.close();
        }
    }

    /**
     * Type 1 matches the email with COLLATE NOCASE, so stored and given emails that differ only in
     * letter case still select the same row.
     */
    public final @NonNull String getUserSelection() {
        int userPathType = getUserPathType();
        switch (userPathType) {
            case 0:
                return "sUserId=?";
            case 1:
                return "Email=? COLLATE NOCASE";
            case 2:
                return "sUserUid=?";
            default:
                throw new IllegalArgumentException("No user selection statement for path type: " + userPathType);
        }
    }

    /**
     * Every supported type uses the user path itself as the argument, and the accepted types are
     * the same as in getUserSelection, so the two never disagree.
     */
    public final String getUserSelectionArg() {
        int userPathType = getUserPathType();
        switch (userPathType) {
            case 0:
            case 1:
            case 2:
                return getUserPath();
            default:
                throw new IllegalArgumentException("No user statement argument for path type: " + userPathType);
        }
    }

    @Override
    public void onEntry(@Nullable Boolean entry, int statusCode, Bundle response) {
        super.onEntry(entry, statusCode, response);
        // The local update happens only after a successful response and only once a row id was
        // captured.
        if (Boolean.TRUE.equals(entry) && cachedRowId > -1) {
            // Mark as synced locally.
            Uri userUpdateUri = Uri.withAppendedPath(WTEContract.User.CONTENT_URI, String.valueOf(cachedRowId));
            // The row uri is scoped to the account and flagged as a sync adapter call before the
            // update.
            userUpdateUri = ContractUtils.addCallerIsSyncAdapterParameter(WTEContract.signByAccount(userUpdateUri, getAccount()));
            ContentValues values = new ContentValues(1);
            values.put("mSyncStatusId", Integer.valueOf(0));
            int updated = getContext().getContentResolver().update(userUpdateUri,
                    values, null, null);
            if (updated == 0) {
                // Failed to mark the local row as synced
                Status.ERROR.setStatus(response, HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
        }
    }


    public static final Parcelable.Creator<UpdateUserV2Command> CREATOR = new Parcelable.Creator<UpdateUserV2Command>() {
        @Override
        public UpdateUserV2Command createFromParcel(Parcel source) {
            return new UpdateUserV2Command(source);
        }

        @Override
        public UpdateUserV2Command[] newArray(int size) {
            return new UpdateUserV2Command[size];
        }
    };

    @NonNull
    public static UpdateUserV2Command getInstance(@NonNull final Account account, @NonNull final String userUid) {
        return new UpdateUserV2Command(account, 2, userUid);
    }
}
