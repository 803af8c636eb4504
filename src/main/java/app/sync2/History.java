/*
 * Content Uri and dir and item MIME types for the "history" path on AccountUriUtils.PROVIDER.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class History implements BaseColumns {

    /**
     * Resolves to baseUri/history.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri, "history");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "history");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "history");
}
