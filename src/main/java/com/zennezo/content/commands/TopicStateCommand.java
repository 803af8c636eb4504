/*
 * Sets whether a user follows one topic in the bookmarked-topics table. buildResult looks up the
 * row by the account's profile row id, the topic's subtitle as guid, its slug as group_guid and
 * its encoded group type, then updates that row's state or inserts a new row. The stored state
 * holds the action flag in bits 0x30 with the low bit set, so a row already in the requested state
 * counts as success without a write. The outcome becomes a SUCCESS (200) or ERROR (500) status,
 * and a community sync of type 8 is requested on every call.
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
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

import app.account.AccountUtil;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Topic2;
import app.log.CrashLog;
import app.sync2.BookmarkedTopicsContract;
import app.sync2.CommunitySyncAdapter;
import app.bridge.status.ResultStatus;
import app.sync.SyncSettings;
import app.error.MappingUtils;
import app.util.AbstractEncoder;

import java.net.HttpURLConnection;
import java.util.Objects;

public final class TopicStateCommand extends JobSchedulingCommand {
    // Follow the topic.
    static final int ACTION_FOLLOW = 16;
    // UnFollow the Topic.
    static final int ACTION_UNFOLLOW = 32;

    public static final Parcelable.Creator<TopicStateCommand> CREATOR = new androidx.fragment.app.d_2(13);

    public final Account account;
    public final int action;
    public final Topic2 topic;

    /**
     * Any action other than ACTION_FOLLOW or ACTION_UNFOLLOW throws IllegalArgumentException; the
     * FOLLOW case falls through to the shared assignment.
     */
    public TopicStateCommand(Account account,
                      int action,
                      @NonNull Topic2 topic) {
        this.account = account;
        switch (action) {
            case ACTION_FOLLOW: {}
            case ACTION_UNFOLLOW: {
                this.action = action;
                break;
            }
            default: {
                this.action = 0;
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(action, "Action flag is not supported: "));
            }
        }
        this.topic = topic;
    }

    /**
     * Builds an unfollow command for the topic.
     */
    public static TopicStateCommand createLeave(@NonNull Account account, @NonNull Topic2 topic) {
        return new TopicStateCommand(account, ACTION_UNFOLLOW, topic);
    }

    /**
     * Calls account.equals and topic.equals directly, so both must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TopicStateCommand that = (TopicStateCommand) o;
        if (this.action != that.action) {
            return false;
        }
        if (!this.account.equals(that.account)) {
            return false;
        }
        return this.topic.equals(that.topic);
    }

    @Override
    public int hashCode() {
        int result = this.account.hashCode();
        result = 31 * result + this.topic.hashCode();
        result = 31 * result + this.action;
        return result;
    }

    @Override
    public final Bundle buildResult() {

        final Topic2 topic = this.topic;
        final Account account = this.account;

        Bundle result = new Bundle();
        Context context = this.context;

        ContentResolver cr = context.getContentResolver();

        boolean success = false;
        final Uri collectionUri = BookmarkedTopicsContract.contentUri;

        final String selection = "user_id=? AND guid=? AND group_guid=? AND item_type=?";
        final String[] selectionArgs = new String[4];

        try {
            // The profile row id serves as user_id in both the lookup and the insert.
            long rowId = AccountUtil.createProfile(context, account).getRowId();

            selectionArgs[0] = String.valueOf(rowId);
            selectionArgs[1] = topic.subtitle;
            selectionArgs[2] = topic.slug;
            selectionArgs[3] = GroupTypeCodec.encode(topic.groupType);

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
                    // new row is inserted.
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
                // Example: stored state 33 (32 | 1) and ACTION_FOLLOW 16 give 33 & 0x30 = 32,
                // which differs, so the row is updated to 17.
                if ((currentState & 0x30) != action) {
                    ContentValues values = new ContentValues(1);
                    values.put("state", action | 1);
                    int updated = cr.update(targetUri, values, null, null);
                    success = updated > 0;
                } else {
                    // The record is already in the requested state.
                    success = true;
                }
            } else {
                ContentValues values = TopicsCursorHelper.toContentValues(topic);
                // The hash is taken before user_id and state are added, so it covers only the
                // topic's own values.
                values.put("import_hashcode", TopicsCursorHelper.hashValues(values));
                long userId = rowId;
                values.put("user_id", userId);
                values.put("state", action | 1);
                Uri inserted = cr.insert(collectionUri, values);
                // Success requires an id above 0 in the returned URI's last segment; a non-numeric
                // segment throws and is caught below.
                success = inserted != null && Long.parseLong(inserted.getLastPathSegment()) > 0;
            }
        } catch (Exception e) {
            // Any failure in the profile lookup, the query or the write is logged here and leaves
            // success false.
            String crashSource = "com.zennezo.content.commands.l";
            String crashRecord = "Failed to add a record to " + collectionUri;
            CrashLog.logErrorWithCause(crashSource, crashRecord, e);
        }

        if (success) {
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        } else {
            Objects.toString(collectionUri);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }

        // This sync is requested on every call, whether or not the write succeeded.
        Bundle extras = new Bundle();
        extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 8);
        SyncSettings.requestSync("com.zennezo.provider.community", account, extras);

        return result;
    }

    /**
     * Writes account, action and topic in this order; a reader must use the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, this.account, flags);
        dest.writeInt(this.action);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.topic, flags);
    }
}
