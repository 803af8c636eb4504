/*
 * Walks a user through a survey's questions and keeps the path in a shared SurveyState. That state
 * holds the ordered ids of visited questions (the branch), the current position in it, the result
 * urls and each question's answer state. Every move goes through resolveQuestion, which reads or
 * appends a branch entry and saves the position, and then reports the question to the optional
 * Callback. moveNext takes the next id from the selected options or from survey order, or ends the
 * flow with a result url through onResult. It returns false until the current question has a
 * state, which setCurrentQuestionState stores.
 */
package com.zennezo.ui.survey;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import com.zennezo.utils.log.Log;

import java.util.List;

public class FlowResolver {

    /**
     * Position of a state with no question shown yet. moveNext treats it as the start of the
     * survey, and checkPosition rejects it.
     */
    public static final int NO_POSITION = -1;

    public interface Callback {

        void onQuestion(@NonNull Survey survey, @NonNull SurveyQuestion question);

        void onResult(@NonNull Survey survey, @Nullable String url);
    }

    @NonNull
    public final Survey survey;
    @NonNull
    public final SurveyState surveyState;
    /**
     * Optional listener. Every move method skips notifying when it is null but still changes the
     * state.
     */
    @Nullable
    public Callback callback;

    public FlowResolver(@NonNull Survey survey, @NonNull SurveyState surveyState) {
        this.survey = survey;
        this.surveyState = surveyState;
        // Copies the survey's urls only into fields that are still null, so urls a restored state
        // got from earlier answers are kept.
        initUrls();
    }

    public static void checkPosition(int position) {
        if (position == NO_POSITION) {
            throw new IllegalArgumentException("Position is not set");
        }
    }

    @NonNull
    public static FlowResolver from(@NonNull Survey survey, @NonNull SurveyState surveyState) {
        return new FlowResolver(survey, surveyState);
    }

    /**
     * Gets the question at a branch position. When position equals the branch size, the supplier
     * gives a new id that is appended. Otherwise the stored id is reused and the supplier is never
     * called. For example, with branch [7, 9], position 2 appends the supplied id and position 1
     * gives question 9. A negative position, or an id with no question, throws
     * IllegalArgumentException.
     */
    @NonNull
    public final SurveyQuestion resolveQuestion(int position, @NonNull Supplier<Long> ordSupplier) {
        checkPosition(position);
        SurveyQuestion question = null;
        if (position >= 0) {
            long nextQuestionId;
            if (position == surveyState.getBranchIds().size()) {
                nextQuestionId = ordSupplier.get();
                surveyState.getBranchIds().add(nextQuestionId);
            } else {
                nextQuestionId = surveyState.getBranchIds().get(position);
            }
            surveyState.setPosition(position);
            question = survey.getQuestion(nextQuestionId);
        }
        if (question == null) {
            throw new IllegalArgumentException("No question for position: " + position);
        }
        return question;
    }

    /**
     * Keeps branch entries 0..position and drops the rest from the end. For example, size 5 and
     * position 2 removes indices 4 and 3, leaving 3 ids.
     */
    public final void trimQuestionIds(int position) {
        List<Long> branchIds = surveyState.getBranchIds();
        for (int i = branchIds.size() - 1; i > position; i--) {
            branchIds.remove(i);
        }
    }

    /**
     * Supplier for moves to an already visited position. It is called, and throws, only if that
     * position turns out to be the branch end.
     */
    public static Long previousIdUnsupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Id of the first question in survey order; an empty question list makes get(0) throw.
     */
    private Long firstQuestionId() {
        return survey.getQuestions().get(0).getId();
    }

    public static Long boxQuestionId(long questionId) {
        return questionId;
    }

    /**
     * Used by restorePosition, which expects the saved position to be in the branch already.
     */
    public static Long restoredIdUnsupported() {
        throw new UnsupportedOperationException();
    }

    public final void initUrls() {
        if (surveyState.getCompletionUrl() == null) {
            surveyState.setCompletionUrl(survey.getCompletionUrl());
        }
        if (surveyState.getDisqualificationUrl() == null) {
            surveyState.setDisqualificationUrl(survey.getDisqualificationUrl());
        }
    }

    public boolean moveBack() {
        // From position 0 or NO_POSITION this is negative, so the method returns false and nothing
        // changes.
        int position = surveyState.getPosition() - 1;
        if (position >= 0) {
            SurveyQuestion question = resolveQuestion(position, FlowResolver::previousIdUnsupported);
            if (callback != null) {
                callback.onQuestion(survey, question);
            }
            return true;
        }
        return false;
    }

    public boolean moveFirst() {
        // If the branch already has an entry 0, that id is reused instead of the survey's first
        // question.
        SurveyQuestion question = resolveQuestion(0, this::firstQuestionId);
        if (callback != null) {
            callback.onQuestion(survey, question);
        }
        return true;
    }

