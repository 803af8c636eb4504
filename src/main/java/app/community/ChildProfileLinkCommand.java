/*
 * Runs after the user's profile is fetched and links local child rows to the fetched children.
 * deliverUser reads this user's local children that have a member id but no member uid yet. It
 * pairs them with the fetched children through ChildrenMatcher and batches one update per loose
 * match, copying the server ids onto the local row. SUCCESS, with an AccountSyncState in the
 * result, needs a non-null user and a batch that applies; anything else writes ERROR.
 */
package app.community;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.ads2.Child;
import app.ads2.Pregnancy;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import androidx.core.content.ContentResolverCompat;
import app.log.CrashLog;
import android.util.Pair;
import app.sync2.AccountUriUtils;
import app.sync2.Children;
import app.util2.AppUtils;

import com.zennezo.net.commands.ChildrenMatcher;
import com.zennezo.utils.restorerecords.ChildCursorHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Connects children to their Community profile counterparts.
 */
public final class ChildProfileLinkCommand extends GetUserCommand {

    public static final Parcelable.Creator<ChildProfileLinkCommand> CREATOR = new ParcelCreator(4);

    /**
     * Bound to userId2, sync status 1 and -1 in that order. It selects rows whose sProfileMemberId
     * is set and not -1 but whose sProfileMemberUid is still null.
     */
    private static final String FILTERS = "mUserId =? AND mSyncStatusId =? AND sProfileMemberId IS NOT NULL AND sProfileMemberId !=? AND sProfileMemberUid IS NULL";

    public final long userId2;

    public ChildProfileLinkCommand(long userId2, Account account, String refToken) {
        super(2, account, refToken);
        this.userId2 = userId2;
    }

    /**
     * Reads userId2 after the superclass's fields, the same order writeToParcel uses.
     */
    public ChildProfileLinkCommand(Parcel src) {
        super(src);
        userId2 = src.readLong();
    }

    @Override
    public final void onSuccess(int apiVersion, Bundle result, Object data) {
        deliverUser((Pregnancy) data, apiVersion, result);
    }

    @Override
    public final void deliverUser(Pregnancy userOne, int apiVersion, Bundle result) {
        // Stays false when userOne is null, so a missing user yields ERROR.
        boolean success = false;
        if (userOne != null) {
            ContentResolver resolver = context.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Account account = this.account;
            AccountSyncState syncState = new AccountSyncState(account);

            Child[] updatedChildren = userOne.children;
            Cursor cursor = ContentResolverCompat.query(resolver, Children.CONTENT_URI, ChildCursorHelper.COLUMNS, FILTERS,
                    new String[]{String.valueOf(userId2), String.valueOf(1), String.valueOf(-1)}, null, null);
            Child[] origChildren;
            // A null cursor counts as no local children, so nothing is matched and the result is
            // still SUCCESS.
            if (cursor != null) {
                try {
                    ChildCursorHelper cursorHelper = new ChildCursorHelper(cursor);
                    final LinkedList<Child> children = new LinkedList<>();
                    while (cursor.moveToNext()) {
                        children.add(cursorHelper.read(cursor));
                    }
                    origChildren = children.toArray(new Child[0]);
                } finally {
                    cursor.close();
                }
            } else {
                origChildren = new Child[0];
            }

            // Built once, and each update appends the local row's localId as its last path
            // segment.
            final Uri childrenUri = AppUtils.appendCissParam(AccountUriUtils.appendAccountParams(account, Children.CONTENT_URI));

            ChildrenMatcher matcher = new ChildrenMatcher();
            matcher.match(origChildren, updatedChildren);
            // Only loose matches produce updates. Strict pairs and unmatched children on either
            // side are left as they are.
            List<Pair> matches = matcher.looseMatches;
            if (matches != null) {
                for (Pair match : matches) {
                    // ArrayMatcher stores the pair as (second array item, first array item), so
                    // first is the server child and second is the local row.
                    Child src = (Child) match.first;
                    Child origChild = (Child) match.second;
                    Uri uri = Uri.withAppendedPath(childrenUri, String.valueOf(origChild.localId));
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
                    ContentValues cv = new ContentValues();
                    cv.put("sProfileMemberId", src.serverId);
                    cv.put("sProfileMemberUid", src.serverUid);
                    cv.put("sPregnancyUid", src.pregnancyId);
                    builder.withValues(cv);
                    operations.add(builder.build());
                    // needsSync is set only when at least one update is queued.
                    syncState.needsSync = true;
                }
            }

            try {
                // An empty batch is not sent, yet the run still counts as a success.
                if (!operations.isEmpty()) {
                    resolver.applyBatch("com.zennezo.provider", operations);
                }
                // These steps run only after applyBatch returns, so a failed batch leaves success
                // false and puts no SYNC_STATE in the result.
                syncState.enabled = true;
                success = true;
                result.putParcelable(IntentActions.SYNC_STATE, syncState);
            } catch (RemoteException | OperationApplicationException e) {
                CrashLog.logErrorWithCause(CrashLog.getClassName(getClass()), "Unable to insert user information", e);
            }
        }
        if (success) {
            ResultStatus.SUCCESS.writeToBundle(apiVersion, result);
        } else {
            ResultStatus.ERROR.writeToBundle(apiVersion, result);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(userId2);
    }
}
