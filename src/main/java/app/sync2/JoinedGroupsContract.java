/*
 * Content URI and directory and item MIME types for joined groups, derived from
 * CommunityProvider.AUTHORITY with the segment groups.joined.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class JoinedGroupsContract implements BaseColumns {

    /**
     * The base is the authority's extra field cast to Uri.
     */
    public static final Uri contentUri =
            Uri.withAppendedPath((Uri) CommunityProvider.AUTHORITY.extra,
                    "groups.joined");

    public static final String contentTypeDir =
            CommunityProvider.AUTHORITY.joinWithDot("vnd.android.cursor.dir/vnd",
                    "groups.joined");

    public static final String contentTypeItem =
            CommunityProvider.AUTHORITY.joinWithDot("vnd.android.cursor.item/vnd",
                    "groups.joined");
}
