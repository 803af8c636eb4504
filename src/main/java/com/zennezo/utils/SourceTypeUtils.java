/*
 * Maps a source string to SourceType. Only exact matches of "curated-feed" and "recommended" are
 * recognised; anything else, null included, is logged with Log.crashlytics and becomes CURATED.
 */
package com.zennezo.utils;

import com.zennezo.content.model.SourceType;
import com.zennezo.utils.log.Log;

public class SourceTypeUtils {

    public static SourceType parseType(String src) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (src == null) {
            Log.crashlytics("SourceTypeUtils", "Unknown source type is NULL");

            return SourceType.CURATED;
        }

        switch (src) {
            case "curated-feed":
                return SourceType.CURATED;
            case "recommended":
                return SourceType.RECOMMENDED;
            default:
                Log.crashlytics("SourceTypeUtils", "Unknown source type: " + src);
                return SourceType.CURATED;
        }
    }
}
