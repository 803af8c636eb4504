/*
 * Content Uri and dir and item MIME types for "symptoms.notifications" on
 * ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class SymptomsNotifications implements BaseColumns {

    /**
     * Gives the content authority's baseUri followed by symptoms.notifications.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri, "symptoms.notifications");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "symptoms.notifications");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "symptoms.notifications");
}
