/*
 * Content URI and directory and item MIME types for ignored users, derived from
 * CommunityProvider.AUTHORITY with the segment users.ignored.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class IgnoredUsersContract implements BaseColumns {

    /**
     * Relies on the authority's extra field being a Uri.
     */
    public static final Uri contentUri =
            Uri.withAppendedPath((Uri) CommunityProvider.AUTHORITY.extra, "users.ignored");

    public static final String contentTypeDir =
            CommunityProvider.AUTHORITY.joinWithDot("vnd.android.cursor.dir/vnd", "users.ignored");

    public static final String contentTypeItem =
            CommunityProvider.AUTHORITY.joinWithDot("vnd.android.cursor.item/vnd", "users.ignored");

}
