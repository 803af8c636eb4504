/*
 * Sets a user's membership state for one group in the joined-groups table. buildResult finds the
 * row by the account's profile row id, the group id and the encoded group type, then updates that
 * row's state or inserts a new row. The stored state keeps the action flag in bits 0x30 with the
 * low bit set, so a row already in the requested state is left alone and counts as success. The
 * outcome becomes a SUCCESS (200) or ERROR (500) status, followed by a community sync of type 4
 * when notifyCommunity is set.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.restorerecords.GroupsCursorHelper;

import app.account.AccountUtil;
import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.log.CrashLog;
import app.sync2.CommunitySyncAdapter;
import app.sync2.JoinedGroupsContract;
import app.bridge.status.ResultStatus;
import app.sync.SyncSettings;
import app.error.MappingUtils;
import app.util.AbstractEncoder;

import java.net.HttpURLConnection;
import java.util.Objects;

public final class GroupStateCommand extends JobSchedulingCommand {
    // Join the group.
    static final int ACTION_JOIN = 16;
    // Leave the group.
    static final int ACTION_LEAVE = 32;

    public static final Parcelable.Creator<GroupStateCommand> CREATOR = new androidx.fragment.app.d_2(12);

    public final Account account;
    public final int action;
    public final Group2 group;
    /**
     * Only decides whether buildResult requests a community sync; it is not part of equals or
     * hashCode.
     */
    public final boolean notifyCommunity;

    /**
     * Any action other than ACTION_JOIN or ACTION_LEAVE throws IllegalArgumentException; the JOIN
     * case falls through to the shared assignment.
     */
    public GroupStateCommand(Account account,
                      int action,
                      @NonNull Group2 group,
                      boolean notifyCommunity) {
        this.account = account;
        switch (action) {
            case ACTION_JOIN: {}
            case ACTION_LEAVE: {
                this.action = action;
                break;
            }
            default: {
                this.action = 0;
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(action, "Action flag is not supported: "));
            }
        }
        this.group = group;
        this.notifyCommunity = notifyCommunity;
    }

    /**
     * A join that also requests a community sync afterwards.
     */
    public static GroupStateCommand createJoin(@NonNull Account account, @NonNull Group2 group) {
        return new GroupStateCommand(account, ACTION_JOIN, group, true);
    }

    /**
     * Calls account.equals and group.equals directly, so both must be non-null; notifyCommunity is
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GroupStateCommand that = (GroupStateCommand) o;
        if (this.action != that.action) {
            return false;
        }
        if (!this.account.equals(that.account)) {
            return false;
        }
        return this.group.equals(that.group);
    }

    @Override
    public int hashCode() {
        int result = this.account.hashCode();
        result = 31 * result + this.group.hashCode();
        result = 31 * result + this.action;
        return result;
    }

    @Override
    public final Bundle buildResult() {

        final Group2 group = this.group;
        final Account account = this.account;

        Bundle result = new Bundle();
        Context context = this.context;

        ContentResolver cr = context.getContentResolver();

        boolean success = false;
        final Uri collectionUri = JoinedGroupsContract.contentUri;

        final String selection = "user_id=? AND guid=? AND item_type=?";
        final String[] selectionArgs = new String[3];

        try {
            // The profile row id serves as user_id in both the lookup and the insert.
            long rowId = AccountUtil.createProfile(context, account).getRowId();

            selectionArgs[0] = String.valueOf(rowId);
            selectionArgs[1] = group.groupId;
            selectionArgs[2] = GroupTypeCodec.encode(group.groupType);

            Uri targetUri = null;
            int currentState = 0;
            Cursor c = AbstractEncoder.contentResolverQuery(cr,
                    collectionUri,
                    new String[]{BaseColumns._ID, "state"},
                    selection,
                    selectionArgs,
                    null,
                    null);
            if (c != null) {
                try {
                    // Only the first matching row is used; without one, targetUri stays null and a
                    // row is inserted.
                    if (c.moveToFirst()) {
                        long id = c.getLong(0);
                        targetUri = Uri.withAppendedPath(collectionUri, String.valueOf(id));
                        currentState = c.getInt(1);
                    }
                } finally {
                    c.close();
                }
            }

            final int action = this.action;
            if (targetUri != null) {
                // Example: stored state 17 (16 | 1) and ACTION_LEAVE 32 give 17 & 0x30 = 16, which
                // differs, so the row is updated to 33.
                if ((currentState & 0x30) != action) {
                    ContentValues values = new ContentValues(1);
                    values.put("state", action | 1);
                    int updated = cr.update(targetUri, values, null, null);
                    // Success requires at least one updated row.
                    success = updated > 0;
                } else {
                    // The record is already in the requested state.
                    success = true;
                }
            } else {
                ContentValues values = GroupsCursorHelper.toContentValues(group);
                // The key is computed before user_id and state are put, so it covers only the
                // group's own values.
                values.put("import_hashcode", GroupsCursorHelper.computeKey(values));
                long userId = rowId;
                values.put("user_id", userId);
                values.put("state", action | 1);
                Uri inserted = cr.insert(collectionUri, values);
                // Success requires a returned URI whose last segment parses to an id above 0; a
                // non-numeric segment throws and is caught below.
                success = inserted != null && Long.parseLong(inserted.getLastPathSegment()) > 0;
            }
        } catch (Exception e) {
            // Any failure, including in the profile lookup or the query, is logged here and leaves
            // success false.
            String crashSource = "com.zennezo.content.commands.j";
            String crashRecord = "Failed to add a record to " + collectionUri;
            CrashLog.logErrorWithCause(crashSource, crashRecord, e);
        }

        if (success) {
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            Objects.toString(collectionUri);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }

        // Requested whatever the outcome of the write.
        if (this.notifyCommunity) {
            Bundle extras = new Bundle();
            extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 4);
            SyncSettings.requestSync("com.zennezo.provider.community", account, extras);
        }

        return result;
    }

    /**
     * Writes account, action, group and notifyCommunity in this order; a reader must use the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, this.account, flags);
        dest.writeInt(this.action);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.group, flags);
        dest.writeBoolean(this.notifyCommunity);
    }
}
