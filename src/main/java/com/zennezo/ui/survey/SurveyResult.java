package com.zennezo.ui.survey;

/**
 * Success value of SurveyDetailLoader, where result is never null.
 */
public final class SurveyResult {
    public final Survey survey;
    public final ProgressCache result;

    public SurveyResult(Survey survey, ProgressCache result) {
        this.survey = survey;
        this.result = result;
    }
}
