/*
 * Constants for the "memory.records" path on AccountUriUtils.PROVIDER: a content Uri plus dir and
 * item MIME types.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class MemoryRecords implements BaseColumns {

    /**
     * Gives baseUri/memory.records; the merged path in MemoryRecordsMerged is a separate segment.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri, "memory.records");
    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "memory.records");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "memory.records");
}
