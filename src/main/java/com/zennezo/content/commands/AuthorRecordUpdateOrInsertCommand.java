/*
 * Queued command that records an author in the ignored-users provider table, keyed by the
 * account's local user row and the author's role string, then asks for a community sync.
 * buildResult first queries for an existing row. With none it inserts one; otherwise it rewrites
 * only the state, and only when the stored action bits differ. The outcome is written to the
 * returned Bundle as SUCCESS with 200 or ERROR with 500. Instances travel as Parcels and compare
 * by account, author and action.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;
import app.error.MappingUtils;
import app.feed.model.Author;
import app.log.CrashLog;
import app.sync.SyncSettings;
import app.sync2.CommunitySyncAdapter;
import app.sync2.IgnoredUsersContract;
import app.util.AbstractEncoder;

import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.restorerecords.AuthorCursorHelper;

import java.net.HttpURLConnection;

/**
 * Insert or Update author record
 */
public final class AuthorRecordUpdateOrInsertCommand extends JobSchedulingCommand {
    @NonNull public final Account account;
    // Action flag: 16 or 32
    public final int action;
    @NonNull public final Author author;

    /**
     * Rebuilds commands through the private Parcel constructor, which reads fields in the same
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<AuthorRecordUpdateOrInsertCommand> CREATOR =
            new Parcelable.Creator<AuthorRecordUpdateOrInsertCommand>() {
        @Override
        public AuthorRecordUpdateOrInsertCommand createFromParcel(Parcel parcel) {
            return new AuthorRecordUpdateOrInsertCommand(parcel);
        }

        @Override
        public AuthorRecordUpdateOrInsertCommand[] newArray(int size) {
            return new AuthorRecordUpdateOrInsertCommand[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AuthorRecordUpdateOrInsertCommand that = (AuthorRecordUpdateOrInsertCommand) obj;
        // Uses the same three fields as hashCode, so equal commands hash alike.
        return action == that.action && account.equals(that.account) && author.equals(that.author);
    }

    @Override
    public int hashCode() {
        int result = account.hashCode();
        result = 31 * result + author.hashCode();
        result = 31 * result + action;
        return result;
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();

        final Uri uri = IgnoredUsersContract.contentUri;
        final ContentResolver cr = context.getContentResolver();

        // Selection arguments in placeholder order: the user row id, then the author's role, which
        // is stored as the guid.
        final String[] args = new String[2];
        final Author author = this.author;

        try {
            // Any exception thrown inside this try, from the profile lookup to the sync request,
            // is logged below and turns the result into ERROR with 500.
            final AccountProfile localUser = AccountUtil.createProfile(context, account);
            final long userId = localUser.getRowId();
            args[0] = String.valueOf(userId);
            args[1] = author.role;
            Uri itemUri = null;
            // oldState stays 0 and itemUri stays null when no row matches, which selects the
            // insert branch.
            int oldState = 0;
            try (Cursor cursor = AbstractEncoder.contentResolverQuery(
                    cr,
                    uri,
                    new String[] {"_id", "state"},
                    "user_id=? AND author_guid=?",
                    args,
                    null,
                    null)) {
                // Only the first matching row is used; a null cursor counts as no match.
                if (cursor != null && cursor.moveToFirst()) {
                    final long id = cursor.getLong(0);
                    itemUri = Uri.withAppendedPath(uri, String.valueOf(id));
                    oldState = cursor.getInt(1);
                }
            }
            boolean success = true;
            if (itemUri == null) {
                ContentValues cv = new ContentValues();
                cv.put("author_guid", author.role);
                cv.put("author_name", author.name);
                cv.put("author_avatar_url", author.avatarUrl);
                // The key is computed before user_id and state are put, so it covers only guid,
                // name and avatar URL.
                cv.put("import_hashcode", AuthorCursorHelper.computeKey(cv));
                cv.put("user_id", userId);
                // Bit 1 is set alongside the action, so action 16 stores 17 and action 32 stores
                // 33.
                cv.put("state", action | 1);
                final Uri insertUri = cr.insert(uri, cv);
                // Success needs a returned Uri whose last segment parses to a positive id; a
                // non-numeric segment throws and ends in the ERROR path.
                success = insertUri != null && Long.parseLong(insertUri.getLastPathSegment()) > 0L;
            } else if ((oldState & 0x30) != action) {
                // Bits 0x30 of the state hold the action flag
                ContentValues cv = new ContentValues(1);
                // Example: a stored 33 masks to 32, which differs from action 16, so the state
                // becomes 17. A stored 17 with action 16 matches, so no write happens and success
                // stays true.
                cv.put("state", action | 1);
                // Counts as success when at least one row was updated.
                success = cr.update(itemUri, cv,null, null) > 0;
            }
            // The community sync of type 32 (ignored users) is requested, as a group's (4) and a
            // topic's (8) state commands do.
            Bundle extras = new Bundle();
            extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 32);
            // Requested whether or not the write succeeded, but skipped when an earlier step
            // threw.
            SyncSettings.requestSync("com.zennezo.provider.community", account, extras);
            if (success) {
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
                return result;
            }
        } catch (Exception exc) {
            CrashLog.logErrorWithCause("com.zennezo.content.commands.v", "Failed to add a record to " + uri, exc);
        }
        ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        return result;
    }

    public AuthorRecordUpdateOrInsertCommand(
            @NonNull Account account,
            int action,
            @NonNull Author author) {
        this.account = account;
        // Values other than 16 and 32 throw IllegalArgumentException; the Parcel constructor below
        // does not repeat this check.
        if (action != 16 && action != 32) {
            throw new IllegalArgumentException(MappingUtils.concatIntAndString(action, "Action flag is not supported: "));
        }
        this.action = action;
        this.author = author;
    }

    /**
     * Reads account, action and author in the order writeToParcel writes them.
     */
    private AuthorRecordUpdateOrInsertCommand(Parcel source) {
        this.account = ParcelWebUriUtils.readNullableParcelable(
                source,
                Account.class.getClassLoader(),
                Account.class);
        this.action = source.readInt();
        this.author = ParcelWebUriUtils.readNullableParcelable(
                source,
                Author.class.getClassLoader(),
                Author.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags);
        dest.writeInt(action);
        ParcelWebUriUtils.writeNullableParcelable(dest, author, flags);
    }
}
