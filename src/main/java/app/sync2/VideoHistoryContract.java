/*
 * Names the content URI and the directory and item MIME types for the video history table, all
 * built from the shared provider holder in AccountUriUtils.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class VideoHistoryContract implements BaseColumns {
    private static final String TABLE_NAME = "video_history";

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.extra, TABLE_NAME);
    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.joinWithDot("vnd.android.cursor.dir/vnd", TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.joinWithDot("vnd.android.cursor.item/vnd", TABLE_NAME);
}
