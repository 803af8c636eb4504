/*
 * Holds the content Uri and the list and single-row MIME types for "baby_size_categories" under
 * ContentProvider2.AUTHORITY; BaseColumns adds the _ID and _COUNT column names.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class BabySizeCategories implements BaseColumns {

    /**
     * withAppendedPath takes the name as an already encoded segment and adds it after the
     * authority's baseUri.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            (Uri) ContentProvider2.AUTHORITY.baseUri, "baby_size_categories");

    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "baby_size_categories");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "baby_size_categories");
}
