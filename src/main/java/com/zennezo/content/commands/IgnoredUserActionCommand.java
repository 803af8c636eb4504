/*
 * Marks a community author as ignored or removed for one account's local user by writing a state
 * flag into the ignored users table. run() resolves the local user id, looks up an existing row
 * for that user and author guid, and then either changes its state or inserts a new row built from
 * the author. Success is reported only when a matching row already holds the requested action or a
 * write takes effect. Removing writes a flag and does not delete the row.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.content.ContentResolverCompat;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.Author;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.AuthorCursorHelper;

public class IgnoredUserActionCommand extends ServiceCommand {

    @NonNull
    public final Account account;

    /**
     * Either 16 (ignore) or 32 (remove); the constructor rejects any other value.
     */
    public final int actionFlag;

    @NonNull
    public final Author author;

    public IgnoredUserActionCommand(
        @NonNull Account account,
        int actionFlag,
        @NonNull Author author) {
        this.account = account;
        // Unparcelling goes through this constructor too, so a parcel holding any other flag also
        // throws IllegalArgumentException.
        switch (actionFlag) {
            // ignore
            case 16:
            // remove
            case 32:
                this.actionFlag = actionFlag;
                break;
            default:
                throw new IllegalArgumentException("Action flag is not supported: " + actionFlag);
        }
        this.author = author;
    }

    @Override
    @NonNull
    public Bundle run() {
        final Bundle result = new Bundle();
        final Context context = getContext();
        final Uri ignoredUsersContentUri = WTECommunityContract.IgnoredUsers.CONTENT_URI;
        final ContentResolver contentResolver = context.getContentResolver();
        boolean success;
        try {
            final long localUserId = AccountManagerHelper
                .getAccountInfo(context, account)
                .getLocalId();
            final String[] selectionArgs = new String[]{
                String.valueOf(localUserId), author.getGuid()
            };
            Uri foundUri;
            int state;

            try (
                Cursor cursor = ContentResolverCompat.query(
                    contentResolver,
                    ignoredUsersContentUri,
                    new String[]{
                        "_id",
                        "state"
                    },
                    "user_id=? AND author_guid=?",
                    selectionArgs,
                    null, null
                )
            ) {
                // Only the first matching row is used if several exist for the same user and
                // author.
                if (cursor != null && cursor.moveToFirst()) {
                    foundUri = Uri.withAppendedPath(
                        ignoredUsersContentUri,
                        String.valueOf(cursor.getLong(0))
                    );
                    state = cursor.getInt(1);
                } else {
                    foundUri = null;
                    state = 0;
                }
            }

            int res;
            if (foundUri != null) {
                // 0x30 masks the action flags; 1 marks the record as acted on
                if ((state & 0x30)
                    == actionFlag
                    || updateState(
                    contentResolver,
                    foundUri,
                    actionFlag | 1)) {
                    res = 1;
                } else {
                    res = 0;
                }
            } else {
                // The import_hashcode key is computed from the author's values before user_id and
                // state are added.
                ContentValues authorValues = AuthorCursorHelper.toContentValues(
                    author
                );
                authorValues.put(
                    "import_hashcode",
                    AuthorCursorHelper.computeKey(authorValues)
                );
                authorValues.put("user_id", localUserId);
                authorValues.put(
                    "state",
                    actionFlag | 1
                );
                Uri ignoredUserUri = contentResolver.insert(
                    ignoredUsersContentUri,
                    authorValues
                );
                // A null URI, or a last segment that does not parse, counts as failure; a parse
                // error is caught below.
                if (ignoredUserUri != null
                    && Long.parseLong(ignoredUserUri.getLastPathSegment()) > 0) {
                    res = 1;
                } else {
                    res = 0;
                }
            }

            success = res != 0;
        } catch (Exception e) {
            success = false;
            Log.crashlytics(LOG_TAG,
                "Failed to add a record to " + ignoredUsersContentUri, e);
        }
        if (success) {
            Status.SUCCESS.setStatus(result, 200);
        } else {
            new StringBuilder("Failed to record to ").append(ignoredUsersContentUri);
            Status.ERROR.setStatus(result, 500);
        }

        return result;
    }

    /**
     * The selection is null, so only the row addressed by the URI is changed; the method returns
     * true when at least one row is updated.
     */
    public final boolean updateState(@NonNull ContentResolver contentResolver,
                                     @NonNull Uri contentUri,
                                     int updatedState) {
        ContentValues values = new ContentValues(1);
        values.put("state", updatedState);
        return contentResolver.update(
            contentUri,
            values,
            null,
            null
        ) > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IgnoredUserActionCommand that = (IgnoredUserActionCommand) o;
        // Uses the same three fields as hashCode so that equal commands hash alike.
        return actionFlag == that.actionFlag
            && account.equals(that.account)
            && author.equals(that.author);
    }

    @Override
    public int hashCode() {
        int result = account.hashCode();
        result = 31 * result + author.hashCode();
        result = 31 * result + actionFlag;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR: account, flag, author.
        dest.writeParcelable(account, flags);
        dest.writeInt(actionFlag);
        dest.writeParcelable(author, flags);
    }

    @NonNull
    public static ServiceCommand ignore(@NonNull Account account, @NonNull Author author) {
        return new IgnoredUserActionCommand(
            account,
            16,
            author
        );
    }

    @NonNull
    public static ServiceCommand remove(@NonNull Account account, @NonNull Author author) {
        return new IgnoredUserActionCommand(
            account,
            32,
            author
        );
    }

    @NonNull
    public static final String LOG_TAG = IgnoredUserActionCommand.class.getName();

    public static final Parcelable.Creator<IgnoredUserActionCommand> CREATOR =
        new Parcelable.Creator<IgnoredUserActionCommand>() {

            @Override
            public IgnoredUserActionCommand createFromParcel(Parcel source) {
                return new IgnoredUserActionCommand(
                    source.readParcelable(Account.class.getClassLoader()),
                    source.readInt(),
                    source.readParcelable(Author.class.getClassLoader())
                );
            }

            @Override
            public IgnoredUserActionCommand[] newArray(int size) {
                return new IgnoredUserActionCommand[size];
            }
        };
}
