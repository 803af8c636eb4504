/*
 * Uri and MIME constants for "feeding.merged" on FeedingProvider.AUTHORITY, plus a child Uri
 * ending in "last"; the class does not implement BaseColumns.
 */
package app.sync2;

import android.net.Uri;

public abstract class FeedingMerged {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.baseUri,
            "feeding.merged");
    /**
     * buildUpon copies CONTENT_URI and adds one segment, giving baseUri/feeding.merged/last; this
     * relies on CONTENT_URI being initialised by the earlier declaration.
     */
    public static final Uri CONTENT_LAST_URI = CONTENT_URI.buildUpon().appendPath("last").build();
    public static final String CONTENT_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "feeding.merged");
    public static final String CONTENT_ITEM_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "feeding.merged");
}
