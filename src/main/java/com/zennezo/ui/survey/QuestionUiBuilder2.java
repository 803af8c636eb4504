package com.zennezo.ui.survey;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ad.webbridge.MediaSupport;
import app.ad.webbridge.TrackJsonHelper;

/**
 * Question page of a survey (page type 0): one check box per option. A click goes to the host
 * (reset, then the chosen option) and then to the answer recorder, which keeps a single choice
 * question to one checked box and leaves a multiple choice question's other boxes as they are.
 * The survey screen also hands it the survey and the answers' rollups; with rollups for the
 * question, the footer offers the results instead of the next question.
 */
public class QuestionUiBuilder2 extends BaseQuestionController implements QuestionUiBuilder {

    public Survey survey;

    /** Response counts of the survey's questions; null when the screen has none. */
    public Rollups progressCache;

    /** Chosen by bind for the question shown: single or multiple choice. */
    public AnswerRecorder answerRecorder = new TrackJsonHelper(0);

    @Override
    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    @Override
    public int getElementType() {
        return 1;
    }

    @Override
    public void bind(ConstraintLayout parent, SurveyQuestion question, SurveyHost callback, Bundle state) {
        // Type 1 is a multiple choice question; every other type keeps one box checked.
        answerRecorder = question.type == 1 ? new MediaSupport(0) : new TrackJsonHelper(0);
        super.bind(parent, question, callback, state);
    }

    @Override
    public boolean shouldRollup(SurveyQuestion question) {
        Rollups rollups = progressCache;
        return rollups != null
                && rollups.getQuestionStats(question.questionId).getTotalResponsesCount() > 0;
    }

    @Override
    public void bindQuestion(QuestionViewHolder holder, SurveyQuestion question, SurveyOption option) {
        ChoiceViewHolder choice = (ChoiceViewHolder) holder;
        choice.checkBox.setText(option.text);
        choice.question = option;
        choice.fragment = this;
    }

    /** Checks the boxes of the chosen options and clears the others. */
    @Override
    public void onAnswerSelected(SurveyAnswers answers) {
        for (QuestionViewHolder holder : viewHolders) {
            if (holder instanceof ChoiceViewHolder) {
                ChoiceViewHolder choice = (ChoiceViewHolder) holder;
                SurveyOption option = choice.question;
                choice.checkBox.setChecked(option != null && answers != null
                        && answers.selected.get(option.id) != null);
            }
        }
    }
}
