/*
 * Content Uri and dir and item MIME types for "subscriptions.nl" on AccountUriUtils.PROVIDER.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class SubscriptionsNl implements BaseColumns {

    /**
     * "subscriptions.nl" is one segment, so the Uri is baseUri/subscriptions.nl.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "subscriptions.nl");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "subscriptions.nl");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "subscriptions.nl");
}
