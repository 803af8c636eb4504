/*
 * Creates a new UiBuilder for a builder type constant on each call.
 */
package com.zennezo.ui.survey;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class UiBuilderFactory {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TYPE_QUESTION, TYPE_INSTANT_ANSWER})
    public @interface Type {
    }

    public static final int TYPE_QUESTION = 0;
    public static final int TYPE_INSTANT_ANSWER = 1;

    @NonNull
    public static UiBuilder getInstance(@Type final int type) {
        // TYPE_QUESTION gives a QuestionUiBuilder2 and TYPE_INSTANT_ANSWER an
        // InstantAnswersUiBuilder2; any other int, which the @Type annotation only flags at lint
        // time, throws IllegalArgumentException.
        switch (type) {
            case TYPE_QUESTION:
                return new QuestionUiBuilder2();
            case TYPE_INSTANT_ANSWER:
                return new InstantAnswersUiBuilder2();
            default:
                throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }
}
