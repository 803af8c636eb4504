/*
 * Callback for a loaded survey with one of its questions, or for an error message.
 */
package com.zennezo.ui.survey;

public interface SurveyCallback {
    void onSurveyLoaded(Survey survey, SurveyQuestion question);

    void showError(String message);
}
