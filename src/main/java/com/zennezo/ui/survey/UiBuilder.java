/*
 * Contract for objects that build the UI of one survey question inside a ConstraintLayout, report
 * button clicks and other interaction through Callback, and save and restore their state as a
 * Bundle.
 */
package com.zennezo.ui.survey;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public interface UiBuilder {
    interface Callback {
        /**
         * Receives the question together with the response state the user gave for it.
         */
        void onNextButtonClicked(@NonNull Question question, @NonNull QuestionState state);

        void onSurveyInteraction();
    }

    void recycle();

    void setRestoredInstanceState(@Nullable Bundle savedState);

    void setContentParent(@NonNull ConstraintLayout contentParent);

    void setCallback(@NonNull Callback callback);

    void setQuestion(@NonNull Question question, @Nullable QuestionState state);

    boolean isInstantAnswers();

    void build();

    @Nullable
    Bundle onSaveInstanceState();

    /**
     * @return User response to the question or {@code null} if there is no one.
     */
    @Nullable
    QuestionState getQuestionState();
}
