// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the SDK's log,
// under its renamed members: a() logs an error, d() a message at the given android.util.Log level.
package org.prebid.mobile;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void a(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void d(int level, String tag, String message) {
        Log.println(level, tag, String.valueOf(message));
    }
}
