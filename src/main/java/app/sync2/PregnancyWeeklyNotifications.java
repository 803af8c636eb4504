/*
 * Uri and MIME constants for the all-lowercase "pregnancyweeklynotifications" path on
 * ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class PregnancyWeeklyNotifications implements BaseColumns {

    /**
     * The authority's baseUri with one appended segment, pregnancyweeklynotifications, so the Uri
     * has the form baseUri/pregnancyweeklynotifications.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "pregnancyweeklynotifications");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "pregnancyweeklynotifications");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY
            .mimeType("vnd.android.cursor.item/vnd", "pregnancyweeklynotifications");
}
