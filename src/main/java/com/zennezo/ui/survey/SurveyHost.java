/*
 * Host that a question page reports answer selections, rollup changes and resets to.
 */
package com.zennezo.ui.survey;

public interface SurveyHost {
    /**
     * Invoked when answer is chosen.
     */
    void onAnswerSelected(SurveyQuestion question, SurveyOption option);

    void onRollupChanged(SurveyQuestion question, SurveyAnswers answers);

    void onReset();
}
