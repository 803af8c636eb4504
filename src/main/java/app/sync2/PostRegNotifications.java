/*
 * Constants for "postregnotifications" on ContentProvider2.AUTHORITY: a content Uri and the dir
 * and item MIME types.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class PostRegNotifications implements BaseColumns {

    /**
     * Appends "postregnotifications" as the last segment of the authority's baseUri.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri, "postregnotifications");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "postregnotifications");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "postregnotifications");
}
