/*
 * Pairs a survey with its Rollups result; SurveyDetailLoader creates one only when the result is
 * non-null.
 */
package com.zennezo.ui.survey;

public final class SurveyResult {
    public final Survey survey;
    public final Rollups result;

    public SurveyResult(Survey survey, Rollups result) {
        this.survey = survey;
        this.result = result;
    }
}
