// Stand-in for the support library's NotificationManagerCompat under its renamed name "aj":
// posts and cancels tagged notifications through the real NotificationManagerCompat.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public final class aj {
    /** Id shared by every tagged notification: the tag alone tells them apart. */
    private static final int ID = 0;

    private final NotificationManagerCompat manager;

    private aj(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    public static aj a(Context context) {
        return new aj(NotificationManagerCompat.from(context));
    }

    /** Posts the notification under the tag. */
    public void a(String tag, Notification notification) {
        manager.notify(tag, ID, notification);
    }

    /** Cancels the notification posted under the tag. */
    public void a(String tag) {
        manager.cancel(tag, ID);
    }
}
