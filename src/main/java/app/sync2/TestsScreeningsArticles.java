/*
 * Content Uri and dir and item MIME types for "testsscreenings/articles" on
 * ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TestsScreeningsArticles implements BaseColumns {

    /**
     * withAppendedPath keeps the slash, so this is two segments and sits under
     * TestsScreeningsUris.CONTENT_URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) ContentProvider2.AUTHORITY.baseUri,
            "testsscreenings/articles");
    public static final String CONTENT_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "testsscreenings/articles");
    public static final String CONTENT_ITEM_TYPE = ContentProvider2.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "testsscreenings/articles");
}
