/*
 * Uri and MIME type constants for "baby_size_category_sponsors" on ContentProvider2.AUTHORITY, so
 * callers share one spelling of the path for queries and type checks.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class BabySizeCategorySponsors implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "baby_size_category_sponsors");

    /**
     * The dir prefix marks a many-row result, and the item prefix below marks a single row.
     */
    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "baby_size_category_sponsors");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "baby_size_category_sponsors");
}
