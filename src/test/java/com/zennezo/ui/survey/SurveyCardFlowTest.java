/*
 * Each test builds a survey whose questions sit both in an ordered list and in a map by id, and
 * pairs it with a state of the same id. It attaches a recording callback, calls start, and checks
 * what the callback received and how the state was left. A state may carry a recorded branch of
 * question ids and a position in that branch, and start must resume from them.
 */
package com.zennezo.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The feed card's survey: a new state starts at the first question, a returned state resumes at
 * its question, and a state naming a question the survey lacks is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SurveyCardFlowTest {

    /**
     * Questions keep the order of the given ids in the list and are also put in the map by id;
     * with no ids the survey has no questions, as the last test needs.
     */
    private static Survey survey(long id, long... questionIds) {
        Survey survey = new Survey(id);
        survey.questions = new ArrayList();
        survey.questionsById = new HashMap();
        for (long qid : questionIds) {
            SurveyQuestion q = new SurveyQuestion(qid);
            survey.questions.add(q);
            survey.questionsById.put(qid, q);
        }
        return survey;
    }

    /**
     * Keeps the last survey and question it was handed; showError fails the test, and that
     * AssertionError is not caught by the foreign-state test's catch, so no test here passes
     * through the error path.
     */
    private static final class Shown implements SurveyCallback {
        Survey survey;
        SurveyQuestion question;

        @Override
        public void onSurveyLoaded(Survey survey, SurveyQuestion question) {
            this.survey = survey;
            this.question = question;
        }

        @Override
        public void showError(String message) {
            fail("no error expected");
        }
    }

    @Test
    public void newStateStartsAtTheFirstQuestion() {
        Survey survey = survey(7, 11, 12);
        SurveyState state = new SurveyState(7);
        SurveyCardFlow flow = new SurveyCardFlow(survey, state);
        Shown shown = new Shown();
        flow.callback = shown;

        flow.start();

        assertSame(survey, shown.survey);
        assertEquals(11, shown.question.questionId);
        // A fresh state is filled by start: position 0 of a branch holding only the first
        // question's id, 11.
        assertEquals(0, state.getPosition());
        assertEquals(1, state.getBranchIds().size());
        assertEquals(Long.valueOf(11), state.getBranchIds().get(0));
    }

    @Test
    public void returnedStateResumesAtItsQuestion() {
        Survey survey = survey(7, 11, 12, 13);
        SurveyState state = new SurveyState(7);
        // The recorded branch is 11 then 13, so position 1 means 13, while index 1 of the survey's
        // own list is 12; showing 13 proves resumption follows the branch, not the list.
        state.getBranchIds().add(11L);
        state.getBranchIds().add(13L);
        state.setPosition(1);
        Shown shown = new Shown();
        SurveyCardFlow flow = new SurveyCardFlow(survey, state);
        flow.callback = shown;

        flow.start();

        assertEquals(13, shown.question.questionId);
        assertEquals(1, state.getPosition());
    }

    @Test
    public void foreignStateIsRefusedWithoutShowingAnything() {
        Survey survey = survey(7, 11);
        SurveyState state = new SurveyState(7);
        // 99 is not a key of the survey's map.
        state.getBranchIds().add(99L);
        state.setPosition(0);
        Shown shown = new Shown();
        SurveyCardFlow flow = new SurveyCardFlow(survey, state);
        flow.callback = shown;
        try {
            flow.start();
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            // The question stays null, so nothing reached the callback before start threw.
            assertNull(shown.question);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void surveyWithoutQuestionsIsRefused() {
        // No callback is set, so the test passes only if start throws IllegalArgumentException
        // before it would use one.
        new SurveyCardFlow(survey(7), new SurveyState(7)).start();
    }
}
