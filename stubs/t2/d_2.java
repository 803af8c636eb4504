// Stand-in for the logger of the ad vendor's publisher SDK (renamed, not served): its debug line,
// which AppHelpers.openAppStore writes before it falls back to the store's web page. Only the
// member the app's code calls.
package t2;

import android.util.Log;

public final class d_2 {

    private d_2() {
    }

    /**
     * Writes a debug line under the given tag.
     */
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
