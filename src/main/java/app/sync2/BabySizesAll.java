/*
 * Constants for the "baby_sizes_all" path on ContentProvider2.AUTHORITY, which is a different path
 * from the "baby_sizes" one in BabySizes.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class BabySizesAll implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "baby_sizes_all");

    /**
     * Both MIME types use the same name and differ only in the dir or item prefix.
     */
    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "baby_sizes_all");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "baby_sizes_all");
}
