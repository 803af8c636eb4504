/*
 * Content Uri and dir and item MIME types for "memory.records.merged" on AccountUriUtils.PROVIDER,
 * a path beside "memory.records".
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class MemoryRecordsMerged implements BaseColumns {

    /**
     * One segment appended to baseUri, not a child of MemoryRecords.CONTENT_URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "memory.records.merged");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "memory.records.merged");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "memory.records.merged");
}
