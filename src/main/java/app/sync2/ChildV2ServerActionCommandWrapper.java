/*
 * Wraps either a child request (type 0) or a memory record command (type 1) and, once the server
 * reports success, finalizes the matching local row. For a child it resets mSyncStatusId to 0. For
 * a memory record it deletes the row (action 8) or writes the returned record back with
 * sync_status 0. When the local change touches at least one row, sync extras are added to the
 * response through WteSyncAdapter; when it touches none, the response is rewritten as an error.
 * The resolver and uri fields are not set by either constructor, so they must be assigned before
 * processResult runs.
 */
package app.sync2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import app.account.AccountProfile;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.bridge.status.ResultStatus;
import app.community.ChildRequest;
import app.community.MemoryRecordCommand;
import app.helpers.AppHelpers;
import app.log.CrashLog;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;

import java.util.Objects;

/**
 * A wrapper around a child or memory record command which clears the sync status flag in the DB in case of success.
 */
public final class ChildV2ServerActionCommandWrapper extends ContextRequest {
    /**
     * Account profile of the request, handed unchanged to the sync extras helpers.
     */
    public final AccountProfile command;

    public ContentResolver resolver;

    public final int actionId;

    public final boolean notifyClients;

    public Uri uri;

    /**
     * Selects the branch in processResult: the child constructor sets 0 and the memory record
     * constructor sets 1, and any value other than 0 takes the memory record branch.
     */
    public final int type;

    public ChildV2ServerActionCommandWrapper(AccountProfile account, String tag, int actionId, MemoryRecord entry,
            boolean notifyClients) {
        // The superclass keeps the wrapped command as its action, and processResult casts it back
        // according to type, so the command class and type must stay paired.
        super(new MemoryRecordCommand(account.account, tag, actionId, entry), null);
        this.command = account;
        this.notifyClients = notifyClients;
        this.actionId = actionId;

        this.type = 1;
    }

    public ChildV2ServerActionCommandWrapper(AccountProfile account, String tag, int actionId, Child child,
            boolean notifyClients, boolean retry) {
        // The retry flag is set on the child request before the superclass receives it.
        super(newChildRequest(account, tag, actionId, child, retry), null);
        this.command = account;
        this.notifyClients = notifyClients;
        this.actionId = actionId;

        this.type = 0;
    }

    private static ChildRequest newChildRequest(AccountProfile account, String tag, int actionId, Child child,
            boolean retry) {
        ChildRequest childRequest = new ChildRequest(account.account, 2, tag,
                actionId, child);
        childRequest.retry = retry;

        return childRequest;
    }

    @Override
    public final Bundle processResult(Bundle response) {
        switch (type) {
            case 0: {
                ChildRequest action = (ChildRequest)this.action;
                ResultStatus rs = ResultStatus.fromBundle(response);
                // Non-success responses pass through unchanged; only a success triggers the local
                // update.
                if (rs == ResultStatus.SUCCESS) {
                    final int actionId = this.actionId;
                    try {
                        ContentValues values = new ContentValues(1);
                        values.put("mSyncStatusId", 0);
                        int updated = resolver.update(uri, values, null, null);
                        // A positive count means the local row existed and was reset; zero means
                        // nothing matched the uri.
                        if (updated > 0) {
                            // Only some actions hand the child over with the sync extras
                            switch (actionId) {
                                // Actions 1, 3 and 5 pass the child to the extras, 2, 6 and 7 pass
                                // null, and any other action adds no extras but keeps the success
                                // status.
                                case 1:
                                case 3:
                                case 5:
                                    WteSyncAdapter.addChildSyncExtras(response, command, notifyClients, action.child);
                                    break;
                                case 2:
                                case 6:
                                case 7:
                                    WteSyncAdapter.addChildSyncExtras(response, command, notifyClients, null);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            ChildRequest.actionName(actionId);
                            Objects.toString(action);
                            // With no row updated, the success response is overwritten with an
                            // ERROR status and code 500.
                            ResultStatus.ERROR.writeToBundle(500, response);
                        }
                    } catch (Exception ex) {
                        CrashLog.logErrorWithCause("ChildV2ServerActionCommandWrapper_" + tag,
                            "Unable to finalize state for action = " + ChildRequest.actionName(actionId)
                                + ", cmd=" + action,
                            ex);
                        // After logging with the action name, the exception is rethrown, so the
                        // caller gets no response bundle from this call.
                        throw ex;
                    }
                }
                break;
            }
            default:
                ResultStatus rs = ResultStatus.fromBundle(response);
                if (rs == ResultStatus.SUCCESS) {
                    final MemoryRecordCommand action = (MemoryRecordCommand)this.action;
                    final int actionId = this.actionId;
                    boolean status = false;
                    MemoryRecord entry = null;
                    try {
                        // Action 8 removes the row, and success means at least one row was
                        // deleted; entry stays null, so the extras carry no record.
                        if (actionId == 8) {
                            status = resolver.delete(uri, null, null) > 0;
                        } else {
                            // Other actions take the record the server returned under EXTRA_ENTRY
                            // and overwrite the whole local row with it, marking it synced via
                            // sync_status 0.
                            entry = AppHelpers.getParcelableCompat(response,
                                MemoryRecordCommand.EXTRA_ENTRY,
                                MemoryRecord.class);
                            ContentValues values =
                                    MemoryRecordCursorHelper.toContentValues(entry);
                            values.put("sync_status", 0);
                            int updated = resolver.update(uri, values, null, null);
                            status = updated > 0;
                        }
                        // A false status follows the child branch: ERROR with 500 replaces the
                        // success in the response.
                        if (status) {
                            WteSyncAdapter.addMemoryRecordSyncExtras(response, command, notifyClients, entry);
                        } else {
                            MemoryRecordCommand.actionName(actionId);
                            Objects.toString(action);
                            ResultStatus.ERROR.writeToBundle(500, response);
                        }
                    } catch (Exception ex) {
                        CrashLog.logErrorWithCause("MemoryRecordServerActionCommandWrapper_" + tag,
                                "Unable to finalize state for action = " + MemoryRecordCommand.actionName(actionId) +
                                        ", cmd=" + action,
                                ex);
                        throw ex;
                    }
                }
                break;
        }
        return response;
    }
}
