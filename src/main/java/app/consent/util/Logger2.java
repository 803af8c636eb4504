package app.consent.util;

import android.util.Log;

import com.zennezo.ZenneZoConfig;

/**
 * Which video providers the app plays, for the parsers and commands that meet a provider name, and
 * the log line of a video's id or content type.
 */
public final class Logger2 {

    private Logger2() {
    }

    /** Only the providers that ZenneZoConfig.Video plays. */
    public static boolean isSupportedProvider(String provider) {
        return ZenneZoConfig.Video.isSupportedProvider(provider);
    }

    /** The same as {@link #isSupportedProvider}: an inline video of another provider is dropped. */
    public static boolean isValidProvider(String provider) {
        return isSupportedProvider(provider);
    }

    /** Logs the content type that a video entry was built with. */
    public static void logContentType(int contentType) {
        log(contentType);
    }

    /** Logs a video's id or content type where the video is listed or stored. */
    public static void log(Object value) {
        Log.d("Video", String.valueOf(value));
    }
}
