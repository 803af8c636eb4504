/*
 * Constants naming the "journal.activity" path on FeedingProvider.AUTHORITY: its content Uri and
 * its dir and item MIME types.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class JournalActivity implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.baseUri, "journal.activity");
    /**
     * The prefix and the name are passed to the holder's mimeType, which builds the string.
     */
    public static final String CONTENT_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "journal.activity");
    public static final String CONTENT_ITEM_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "journal.activity");
}
