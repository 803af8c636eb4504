/*
 * Records a user's join or leave of a community group in the local joined-groups table, then can
 * request a community sync. run looks up the account's local id and searches for an existing row
 * matching user, group guid and content type. If a row exists, its state is rewritten unless it
 * already carries the requested action bit. Otherwise a new row is inserted from the group's
 * content values. The outcome is reported as a SUCCESS or ERROR status in the returned Bundle. The
 * join and leave factories pick the action value, and forceSync is shared with
 * CommunityGroupsLeaveCommand.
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
import androidx.core.os.ParcelCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import app.sync2.CommunitySyncAdapter;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.GroupsCursorHelper;

import java.net.HttpURLConnection;

public class CommunityGroupActionCommand extends ServiceCommand {
    public static final String TAG = CommunityGroupActionCommand.class.getName();

    public final Account account;
    /**
     * Holds 16, the value join passes, or 32, the value leave passes; the constructor rejects any
     * other value.
     */
    public final int action;
    public final Group group;
    /**
     * When true, run requests a sync after the database write, whether or not the write succeeded.
     */
    public final boolean syncOnRun;

    @SuppressWarnings("SameParameterValue")
    public CommunityGroupActionCommand(@NonNull Account account,
                                       int action, @NonNull Group group, boolean syncOnRun) {
        this.account = account;
        // Validation also runs when the command is rebuilt through CREATOR, so a Parcel carrying
        // any other action value throws there too.
        switch (action) {
            case 16:
            case 32:
                break;
            default:
                throw new IllegalArgumentException("Action flag is not supported: " + action);
        }
        this.action = action;
        this.group = group;
        this.syncOnRun = syncOnRun;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        Context ctx = getContext();
        boolean success;
        Uri uri = WTECommunityContract.JoinedGroups.CONTENT_URI;
        ContentResolver resolver = ctx.getContentResolver();
        try {
            // Add to the database
            AccountInfo info = AccountManagerHelper.getAccountInfo(ctx, account);
            long userId = info.getLocalId();
            String[] selectionArgs = new String[]{String.valueOf(userId), group.getGuid(), group.getContentType().name()};
            // At most the first matching row is read; column 0 is _id and column 1 is state,
            // following the projection order.
            Cursor c = ContentResolverCompat.query(resolver, uri, new String[]{"_id", "state"},
                    "user_id=? AND guid=? AND item_type=?", selectionArgs, null, null);
            Uri documentUri;
            int state;
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        documentUri = Uri.withAppendedPath(uri, String.valueOf(c.getLong(0)));
                        state = c.getInt(1);
                    } else {
                        documentUri = null;
                        state = 0;
                    }
                } finally {
                    c.close();
                }
            } else {
                documentUri = null;
                state = 0;
            }

            if (documentUri != null) {
                // 0x30 masks both action bits, 16 and 32. For a stored state of 17 and action 16,
                // 17 & 48 = 16, so it counts as success with no write. For a stored state of 33,
                // 33 & 48 = 32, so the row is updated to 1 | 16 = 17.
                if ((state & 0x30) == this.action
                        || updateState(resolver, documentUri, 1 | this.action)) {
                    success = true;
                } else {
                    success = false;
                }
            } else {
                ContentValues values = GroupsCursorHelper.toContentValues(group);
                // The hash key is computed from the values before user_id and state are added, so
                // those two fields do not affect it.
                values.put("import_hashcode", GroupsCursorHelper.computeKey(values));
                values.put("user_id", userId);
                values.put("state", 1 | this.action);
                Uri newUri = resolver.insert(uri, values);
                // Success needs a returned URI whose last segment parses to a positive row id. A
                // null segment or a non-numeric one throws, and the catch below reports it as
                // ERROR.
                success = newUri != null && ((Long.parseLong(newUri.getLastPathSegment())) > 0);
            }
        } catch (Exception e) {
            Log.crashlytics(TAG, "Failed to add a record to " + uri, e);
            success = false;
        }
        if (success) {
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        if (this.syncOnRun) {
            forceSync(account);
        }
        return result;
    }

    /**
     * Updates only the row addressed by uri, with no extra selection, and reports success when at
     * least one row changed.
     */
    public final boolean updateState(ContentResolver resolver, Uri uri, int state) {
        ContentValues values = new ContentValues(1);
        values.put("state", state);
        int affected = resolver.update(uri, values, null, null);
        return affected > 0;
    }

    /**
     * syncOnRun is left out, so two commands differing only in that flag are equal; hashCode
     * leaves it out too, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommunityGroupActionCommand that = (CommunityGroupActionCommand) o;

        if (this.action != that.action) return false;
        if (!this.account.equals(that.account)) return false;
        return this.group.equals(that.group);
    }

    @Override
    public int hashCode() {
        int result = this.account.hashCode();
        result = 31 * result + this.group.hashCode();
        result = 31 * result + this.action;
        return result;
    }

    /**
     * The write order (account, action, group, syncOnRun) must match the read order in
     * CREATOR.createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.account, flags);
        parcel.writeInt(this.action);
        parcel.writeParcelable(this.group, flags);
        ParcelCompat.writeBoolean(parcel, this.syncOnRun);
    }

    public static final Parcelable.Creator<CommunityGroupActionCommand> CREATOR
            = new Parcelable.Creator<CommunityGroupActionCommand>() {
        @Override
        public CommunityGroupActionCommand createFromParcel(Parcel source) {
            return new CommunityGroupActionCommand((Account) source.readParcelable(Account.class.getClassLoader()),
                    source.readInt(), (Group) source.readParcelable(Group.class.getClassLoader()),
                    ParcelCompat.readBoolean(source));
        }

        @Override
        public CommunityGroupActionCommand[] newArray(int size) {
            return new CommunityGroupActionCommand[size];
        }
    };

    public static ServiceCommand join(@NonNull Account account,
                                      @NonNull Group group, boolean syncOnRun) {
        return new CommunityGroupActionCommand(account, 16, group, syncOnRun);
    }

    public static ServiceCommand leave(@NonNull Account account,
                                       @NonNull Group group, boolean syncOnRun) {
        return new CommunityGroupActionCommand(account, 32, group, syncOnRun);
    }

    /**
     * Asks for a sync of the community authority for this account, passing sync type 4 under the
     * adapter's sync-type key.
     */
    public static void forceSync(Account account) {
        Bundle bundle = new Bundle();
        bundle.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 4);
        SyncUtils.forceSync("com.zennezo.provider.community", account, bundle);
    }
}
