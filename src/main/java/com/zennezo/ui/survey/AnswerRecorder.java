/*
 * Receives the page's option holders and the selected option, which may be null.
 */
package com.zennezo.ui.survey;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface AnswerRecorder {
    void onQuestionsLoaded(@NonNull ArrayList<QuestionViewHolder> options, @Nullable SurveyOption answer);
}
