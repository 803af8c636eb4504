package com.zennezo.ui.survey;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.SurveyActivity;

import java.util.List;

/**
 * The survey of a feed card: it resumes the survey at the question its state stands on (the first
 * question for a new state) and hands that question to the callback, which binds the card. The
 * state is the one the survey screen returns or the card saved, so a card recreated or returned
 * to shows the same question again.
 */
public final class SurveyCardFlow {

    @NonNull
    public final Survey survey;
    @NonNull
    public final SurveyState state;
    @Nullable
    public SurveyCallback callback;

    public SurveyCardFlow(@NonNull Survey survey, @NonNull SurveyState state) {
        this.survey = survey;
        this.state = state;
    }

    /**
     * Shows the current question. A state without a position starts at the first question of the
     * survey (recorded as the first id of the state's branch).
     *
     * @throws IllegalArgumentException when the state names a question this survey doesn't have
     *                                  (a state of another survey or of an older copy of it), or
     *                                  when the survey has no questions.
     */
    public void start() {
        List<Long> branch = state.getBranchIds();
        int position = state.getPosition();
        long questionId;
        if (position >= 0 && position < branch.size()) {
            questionId = branch.get(position);
        } else {
            position = 0;
            if (branch.isEmpty()) {
                if (survey.questions == null || survey.questions.isEmpty()) {
                    throw new IllegalArgumentException("Survey " + survey.id + " has no questions");
                }
                questionId = ((SurveyQuestion) survey.questions.get(0)).questionId;
                branch.add(questionId);
            } else {
                questionId = branch.get(0);
            }
        }
        SurveyQuestion question = survey.questionsById != null
                ? (SurveyQuestion) survey.questionsById.get(questionId) : null;
        if (question == null) {
            throw new IllegalArgumentException("No question for position: " + position);
        }
        state.setPosition(position);
        if (callback != null) {
            callback.onSurveyLoaded(survey, question);
        }
    }

    /**
     * The card's footer: the answers of the question shown go into the state, and the survey
     * screen takes the survey on from there (the answered question with its results, then the
     * next one); the state comes back with its result.
     *
     * @throws IllegalArgumentException when the answers are not for the question shown
     */
    @NonNull
    public Intent openSurvey(@NonNull Context context, @NonNull SurveyAnswers answers,
            String referrer, String screen) {
        FlowResolver.from(survey, state).setCurrentQuestionState(ChoiceValue.toQuestionState(answers));
        return SurveyActivity.createIntent(context, survey.id, survey.type, state, referrer, false, true, screen);
    }
}
