/*
 * Content URI and directory and item MIME types for feeding activity, built from
 * FeedingProvider.AUTHORITY and the segment feeding.activity.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class FeedingActivityContract implements BaseColumns {

    /**
     * The base comes from the authority's extra field cast to Uri.
     */
    public static final Uri contentUri =
            Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.extra,
                    "feeding.activity");

    public static final String contentTypeDir =
            FeedingProvider.AUTHORITY.joinWithDot("vnd.android.cursor.dir/vnd",
                    "feeding.activity");

    public static final String contentTypeItem =
            FeedingProvider.AUTHORITY.joinWithDot("vnd.android.cursor.item/vnd",
                    "feeding.activity");
}
