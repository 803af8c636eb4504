package B1;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

/**
 * Shared helpers: the app's default settings store, and pixel sizes in density-independent pixels.
 */
public final class a_2 {
    private a_2() {
    }

    public static SharedPreferences x(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The size in pixels as dp of the given display, rounded.
     */
    public static int H(DisplayMetrics metrics, int pixels) {
        return Math.round(pixels / metrics.density);
    }
}
