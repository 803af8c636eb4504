/*
 * Uri and MIME constants for "consent.snapshots" on AccountUriUtils.PROVIDER, plus a second Uri
 * for the sibling "consent.snapshots.orphans" path.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class ConsentSnapshots implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "consent.snapshots");

    /**
     * concat builds "consent.snapshots.orphans", which is one segment beside the main path rather
     * than beneath it; no MIME types are declared for it.
     */
    public static final Uri CONTENT_ORPHANS_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "consent.snapshots".concat(".orphans"));

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "consent.snapshots");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "consent.snapshots");
}
