/*
 * Maps the API's question type strings to the int constants used in the UI.
 */
package com.zennezo.ui.survey;

import androidx.annotation.Nullable;

/**
 * Question types.
 */
public final class QuestionTypes {
    public static final int TYPE_SINGLE_CHOICE = 0;
    public static final int TYPE_MULTI_CHOICE  = 1;

    public static final int UNKNOWN = -1;

    /**
     * Matching is exact and case-sensitive: "SingleChoice" gives 0 and "MultipleChoice" gives 1.
     * null, or any other string, gives UNKNOWN.
     */
    public static int fromApiType(@Nullable String type) {
        if (type != null) {
            switch (type) {
                case "SingleChoice":
                    return QuestionTypes.TYPE_SINGLE_CHOICE;
                case "MultipleChoice":
                    return QuestionTypes.TYPE_MULTI_CHOICE;
            }
        }
        return QuestionTypes.UNKNOWN;
    }
}
