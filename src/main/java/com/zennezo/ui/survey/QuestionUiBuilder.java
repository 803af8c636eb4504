package com.zennezo.ui.survey;

import androidx.annotation.NonNull;

/**
 * An interface to create question UI.
 */
public interface QuestionUiBuilder {
    // there are two question types - SingleChoice and MultipleChoice
    void setSurvey(@NonNull Survey survey);
}
