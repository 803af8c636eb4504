/*
 * Content Uri and dir and item MIME types for "messages.reported", built on
 * CommunityProvider.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class MessagesReported implements BaseColumns {

    /**
     * Resolves to the community authority's baseUri followed by messages.reported.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) CommunityProvider.AUTHORITY.baseUri, "messages.reported");
    public static final String CONTENT_TYPE = CommunityProvider.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "messages.reported");
    public static final String CONTENT_ITEM_TYPE = CommunityProvider.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "messages.reported");
}
