/*
 * Constants for addressing the "article_feedback" path of the AccountUriUtils.PROVIDER provider:
 * one content Uri, plus dir and item MIME types from its mimeType.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class ArticleFeedback implements BaseColumns {

    /**
     * Appends the segment to the holder's baseUri, giving baseUri/article_feedback.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri, "article_feedback");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "article_feedback");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "article_feedback");
}
