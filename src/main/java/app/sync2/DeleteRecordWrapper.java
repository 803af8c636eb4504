/*
 * Wraps one of two jobs as a ContextRequest: deleting a content URI through a resolver, or
 * registering the device's messaging token and installation id for an account. Which constructor
 * was used decides the path through the account field, which execute3 checks. processResult saves
 * the token and id to the profile only after a registration succeeds.
 */
package app.sync2;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.account.AccountProfile;
import app.bridge.status.ResultStatus;
import app.community.DeviceRegistrationCommand;
import app.log.CrashLog;
import com.zennezo.ui.fragment.BaseLoaderCallbacks;

import java.net.HttpURLConnection;

public final class DeleteRecordWrapper extends ContextRequest {

    public final AccountProfile account;
    public final String fcm;
    public final String iid;
    public final ContentResolver resolver;
    public final Uri uri;
    /**
     * Optional; when set, it is told through initLoader after a delete removes at least one row.
     */
    public BaseLoaderCallbacks loaderCallbacks;

    public DeleteRecordWrapper(ContentResolver resolver, Uri uri) {
        super(null, null);
        this.account = null;
        this.fcm = null;
        this.iid = null;
        this.resolver = resolver;
        this.uri = uri;
    }

    public DeleteRecordWrapper(AccountProfile account, String fcm, String iid) {
        super(new DeviceRegistrationCommand(account.getUserId(), account.account, fcm, iid), null);
        this.account = account;
        this.fcm = fcm;
        this.iid = iid;
        this.resolver = null;
        this.uri = null;
        this.tag = "AddFirebaseMessagingTokenCommand";
    }

    @Override
    public Bundle processResult(Bundle result) {
        if (account != null) {
            if (ResultStatus.fromBundle(result) == ResultStatus.SUCCESS) {
                account.setUserValue("t_fcm", fcm);
                account.setUserValue("ui_firebase_inst_id", iid);
            }
        }

        return result;
    }

    @Override
    public Bundle execute3(Context ctx) {
        // only the content resolver constructor leaves the account unset
        if (account == null) {
            Bundle result = new Bundle();
            try {
                // A delete that removes zero rows still reports SUCCESS with HTTP 200. If delete
                // throws, the error is logged and the returned bundle has no status written.
                int deleted = resolver.delete(uri, null, null);
                if (deleted > 0 && loaderCallbacks != null) {
                    loaderCallbacks.initLoader(this, result);
                }
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
            } catch (Exception ex) {
                CrashLog.logErrorWithCause("DeleteRecordWrapper_" + tag,
                        "Unable delete record", ex);
            }
            return result;
        } else {
            return super.execute3(ctx);
        }
    }
}
