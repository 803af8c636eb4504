/*
 * Content Uri and dir and item MIME types for "postreg.notification.history" on
 * AccountUriUtils.PROVIDER, while PostRegNotifications uses ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class PostRegNotificationHistory implements BaseColumns {

    /**
     * The dots stay within one segment, giving baseUri/postreg.notification.history.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "postreg.notification.history");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "postreg.notification.history");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "postreg.notification.history");
}
