/*
 * Constants for the "survey_views" path on AccountUriUtils.PROVIDER: a content Uri and dir and
 * item MIME types.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class SurveyViews implements BaseColumns {

    /**
     * The holder's baseUri with "survey_views" appended as one segment.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "survey_views");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "survey_views");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "survey_views");
}
