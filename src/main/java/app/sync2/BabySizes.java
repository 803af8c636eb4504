/*
 * Content Uri and dir and item MIME types for the "baby_sizes" path, each built from
 * ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class BabySizes implements BaseColumns {

    /**
     * Yields the authority's baseUri with "baby_sizes" appended as the last segment.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "baby_sizes");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "baby_sizes");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "baby_sizes");
}
