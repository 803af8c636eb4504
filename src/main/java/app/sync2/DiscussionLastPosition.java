/*
 * Content Uri and dir and item MIME types for "discussion.last_position", built on
 * CommunityProvider.AUTHORITY rather than on the content or account providers.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class DiscussionLastPosition implements BaseColumns {

    /**
     * The dot stays inside one segment, giving baseUri/discussion.last_position.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) CommunityProvider.AUTHORITY.baseUri,
            "discussion.last_position");
    public static final String CONTENT_TYPE = CommunityProvider.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "discussion.last_position");
    public static final String CONTENT_ITEM_TYPE = CommunityProvider.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "discussion.last_position");
}
