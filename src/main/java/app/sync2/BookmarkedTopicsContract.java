/*
 * Content URI plus directory and item MIME types for bookmarked topics, all derived from
 * CommunityProvider.AUTHORITY with the segment topics.bookmarked.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class BookmarkedTopicsContract implements BaseColumns {
    /**
     * The authority's extra field is cast to Uri; a non-Uri value there fails class
     * initialization.
     */
    public static final Uri contentUri =
            Uri.withAppendedPath((Uri) CommunityProvider.AUTHORITY.extra, "topics.bookmarked");

    public static final String contentTypeDir =
            CommunityProvider.AUTHORITY.joinWithDot("vnd.android.cursor.dir/vnd", "topics.bookmarked");

    public static final String contentTypeItem =
            CommunityProvider.AUTHORITY.joinWithDot("vnd.android.cursor.item/vnd", "topics.bookmarked");

}
