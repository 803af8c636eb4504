/*
 * Finds the signed-in user's synced local child records that have a profile member id but no
 * member uid, and fills in their ids from the server's copy of the user. The parent command
 * fetches the user and calls onEntry with it. onEntry queries the matching local rows, pairs them
 * with the remote children through ChildrenMatcher, and applies one batch of row updates. Success
 * or error goes into the result extras, and on success so does a parcelled change status. userId
 * travels through the parcel after the parent's state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;
import androidx.core.util.Pair;

import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.ChildCursorHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetChildrenUidsCommand extends GetUserV2Command {

    /**
     * The three placeholders are filled in order by buildArgs: the owning user id, sync status 1,
     * and -1, a member id value that is excluded. Only rows whose member uid is still null match,
     * so rows that already got a uid are not picked up again.
     */
    public static final String SELECTION = "mUserId =? AND mSyncStatusId =? AND sProfileMemberId IS NOT NULL AND sProfileMemberId !=? AND sProfileMemberUid IS NULL";

    /**
     * Local owner of the child rows. It is parcelled, so the command keeps it after being
     * recreated from a Parcel.
     */
    public final long userId;

    public GetChildrenUidsCommand(@NonNull Account account, long userId, @NonNull String firebaseToken) {
        super(account, 2, firebaseToken);
        this.userId = userId;
    }

    @Override
    public void onEntry(@Nullable User user, int resultCode, Bundle extras) {
        boolean isOk = false;
        if (user != null) {
            Context context = getContext();
            Account account = getAccount();
            ContentResolver cr = context.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            UserInsertHelper.Status status = new UserInsertHelper.Status(account);
            Child[] remote = user.getChildren();
            Child[] local = GetChildrenUidsCommand.queryChildrenWithoutUids(cr, userId);
            // The update URI is signed with the account and marked as coming from the sync
            // adapter. Each operation appends a row id to this base URI.
            Uri uri = ContractUtils.addCallerIsSyncAdapterParameter(
                    WTEContract.signByAccount(WTEContract.Child.CONTENT_URI, account));
            List<Pair<Child, Child>> changed = ChildrenMatcher.getInstance(
                    local,
                    remote).getChanged();
            // For each pair, the second element supplies the local row id and the first supplies
            // the id values written to that row. A null list leaves the batch empty.
            if (changed != null) {
                for (Pair<Child, Child> pair : changed) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                            Uri.withAppendedPath(uri, String.valueOf(pair.second.getLocalId())));
                    builder.withValues(ChildCursorHelper.idsToContentValues(pair.first));
                    operations.add(builder.build());
                    status.isChildrenChanged = true;
                }
            }
            try {
                // An empty batch is not sent to the provider, but the status is still marked
                // successful and attached to the extras.
                if (!operations.isEmpty()) {
                    cr.applyBatch("com.zennezo.provider", operations);
                }
                status.success = true;
                extras.putParcelable(
                        ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS,
                        status);
                isOk = true;
            } catch (RemoteException | OperationApplicationException e) {
                Log.crashlytics(getLogTag(), "Unable to insert user information", e);
            }
        }
        if (isOk) {
            Status.SUCCESS.setStatus(extras, resultCode);
        } else {
            Status.ERROR.setStatus(extras, resultCode);
        }
    }

    @NonNull
    public static Child[] queryChildrenWithoutUids(@NonNull ContentResolver cr, long userId) {
        Child[] children;
        Cursor c = ContentResolverCompat.query(
                cr,
                WTEContract.Child.CONTENT_URI,
                ChildCursorHelper.PROJECTION,
                SELECTION,
                buildArgs(userId),
                null,
                null);
        if (c != null) {
            try {
                ChildCursorHelper childCursorHelper = new ChildCursorHelper(c);
                List<Child> childList = new LinkedList<>();
                while (c.moveToNext()) {
                    childList.add(StoredRecords.fromStored(childCursorHelper.fromCursorRow(c)));
                }
                children = childList.toArray(new Child[childList.size()]);
            } finally {
                // Closed in finally so the cursor is released even if converting a row throws.
                c.close();
            }
        } else {
            children = new Child[0];
        }
        return children;
    }

    @NonNull
    public static String[] buildArgs(long userId) {
        return new String[]{
                String.valueOf(userId),
                String.valueOf(1),
                String.valueOf(-1L)};
    }

    public static final Parcelable.Creator<GetChildrenUidsCommand> CREATOR = new Parcelable.Creator<GetChildrenUidsCommand>() {
        @Override
        public GetChildrenUidsCommand createFromParcel(Parcel source) {
            return new GetChildrenUidsCommand(source);
        }

        @Override
        public GetChildrenUidsCommand[] newArray(int size) {
            return new GetChildrenUidsCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's state. The Parcel constructor reads it back in the same
        // order.
        dest.writeLong(this.userId);
    }

    public GetChildrenUidsCommand(@NonNull Parcel in) {
        super(in);
        this.userId = in.readLong();
    }
}
