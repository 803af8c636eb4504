package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class ParentingNotificationHistory implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.baseUri,
            "parenting.notification.history");

    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.mimeType("vnd.android.cursor.dir/vnd",
            "parenting.notification.history");
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER
            .mimeType("vnd.android.cursor.item/vnd", "parenting.notification.history");

    /**
     * Puts the labels m, w and d before months, weeks and days, so days always ends the key.
     */
    public static String formatPeriodKey(int months, int weeks, int days) {
        return "m" + months + "w" + weeks + "d" + days;
    }
}
