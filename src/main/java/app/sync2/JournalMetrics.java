/*
 * Content Uri and dir and item MIME types for "journal.metrics", all built from
 * FeedingProvider.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class JournalMetrics implements BaseColumns {

    /**
     * The base Uri of FeedingProvider.AUTHORITY with "journal.metrics" as its final segment.
     */
    public static final Uri CONTENT_URI =
            Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.baseUri, "journal.metrics");
    public static final String CONTENT_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "journal.metrics");
    public static final String CONTENT_ITEM_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "journal.metrics");
}
