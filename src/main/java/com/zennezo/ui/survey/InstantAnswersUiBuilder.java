package com.zennezo.ui.survey;

import androidx.annotation.NonNull;

/**
 * A listener for instant answers.
 */
public interface InstantAnswersUiBuilder {
    /**
     * Receives the survey together with its response counts, both non-null.
     */
    void setRollups(@NonNull Survey survey, @NonNull Rollups rollups);
}
