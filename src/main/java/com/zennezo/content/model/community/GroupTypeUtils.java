/*
 * Converts between group-type strings and the GroupType enum. getType matches enum constant names
 * and falls back to a default chosen by the caller. parseType and toAPIType map the strings BOARD,
 * GROUP_LITHIUM and GROUP_RUBY to and from GroupType. parseType reports unexpected or empty input
 * through Log.crashlytics before it returns a fallback.
 */
package com.zennezo.content.model.community;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.utils.log.Log;

public final class GroupTypeUtils {
    public static final String BOARD = "Board";
    public static final String GROUP_LITHIUM = "Group";
    public static final String GROUP_RUBY = "RubyGroup";
    public static final String VIRTUAL_UNKNOWN = "Unknown";

    /**
     * Matches the exact enum constant name, such as "BOARD" and not "Board". Null, empty or
     * unmatched input returns defaultType, which may itself be null.
     */
    public static GroupType getType(String type, GroupType defaultType) {
        if (!TextUtils.isEmpty(type)) {
            try {
                return GroupType.valueOf(type);
            } catch (IllegalArgumentException ex) {
                return defaultType;
            }
        }
        return defaultType;
    }

    public static GroupType parseType(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case GROUP_RUBY:
                    return GroupType.GROUP_OLD;
                case GROUP_LITHIUM:
                    return GroupType.GROUP;
                case BOARD:
                    return GroupType.BOARD;
                default:
                    // Any string other than the three known ones is reported and becomes UNKNOWN.
                    Log.crashlytics(LOG_TAG, "Unknown group type: " + type);
                    return GroupType.UNKNOWN;
            }
        } else {
            Log.crashlytics(LOG_TAG, "Group type null or empty");
            // Empty or null input falls back to GROUP_OLD, not UNKNOWN as an unrecognised string
            // does.
            return GroupType.GROUP_OLD;
        }
    }

    public static String toAPIType(@NonNull GroupType groupType) {
        switch (groupType) {
            case GROUP_OLD:
                return GROUP_RUBY;
            case BOARD:
                return BOARD;
            case GROUP:
                return GROUP_LITHIUM;
            // Any other constant, UNKNOWN included, maps to "Unknown". parseType turns that back
            // into UNKNOWN, after logging it as unknown.
            default:
                return VIRTUAL_UNKNOWN;
        }
    }

    public static final String LOG_TAG = GroupTypeUtils.class.getName();
}
