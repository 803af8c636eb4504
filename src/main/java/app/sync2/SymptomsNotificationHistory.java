/*
 * Uri and MIME constants for "symptoms.notifications.history" on AccountUriUtils.PROVIDER, whereas
 * SymptomsNotifications uses ContentProvider2.AUTHORITY.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class SymptomsNotificationHistory implements BaseColumns {

    /**
     * A separate segment under a different authority, not a child of
     * SymptomsNotifications.CONTENT_URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "symptoms.notifications.history");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "symptoms.notifications.history");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.item/vnd",
            "symptoms.notifications.history");
}
