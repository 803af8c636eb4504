/*
 * Applies the given content values to the uri directly in execute3 rather than sending a server
 * command. It reports SUCCESS (200) when at least one row changed and ERROR (500) when none did.
 * On success, the optional callback runs first so it can add its extras to the same bundle. If the
 * update throws, the error is logged and the bundle is returned with no status written.
 */
package app.sync2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import com.zennezo.ui.fragment.BaseLoaderCallbacks;

/**
 * A callback used by SyncAdapter to clear sync status of a record from the DB in case of success.
 */
public final class UpdateRecordWrapper extends ContextRequest {
    public final ContentResolver resolver;

    public final ContentValues values;

    public final Uri uri;

    public BaseLoaderCallbacks callback;

    public UpdateRecordWrapper(ContentResolver resolver, Uri uri, ContentValues values) {
        super(null, null);
        this.resolver = resolver;
        this.uri = uri;
        this.values = values;
    }

    @Override
    public final Bundle execute3(Context context) {
        Bundle result = new Bundle();
        try {
            int deleted = resolver.update(uri, values, null, null);
            if (deleted > 0) {
                if (callback != null) {
                    // The callback receives this wrapper and the result bundle before the success
                    // status is written.
                    callback.initLoader(this, result);
                }
                ResultStatus.SUCCESS.writeToBundle(200, result);
            } else {
                ResultStatus.ERROR.writeToBundle(500, result);
            }
        } catch (Exception ex) {
            CrashLog.logErrorWithCause("UpdateRecordWrapper_" + tag,
                    "Unable delete record", ex);
        }
        return result;
    }
}
