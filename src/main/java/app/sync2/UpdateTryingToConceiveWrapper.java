/*
 * Sends an UpdateTryingToConceiveRequest built from the profile's account and post-processes its
 * result bundle. On success it reads the returned entry, writes it to targetUri with sync_status
 * 0, and, if a row changed, attaches an AccountSyncState flagging the tracker, and with
 * notifyObservers the profile, as changed. A zero row count turns the result into an error with
 * code 500, and exceptions are logged and rethrown. contentResolver and targetUri must be set
 * before processResult runs, since the constructor leaves them null.
 */
package app.sync2;

import app.community.JobSchedulingCommand;
import app.community.UpdateTryingToConceiveRequest;
import app.community.AccountSyncState;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.account.AccountProfile;
import app.ads2.ConceptionAttempt;
import app.bridge.status.ResultStatus;
import app.log.CrashLog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;

import java.util.Objects;

/**
 * Uploads trying-to-conceive data and, on success, stores the returned state
 * in the local database.
 */
public final class UpdateTryingToConceiveWrapper extends ContextRequest {

    /**
     * The profile the request was built from; its account keys the sync state and it receives the
     * saved entry.
     */
    public final AccountProfile request;
    public final boolean notifyObservers;
    /**
     * Not set by the constructor; if still null on the success path, the update throws and is
     * logged and rethrown.
     */
    public ContentResolver contentResolver;
    public Uri targetUri;

    public UpdateTryingToConceiveWrapper(
            AccountProfile profile,
            String action,
            ConceptionAttempt attempt,
            boolean notifyObservers) {
        super(new UpdateTryingToConceiveRequest(profile.account, action, attempt), null);
        this.request = profile;
        this.notifyObservers = notifyObservers;
    }

    @Override
    public final Bundle processResult(Bundle data) {
        JobSchedulingCommand cmd = executor;

        // Any non-success result skips all local work and is returned unchanged.
        if (ResultStatus.fromBundle(data) == ResultStatus.SUCCESS) {
            // Perform local update after new state is received
            try {
                ConceptionAttempt estimation = AppHelpers.getParcelableCompat(data, UpdateTryingToConceiveRequest.ENTRY_KEY, ConceptionAttempt.class);

                ContentValues cv = TryingToConceiveCursorHelper.toContentValues(estimation);
                cv.put("sync_status", 0);

                int updated = contentResolver.update(targetUri, cv, null, null);

                // Only when at least one row matched is a sync state attached; with
                // notifyObservers the profile copy is also updated and flagged.
                if (updated > 0) {
                    AccountSyncState state = new AccountSyncState(request.account);
                    if (notifyObservers) {
                        AccountProfile.saveTryingToConceive(request, estimation);
                        state.profileChanged = true;
                    }
                    state.pregnancyTrackerChanged = true;
                    state.changed = true;

                    data.putParcelable(IntentActions.EXTRA_ACCOUNT_SYNC_STATE, state);
                } else {
                    Objects.toString(cmd);
                    // No row matched, so the same bundle is rewritten as an error with code 500.
                    ResultStatus.ERROR.writeToBundle(500, data);
                }
            } catch (Exception e) {
                CrashLog.logErrorWithCause("UpdateTryingToConceiveServerCommandWrapper_" + tag,
                        "Unable to finalize state for action = UPDATE, cmd=" + cmd, e);
                // Rethrown after logging so the caller sees the failure rather than a success
                // bundle.
                throw e;
            }
        }
        // Do nothing on any error. Keep DB as is.
        return data;
    }
}
