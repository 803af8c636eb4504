/*
 * Wraps an AccountFeed command so that, once the command reports success, the row at a given
 * content Uri is deleted through a ContentResolver. Extras come back unchanged whatever the delete
 * does, so a failed delete is only logged.
 */
package app.sync2;

import app.bridge.status.ResultStatus;
import app.community.AccountFeed;
import app.log.CrashLog;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DatabaseCleanupCommandWrapper extends ContextRequest {

	public final ContentResolver resolver;
	public final Uri uri;

	public DatabaseCleanupCommandWrapper(AccountFeed command, ContentResolver resolver, Uri uri) {
        super(command, null);
		this.resolver = resolver;
		this.uri = uri;
	}

    @Override
    public Bundle processResult(Bundle extras) {
        if (ResultStatus.fromBundle(extras) == ResultStatus.SUCCESS) {
            final ContentResolver resolver = this.resolver;
            final Uri uri = this.uri;
            int numDeleted = resolver.delete(uri, null, null);
            // The Uri is expected to address exactly one row; zero or several deletions are
            // logged, yet the result stays a success.
            if (numDeleted != 1) {
                String message = "Cannot clean up record: " + uri;
                int level = CrashLog.level;
                Log.e("DatabaseCleanupCommandWrapper", message);
            }
        }
        return extras;
    }
}
