/*
 * Uri and MIME constants for "journal.events" on FeedingProvider.AUTHORITY, with a second Uri for
 * the "journal.events.synced" path.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class JournalEvents implements BaseColumns {

    public static final Uri CONTENT_URI =
            Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.baseUri, "journal.events");

    /**
     * A sibling segment, baseUri/journal.events.synced, and not a child of CONTENT_URI; the MIME
     * types below name only "journal.events".
     */
    public static final Uri CONTENT_SYNCED_URI =
            Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.baseUri, "journal.events.synced");

    public static final String CONTENT_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "journal.events");
    public static final String CONTENT_ITEM_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "journal.events");
}
