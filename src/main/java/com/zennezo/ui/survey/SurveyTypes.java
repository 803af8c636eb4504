/*
 * Maps a survey's tags to one of the survey type constants.
 */
package com.zennezo.ui.survey;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class SurveyTypes {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {UNKNOWN, TYPE_DEFAULT, TYPE_HEALTH})
    public @interface Type {
    }

    public static final int UNKNOWN = -1;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_HEALTH = 1;

    /**
     * Resolves the survey type from the given survey tags.
     */
    @Type
    public static int fromSurvey(@Nullable List<Tag> tags) {
        // A null or empty tag list, or one with no matching tag, yields TYPE_DEFAULT; UNKNOWN is
        // never returned here.
        if (tags != null) {
            for (Tag tag : tags) {
                // Both the name and the value must equal "exposure-registry"; the first such tag
                // decides.
                if ("exposure-registry".equals(tag.getValue()) &&
                        "exposure-registry".equals(tag.getName())) {
                    return TYPE_HEALTH;
                }
            }
        }
        return TYPE_DEFAULT;
    }
}
