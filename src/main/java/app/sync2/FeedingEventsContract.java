/*
 * Content URIs and MIME types for feeding events under FeedingProvider.AUTHORITY; a second URI,
 * feeding.events.synced, sits beside the main feeding.events path.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class FeedingEventsContract implements BaseColumns {

    public static final Uri contentUri =
            Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.extra,
                    "feeding.events");

    /**
     * A separate path from contentUri, so queries on the two URIs can be routed apart by the
     * provider.
     */
    public static final Uri syncedContentUri =
            Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.extra,
                    "feeding.events.synced");

    /**
     * Both MIME types name only feeding.events; the synced URI has no type of its own here.
     */
    public static final String contentTypeDir =
            FeedingProvider.AUTHORITY.joinWithDot("vnd.android.cursor.dir/vnd",
                    "feeding.events");

    public static final String contentTypeItem =
            FeedingProvider.AUTHORITY.joinWithDot("vnd.android.cursor.item/vnd",
                    "feeding.events");
}
