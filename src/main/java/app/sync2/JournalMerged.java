/*
 * Uri and MIME constants for "journal.merged" on FeedingProvider.AUTHORITY, plus a child Uri
 * ending in "last"; the class does not implement BaseColumns.
 */
package app.sync2;

import android.net.Uri;

public abstract class JournalMerged {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) FeedingProvider.AUTHORITY.baseUri,
            "journal.merged");
    /**
     * Depends on CONTENT_URI being set above and gives baseUri/journal.merged/last.
     */
    public static final Uri CONTENT_LAST_URI = CONTENT_URI.buildUpon().appendPath("last").build();
    public static final String CONTENT_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.dir/vnd",
            "journal.merged");
    public static final String CONTENT_ITEM_TYPE = FeedingProvider.AUTHORITY.mimeType("vnd.android.cursor.item/vnd",
            "journal.merged");
}
