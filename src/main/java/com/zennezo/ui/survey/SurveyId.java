/*
 * Wraps one survey id, the value SurveyListLoader produces.
 */
package com.zennezo.ui.survey;

public final class SurveyId {
    public final long id;

    public SurveyId(long id) {
        this.id = id;
    }
}
