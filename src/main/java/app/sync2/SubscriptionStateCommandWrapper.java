/*
 * Wraps a JobSchedulingCommand and, after the command succeeds, acts on the rows whose column
 * equals state: bits 0x30 of state decide whether those rows are deleted or their state is
 * rewritten. cr, uri, state and column are public fields the creator must set before the result is
 * processed. If no row matches, the success result becomes an error carrying code 500; a resolver
 * exception is logged and rethrown.
 */
package app.sync2;

import app.bridge.status.ResultStatus;
import app.community.JobSchedulingCommand;
import app.log.CrashLog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.util.Objects;

public class SubscriptionStateCommandWrapper extends ContextRequest {

    public ContentResolver cr;
    public Uri uri;
    public int state;
    public String column;

    public SubscriptionStateCommandWrapper(JobSchedulingCommand command, String action) {
        super(command, action);
    }

    @Override
    public Bundle processResult(Bundle extras) {
        final JobSchedulingCommand cmd = executor;
        if (ResultStatus.fromBundle(extras) == ResultStatus.SUCCESS) {
            try {
                String selection = column + "=?";
                String[] selectionArgs = new String[]{ String.valueOf(state) };
                // 0x20 or 0x30 deletes the matching rows; 0 or 0x10 sets the column to those bits
                // plus 4. For example state 0x23 deletes rows holding 0x23, while state 0x13
                // rewrites them to 0x14.
                int mask = state & 0x30;
                if (mask != 16 && mask != 0) {
                    int numDeleted = cr.delete(uri, selection, selectionArgs);
                    if (numDeleted > 0) {
                        return extras;
                    }
                } else {
                    ContentValues values = new ContentValues(1);
                    values.put(column, Integer.valueOf(mask | 4));
                    int numUpdated = cr.update(uri, values, selection, selectionArgs);
                    if (numUpdated > 0) {
                        return extras;
                    }
                }
                Objects.toString(cmd);
                // Reached when the delete or update touched no rows, so extras is marked as an
                // error instead of success.
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, extras);
                return extras;
            } catch (Exception err) {
                String message = "Unable to update state, cmd=" + cmd + ", action=" + action;
                CrashLog.logErrorWithCause("SubscriptionStateCommandWrapper", message, err);
                // The try body throws no checked exceptions, so the rethrow needs no throws clause
                // and the caller gets the original exception after it is logged.
                throw err;
            }
        }
        return extras;
    }
}
