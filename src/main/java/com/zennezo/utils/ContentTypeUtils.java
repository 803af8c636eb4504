/*
 * Maps content type strings to the ContentType enum and picks feed icons for some of the types.
 */
package com.zennezo.utils;

import androidx.annotation.DrawableRes;

import com.zennezo.content.model.ContentType;
import com.qualalia.view.R;

public final class ContentTypeUtils {
    public static final String VIRTUAL_UNKNOWN = "Unknown";

    public static ContentType getContentType(String type, ContentType defaultValue) {
        try {
            // valueOf needs the exact constant name, case included. Unknown names give
            // defaultValue, but a null type throws NullPointerException, which this catch does not
            // handle.
            return ContentType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @DrawableRes
    public static int getIconResFromContentType1(ContentType type,
                                                 @DrawableRes int defaultIconResId) {
        switch (type) {
            case VIDEO_JW:
            case VIDEO_IGN:
                // Both video types share one icon, and every other type uses the caller's default.
                return R.drawable.ic_feed_video;
            case TEST_SCREENING:
                return R.drawable.ic_feed_test_screening;
            default:
                return defaultIconResId;
        }
    }
}
