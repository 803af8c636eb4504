/*
 * Content Uri and dir and item MIME types for "trying.to.conceive" on AccountUriUtils.PROVIDER.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TryingToConceive implements BaseColumns {

    /**
     * The dots stay within a single segment, giving baseUri/trying.to.conceive.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri, "trying.to.conceive");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "trying.to.conceive");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "trying.to.conceive");
}
