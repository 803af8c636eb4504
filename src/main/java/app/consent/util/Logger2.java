package app.consent.util;

import android.util.Log;

import com.zennezo.ZenneZoConfig;

/**
 * Video provider names: which of them the app can play, and a debug trace of the content items
 * that the video lists and history handle.
 */
public final class Logger2 {
    public static final String TAG = "Video";

    private Logger2() {
    }

    /**
     * True for the provider that the video commands accept, matched case-insensitively as they
     * match it.
     */
    public static boolean isSupportedProvider(String provider) {
        return ZenneZoConfig.Video.PROVIDER_JW.equalsIgnoreCase(provider);
    }

    /**
     * True when a provider named in article markup can be played inline.
     */
    public static boolean isValidProvider(String provider) {
        return isSupportedProvider(provider);
    }

    public static void log(Object value) {
        Log.d(TAG, "Video item " + value);
    }

    public static void logContentType(int contentType) {
        Log.d(TAG, "Video content type " + contentType);
    }
}
