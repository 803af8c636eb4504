/*
 * Content Uri and dir and item MIME types for "children" on AccountUriUtils.PROVIDER; BaseColumns
 * supplies _ID and _COUNT.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class Children implements BaseColumns {

    /**
     * Resolves to baseUri followed by the single segment "children".
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri, "children");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "children");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "children");
}
