/*
 * Names the content URIs and MIME types for the notification alarm table under the shared
 * provider, along with the alarm type codes. The grouped URI appends ".grouped" to the table name,
 * giving the path segment user.notification.alarms.grouped.
 */
package app.sync2;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class NotificationAlarmsContract implements BaseColumns {
    private static final String TABLE_NAME = "user.notification.alarms";

    public static final Uri CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.extra, TABLE_NAME);
    public static final String CONTENT_TYPE = AccountUriUtils.PROVIDER.joinWithDot("vnd.android.cursor.dir/vnd", TABLE_NAME);
    public static final String CONTENT_ITEM_TYPE = AccountUriUtils.PROVIDER.joinWithDot("vnd.android.cursor.item/vnd", TABLE_NAME);

    public static final Uri GROUPED_CONTENT_URI = Uri.withAppendedPath((Uri) AccountUriUtils.PROVIDER.extra,
            TABLE_NAME.concat(".grouped"));

    public static final int TYPE_USER_ACTION = 1;
    public static final int TYPE_BABY_DUE_DATE = 2;
    public static final int TYPE_BABY_POST_NATAL = 3;

    /**
     * Returns true only for the codes 1, 2 and 3; any other value, including 0, returns false.
     */
    public static boolean isKnownType(int type) {
        switch (type) {
            case TYPE_USER_ACTION:
            case TYPE_BABY_DUE_DATE:
            case TYPE_BABY_POST_NATAL: {
                return true;
            }

            default:
                return false;
        }
    }
}