    public boolean moveNext() {
        int position = surveyState.getPosition();
        if (position == FlowResolver.NO_POSITION) {
            return moveFirst();
        }
        Survey survey = this.survey;
        SurveyQuestion question = survey.getQuestion(surveyState.getBranchIds().get(position));
        QuestionState questionState = surveyState.get(question.getId());
        // This fails when there is no state, or when a required question has no values; an
        // optional question may go on empty.
        if (questionState == null ||
                !questionState.hasValues() && question.isRequired()) {
            Log.e("FlowResolver",
                    "User selection required: question id = " + question.getId());
            return false;
        }
        // "x" means the flow goes on without a result url
        String disqualificationUrl = "x";
        // Stays NO_ID unless a selected option names a next question.
        long nextQuestionId = Answer.NO_ID;
        // Options are checked in list order. Each selected option overrides the state's urls with
        // any it carries. The first selected option that disqualifies, completes or names a next
        // question ends the scan, and disqualifying is checked before completing.
        for (SurveyOption answer : question.options) {
            if (questionState.getValue(answer.getId()) != null) {
                String answerDisqualificationUrl = answer.getDisqualificationUrl();
                String completionUrl = answer.getCompletionUrl();
                if (answerDisqualificationUrl != null) {
                    surveyState.setDisqualificationUrl(answerDisqualificationUrl);
                }
                if (completionUrl != null) {
                    surveyState.setCompletionUrl(completionUrl);
                }
                if (answer.isDisqualified()) {
                    disqualificationUrl = surveyState.getDisqualificationUrl();
                    break;
                } else if (answer.isSurveyCompleted()) {
                    disqualificationUrl = surveyState.getCompletionUrl();
                    break;
                } else if (answer.getNextQuestionId() != Answer.NO_ID) {
                    nextQuestionId = answer.getNextQuestionId();
                    break;
                }
            }
        }
        // A result url ends the flow: that url, possibly null, goes to onResult, and the position
        // does not change.
        if (!TextUtils.equals(disqualificationUrl, "x")) {
            if (callback != null) {
                callback.onResult(survey, disqualificationUrl);
            }
            return false;
        }
        // With no branching answer, the flow goes on with the next question in survey order. After
        // the last question, the survey completes with the state's completion url.
        if (nextQuestionId == Answer.NO_ID) {
            List<SurveyQuestion> questions = survey.getQuestions();
            int questionPosition = questions.indexOf(question);
            // If the current question is not in the survey list, the id stays NO_ID and the crash
            // log below runs.
            if (questionPosition != -1) {
                int nextQuestionPosition = questionPosition + 1;
                if (nextQuestionPosition >= questions.size()) {
                    // survey completed
                    if (callback != null) {
                        callback.onResult(survey, surveyState.getCompletionUrl());
                    }
                    return false;
                }
                SurveyQuestion nextQuestion = questions.get(nextQuestionPosition);
                nextQuestionId = nextQuestion.getId();
            }
        }
        if (nextQuestionId != Answer.NO_ID) {
            final long resolvedQuestionId = nextQuestionId;
            // The computed id is used only when position + 1 is the branch end. An entry already
            // stored there is reused, and this holds because a changed answer trims later entries.
            SurveyQuestion nextQuestion = resolveQuestion(position + 1, () -> boxQuestionId(resolvedQuestionId));
            if (callback != null) {
                callback.onQuestion(survey, nextQuestion);
            }
            return true;
        }
        Log.crashlytics("FlowResolver",
                "No question found. Survey = " + survey.getId() +
                        ", question = " + question.getId() + ", next question id (missing) = " + nextQuestionId);
        return false;
    }

    /**
     * Shows the saved question again and throws if no position was ever set.
     */
    public boolean restorePosition() {
        int position = surveyState.getPosition();
        checkPosition(position);
        SurveyQuestion question = resolveQuestion(position, FlowResolver::restoredIdUnsupported);
        if (callback != null) {
            callback.onQuestion(survey, question);
        }
        return true;
    }

    @NonNull
    public Survey getSurvey() {
        return survey;
    }

    @NonNull
    public SurveyState getSurveyState() {
        return surveyState;
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * Stores the answer for the question at the current position, and throws if the state belongs
     * to another question.
     */
    public void setCurrentQuestionState(@NonNull QuestionState questionState) {
        int position = surveyState.getPosition();
        List<Long> questionIds = surveyState.getBranchIds();
        long currQuestionId = questionIds.get(position);
        if (questionState.getQuestionId() != currQuestionId) {
            throw new IllegalArgumentException("Wrong question id. Was = " +
                    questionState.getQuestionId() + ", expected = " + currQuestionId);
        }
        // Only a state that differs from the stored one trims the branch. Later entries built from
        // the old answer are then dropped, and moveNext works them out again. An unchanged answer
        // keeps the path for moving forward again.
        if (!questionState.equals(surveyState.get(currQuestionId))) {
            trimQuestionIds(position);
            surveyState.addQuestionState(questionState);
        }
    }
}
