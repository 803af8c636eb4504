/*
 * Content URI and directory and item MIME types for feeding metrics, built from
 * FeedingProvider.AUTHORITY and the segment feeding.metrics.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class FeedingMetricsContract implements BaseColumns {

    /**
     * The authority's extra field, cast to Uri, serves as the base.
     */
    public static final Uri contentUri =
            Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.extra,
                    "feeding.metrics");

    public static final String contentTypeDir =
            FeedingProvider.AUTHORITY.joinWithDot("vnd.android.cursor.dir/vnd",
                    "feeding.metrics");

    public static final String contentTypeItem =
            FeedingProvider.AUTHORITY.joinWithDot("vnd.android.cursor.item/vnd",
                    "feeding.metrics");
}
