// Stand-in for a renamed helper class of the consent SDK (not served): its two logging shortcuts,
// which write what failed and the failure's own message to the platform log at the caller's level.
// Only the members the app's code calls that have a stand-in so far.
package com.valtator.google;

import android.util.Log;

public final class c_2 {

    private c_2() {
    }

    /**
     * Logs msg followed by the message of e under tag at the given android.util.Log level.
     */
    public static void w(String msg, Throwable e, int level, String tag) {
        Log.println(level, tag, msg + e.getMessage());
    }

    /**
     * The same as w, under the name other callers use.
     */
    public static void u(String msg, Throwable e, int level, String tag) {
        w(msg, e, level, tag);
    }
}
