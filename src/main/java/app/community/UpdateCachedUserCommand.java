/*
 * Pushes a locally changed user row to the server and then marks that row as synced. getBody runs
 * while the request is built. It queries the users table for the row that matches the key and has
 * sync status 1, remembers its row id, and serialises the row through BannerProperties into the
 * JSON body; when no row matches, the request is interrupted. After the response, handleResult
 * lets the superclass write its status. On success it also sets the row's mSyncStatusId to 0 and
 * writes ERROR with 500 when no row changed.
 */
package app.community;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.ads2.Pregnancy;
import app.bridge.status.ResultStatus;
import androidx.core.content.ContentResolverCompat;
import app.sync2.AccountUriUtils;
import app.sync2.Users;
import app.util2.AppUtils;
import app.error.MappingUtils;

import com.zennezo.net.commands.RequestInterruptedException;
import com.zennezo.utils.restorerecords.UserCursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCachedUserCommand extends UpdateUserCommand {

    public static final Parcelable.Creator<UpdateCachedUserCommand> CREATOR = new CommandParcelCreator2(14);

    /**
     * Set by getBody from the _id column and read by handleResult; this class does not write it to
     * the parcel.
     */
    public long rowId;

    public UpdateCachedUserCommand(Account account, @NonNull String userKey, @NonNull String body) {
        super(account, userKey, body);
    }

    public UpdateCachedUserCommand(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public final void onSuccess(int resultCode, Bundle out, @NonNull Object data) {
        handleResult((Boolean) data, resultCode, out);
    }

    @Override
    public final String getBody() throws JSONException {
        ContentResolver cr = context.getContentResolver();
        Uri contentUri = Users.CONTENT_URI;
        String[] userColumns = UserCursorHelper.PROJECTION;
        // Row id first, followed by the user columns
        String[] projection = new String[20];
        projection[0] = "_id";
        System.arraycopy(userColumns, 0, projection, 1, 19);
        int kind = this.kind;
        String userSelection;
        // kind picks the lookup: 0 matches sUserId, 1 matches Email ignoring case, 2 matches
        // sUserUid; any other value throws IllegalArgumentException.
        if (kind == 0) {
            userSelection = "sUserId=?";
        }
        else if (kind == 1) {
            userSelection = "Email=? COLLATE NOCASE";
        }
        else if (kind == 2) {
            userSelection = "sUserUid=?";
        }
        else {
            throw new IllegalArgumentException(
                    MappingUtils.concatIntAndString(kind, "No user selection statement for path type: "));
        }
        String selection = userSelection.concat(" AND mSyncStatusId=?");
        if (kind != 0 && kind != 1 && kind != 2) {
            throw new IllegalArgumentException(
                    MappingUtils.concatIntAndString(kind, "No user statement argument for path type: "));
        }
        String[] selectionArgs = new String[2];
        selectionArgs[0] = key;
        // Only rows with sync status 1 are picked up; for example, key abc with kind 0 queries
        // sUserId=abc AND mSyncStatusId=1.
        selectionArgs[1] = String.valueOf(1);
        Cursor cursor = ContentResolverCompat.query(cr, contentUri, projection, selection, selectionArgs, null, null);
        if (cursor == null) {
            throw new RequestInterruptedException("Failed to read db user data");
        }
        try {
            // No pending row means there is nothing to send, so the request is stopped with
            // RequestInterruptedException.
            if (!cursor.moveToFirst()) {
                throw new RequestInterruptedException("No need to perform request");
            }
            UserCursorHelper helper = new UserCursorHelper(cursor);
            Pregnancy pregnancy = helper.map(cursor);
            // Column 0 is _id because of the projection built above.
            this.rowId = cursor.getLong(0);
            BannerProperties properties = new BannerProperties(0);
            properties.setPregnancy(pregnancy);
            JSONObject object = properties.toJson();
            addLeadSource(object);
            return object.toString();
        }
        finally {
            // The cursor is closed on every path, including the throw for an empty result.
            cursor.close();
        }
    }

    @Override
    public final void handleResult(Boolean code, int resultCode, Bundle out) {
        super.handleResult(code, resultCode, out);
        // Only a TRUE result clears the flag; after a failure the row keeps status 1, so a later
        // getBody finds it again.
        if (Boolean.TRUE.equals(code) && rowId > -1) {
            Uri uri = AppUtils.appendCissParam(AccountUriUtils.appendAccountParams(account,
                    Uri.withAppendedPath(Users.CONTENT_URI, String.valueOf(rowId))));
            ContentValues cv = new ContentValues(1);
            cv.put("mSyncStatusId", Integer.valueOf(0));
            int updated = context.getContentResolver().update(uri, cv, null, null);
            // Zero updated rows means the flag was not cleared, and ERROR with 500 is written
            // after the superclass status.
            if (updated == 0) {
                ResultStatus.ERROR.writeToBundle(500, out);
            }
        }
    }
}
