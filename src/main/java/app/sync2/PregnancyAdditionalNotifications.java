/*
 * Content Uri and dir and item MIME types for "pregnancyAdditionalNotifications" on
 * ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class PregnancyAdditionalNotifications implements BaseColumns {

    /**
     * The mixed-case name is kept as given, and Uri paths are case-sensitive, so anything matching
     * this path must use the same spelling.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "pregnancyAdditionalNotifications");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "pregnancyAdditionalNotifications");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "pregnancyAdditionalNotifications");
}
