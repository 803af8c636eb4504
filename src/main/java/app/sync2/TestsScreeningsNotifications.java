/*
 * Uri and MIME constants for "testsscreenings/notifications" on ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TestsScreeningsNotifications implements BaseColumns {

    /**
     * The slash makes this baseUri/testsscreenings/notifications, a child of
     * TestsScreeningsUris.CONTENT_URI beside the articles path.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "testsscreenings/notifications");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "testsscreenings/notifications");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "testsscreenings/notifications");
}
