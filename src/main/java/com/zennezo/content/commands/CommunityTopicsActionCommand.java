/*
 * Adds or removes a bookmark for a community topic in the local bookmarked-topics table, packaged
 * as a parcelable service command. The constructor accepts only two action flags, which the
 * addBookmark and removeBookmark factories supply. When run, it looks up the account's row for the
 * topic by account id, guid, group guid and content type. It then either rewrites that row's state
 * or inserts a new row, and reports the outcome as a status in the returned Bundle. Once the
 * lookup and write are done, it requests a community sync whatever the outcome.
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
import app.sync2.CommunitySyncAdapter;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

public class CommunityTopicsActionCommand extends ServiceCommand {

    /**
     * Reads the fields back in the same order writeToParcel writes them (account, action, then
     * topic); changing one side without the other breaks unparceling.
     */
    public static final Parcelable.Creator<CommunityTopicsActionCommand> CREATOR = new Parcelable.Creator<CommunityTopicsActionCommand>() {
        @Override
        public CommunityTopicsActionCommand createFromParcel(Parcel source) {
            return new CommunityTopicsActionCommand((Account)source.readParcelable(Account.class.getClassLoader()),
                    source.readInt(),
                    source.readParcelable(Topic.class.getClassLoader()));
        }

        @Override
        public CommunityTopicsActionCommand[] newArray(int size) {
            return new CommunityTopicsActionCommand[size];
        }
    };

    public final static String TAG = CommunityTopicsActionCommand.class.getName();

    public final Account account;
    public final int action;
    public final Topic topic;

    /**
     * Only 16 (used by addBookmark) and 32 (used by removeBookmark) are accepted, and any other
     * flag throws IllegalArgumentException, so run can rely on action being one of these two
     * values.
     */
    public CommunityTopicsActionCommand(@NonNull Account account, int action, @NonNull Topic topic) {
        this.account = account;
        switch (action) {
            case 16:
            case 32:
                break;
            default:
                throw new IllegalArgumentException("Action flag is not supported: " + action);
        }
        this.action = action;
        this.topic = topic;
    }

    /**
     * Writes only the state column of the rows at uri and returns true if at least one row
     * changed; run passes a single row's item uri, so only that record is touched.
     */
    public final boolean updateState(ContentResolver contentResolver, Uri uri, int newState) {
        ContentValues cv = new ContentValues(1);
        cv.put("state", newState);
        return contentResolver.update(uri, cv, null, null) > 0;
    }

    public static ServiceCommand addBookmark(@NonNull Account account, @NonNull Topic topic) {
        return new CommunityTopicsActionCommand(account, 16, topic);
    }

    public static ServiceCommand removeBookmark(@NonNull Account account, @NonNull Topic topic) {
        return new CommunityTopicsActionCommand(account, 32, topic);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        CommunityTopicsActionCommand that = (CommunityTopicsActionCommand) obj;

        // @formatter:off
        return this.action == that.action
                && this.account.equals(that.account)
                && this.topic.equals(that.topic);
        // @formatter:on
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal commands hash alike.
        int result = account.hashCode();
        result = 31 * result + topic.hashCode();
        result = 31 * result + action;
        return result;
    }

    @NonNull
    @Override
    public Bundle run() {
        final Bundle result = new Bundle();
        boolean success = false;

        final Context ctx = getContext();
        final Uri uri = WTECommunityContract.BookmarkedTopics.CONTENT_URI;
        final ContentResolver cr = ctx.getContentResolver();

        try {
            // The local account id, together with the topic's guid, group guid and content type
            // name, identifies one bookmark row; the same id is stored as user_id on insert.
            final long accountId = AccountManagerHelper.getAccountInfo(ctx, account).getLocalId();
            String[] args = {String.valueOf(accountId), topic.getGuid(), topic.getGroupGuid(), topic.getContentType().name()};
            Uri itemUri = null;
            int newState = 0;
            Cursor cursor = ContentResolverCompat.query(cr, uri, new String[]{"_id", "state"},
                    "user_id=? AND guid=? AND group_guid=? AND item_type=?", args, null, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is used: its id builds the item uri, and its
                    // stored state is kept for the comparison below.
                    if (cursor.moveToFirst()) {
                        itemUri = Uri.withAppendedPath(uri, String.valueOf(cursor.getLong(0)));
                        newState = cursor.getInt(1);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (itemUri != null) {
                // Update, unless the stored action bits already match.
                int curState = newState & 0x30;
                // Example: a stored state of 17 masked with 0x30 gives 16, so adding a bookmark
                // (16) succeeds without writing, while removing it (32) writes 32 | 1 = 33.
                if (curState == action || updateState(cr, itemUri, action | 1))
                    success = true;
            } else {
                // Insert
                ContentValues cv = TopicsCursorHelper.toContentValues(topic);
                // Store the weak hash.
                cv.put("import_hashcode", TopicsCursorHelper.hashValues(cv));
                // Set account identifier and new state.
                cv.put("user_id", accountId);
                // New rows get the action flag with bit 1 set, just as updated rows do, for
                // example 16 | 1 = 17 for an added bookmark.
                newState = action | 1;
                cv.put("state", newState);
                // Add record.
                Uri insertedUri = cr.insert(uri, cv);
                // The insert counts as successful only when the returned uri ends in a positive
                // row id; a non-numeric last segment throws and is caught below as a failure.
                success = insertedUri != null && Long.parseLong(insertedUri.getLastPathSegment()) > 0;
            }
        } catch (Exception e) {
            // Any exception from the account lookup, query, update or insert leaves success false,
            // so an error status is returned instead of being thrown.
            Log.crashlytics(TAG, "Failed to add a record to " + uri, e);
        }

        if (success) {
            Status.SUCCESS.setStatus(result, 200);
        } else {
            Status.ERROR.setStatus(result, 500);
        }

        // The sync request runs whether or not the local change succeeded.
        final Bundle args = new Bundle();
        args.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 8);
        SyncUtils.forceSync("com.zennezo.provider.community", account, args);

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the order createFromParcel reads.
        dest.writeParcelable(account, flags);
        dest.writeInt(action);
        dest.writeParcelable(topic, flags);
    }
}
