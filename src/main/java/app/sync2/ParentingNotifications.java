/*
 * Uri and MIME constants for "parentingnotifications" on ContentProvider2.AUTHORITY. The name has
 * no separators, unlike the history path on AccountUriUtils.PROVIDER.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class ParentingNotifications implements BaseColumns {

    /**
     * Resolves to baseUri/parentingnotifications.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "parentingnotifications");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "parentingnotifications");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "parentingnotifications");
}
