/*
 * Builds a three-question survey in memory and drives FlowResolver through it. A Shown callback
 * records the last question shown and whether the survey ended, and with which url. flow() builds
 * a fresh survey and state for each test, and answer() sets the current question's state to one
 * chosen option. Each test calls moveFirst before moveNext or moveBack, then checks the shown
 * question, the position, the walked branch ids or the ending url.
 */
package com.zennezo.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The survey screen's walker on the survey as the service sends it: it starts at the first
 * question, follows a chosen option's next question or else the survey order, ends with the
 * completion or disqualification url, holds on a required question without an answer, and goes
 * back along the path it walked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowResolverTest {

    /** A chosen option as the state keeps it (the answer id only). */
    private static final class Chosen extends Value {
        /**
         * Wraps a single answer id, which is how an answered option reaches the flow in these
         * tests.
         */
        Chosen(long answerId) {
            super(answerId);
        }

        Chosen(Parcel parcel) {
            super(parcel);
        }
    }

    /**
     * Keeps only the latest question and result; ended tells a call to onResult apart from no
     * call, even when the url is null.
     */
    private static final class Shown implements FlowResolver.Callback {
        SurveyQuestion question;
        String result;
        boolean ended;

        @Override
        public void onQuestion(@NonNull Survey survey, @NonNull SurveyQuestion question) {
            this.question = question;
        }

        @Override
        public void onResult(@NonNull Survey survey, @Nullable String url) {
            ended = true;
            result = url;
        }
    }

    private Survey survey;

    /** Question 1: option 10 leads to question 3, option 11 goes on in order; 2 and 3 follow. */
    private FlowResolver flow(Shown shown) {
        // The survey and its state are both built with the same value, 5.
        survey = new Survey(5);
        survey.completionUrl = "https://example.com/done";
        survey.disqualificationUrl = "https://example.com/out";
        // Each question goes into both the ordered list and the id map, so it can be reached by
        // survey order and by id.
        survey.questions = new ArrayList();
        survey.questionsById = new HashMap();
        for (long id : new long[]{1, 2, 3}) {
            SurveyQuestion q = new SurveyQuestion(id);
            // Every question is required, so moving on from an unanswered one holds.
            q.required = true;
            survey.questions.add(q);
            survey.questionsById.put(id, q);
        }
        SurveyQuestion first = survey.getQuestion(1);
        SurveyOption jump = new SurveyOption(10);
        // Option 10 jumps to question 3 and skips question 2. Option 11 has no next question, so
        // survey order applies, and option 12 disqualifies.
        jump.nextQuestionId = 3;
        SurveyOption plain = new SurveyOption(11);
        SurveyOption out = new SurveyOption(12);
        out.disqualified = true;
        first.options.addAll(Arrays.asList(jump, plain, out));
        survey.getQuestion(2).options.add(new SurveyOption(20));
        survey.getQuestion(3).options.add(new SurveyOption(30));
        FlowResolver flow = FlowResolver.from(survey, new SurveyState(5));
        flow.callback = shown;
        return flow;
    }

    private static void answer(FlowResolver flow, long questionId, long optionId) {
        // A fresh state for the question, holding the one chosen option.
        QuestionState state = new QuestionState(questionId);
        state.set(new Chosen(optionId));
        flow.setCurrentQuestionState(state);
    }

    @Test
    public void startsAtTheFirstQuestionAndFollowsTheChosenOption() {
        Shown shown = new Shown();
        FlowResolver flow = flow(shown);

        assertTrue(flow.moveFirst());
        assertEquals(1, shown.question.questionId);
        // The position counts from 0 along the walked path.
        assertEquals(0, flow.surveyState.getPosition());

        answer(flow, 1, 10);
        assertTrue(flow.moveNext());
        assertEquals(3, shown.question.questionId);
        // The branch ids record the walked path: jumping from 1 to 3 gives [1, 3], without 2.
        assertEquals(Arrays.asList(1L, 3L), flow.surveyState.getBranchIds());
    }

    @Test
    public void goesOnInSurveyOrderAndEndsWithTheCompletionUrl() {
        Shown shown = new Shown();
        FlowResolver flow = flow(shown);
        flow.moveFirst();

        answer(flow, 1, 11);
        assertTrue(flow.moveNext());
        assertEquals(2, shown.question.questionId);
        answer(flow, 2, 20);
        assertTrue(flow.moveNext());
        assertEquals(3, shown.question.questionId);
        answer(flow, 3, 30);

        // Past the last question, moveNext returns false and reports the completion url through
        // onResult.
        assertFalse(flow.moveNext());
        assertTrue(shown.ended);
        assertEquals("https://example.com/done", shown.result);
    }

    @Test
    public void aDisqualifyingOptionEndsWithTheDisqualificationUrl() {
        Shown shown = new Shown();
        FlowResolver flow = flow(shown);
        flow.moveFirst();
        answer(flow, 1, 12);

        assertFalse(flow.moveNext());
        assertTrue(shown.ended);
        assertEquals("https://example.com/out", shown.result);
    }

    @Test
    public void aRequiredQuestionWithoutAnAnswerHolds() {
        Shown shown = new Shown();
        FlowResolver flow = flow(shown);
        flow.moveFirst();
        // Cleared so that any new onQuestion call would show up in the checks below.
        shown.question = null;

        assertFalse(flow.moveNext());
        assertNull(shown.question);
        assertFalse(shown.ended);
    }

    @Test
    public void goesBackAlongTheWalkedPath() {
        Shown shown = new Shown();
        FlowResolver flow = flow(shown);
        flow.moveFirst();
        answer(flow, 1, 10);
        flow.moveNext();

        assertTrue(flow.moveBack());
        assertEquals(1, shown.question.questionId);
        assertEquals(0, flow.surveyState.getPosition());
        // On the first question there is nothing to go back to, so moveBack returns false.
        assertFalse(flow.moveBack());
    }
}
