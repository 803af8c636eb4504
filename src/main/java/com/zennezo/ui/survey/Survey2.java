/*
 * Pairs a Survey with its first question's title and a mutable State. Equality and hashing use
 * only the survey and the title, so changing state.value leaves them unchanged and keeps an
 * instance findable in hash collections.
 */
package com.zennezo.ui.survey;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class Survey2 {
    public final Survey survey;
    @NonNull
    public final String firstQuestionTitle;
    /** The card's state; value 1 is a completed survey (the group screen loads incomplete ones: 0). */
    public final State state = new State();

    public static final class State {
        public int value;
    }

    public Survey2(Survey survey, @NonNull String firstQuestionTitle) {
        this.survey = survey;
        this.firstQuestionTitle = firstQuestionTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Survey2 that = (Survey2) o;
        // Survey overrides no equals, so surveys compare by reference, and two Survey objects with
        // the same id are not equal.
        return survey.equals(that.survey) && firstQuestionTitle.equals(that.firstQuestionTitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(survey, firstQuestionTitle);
    }

    @NonNull
    @Override
    public String toString() {
        return "CommunitySurvey{" +
                "mSurveyId=" + survey.id +
                ", mFirstQuestionTitle='" + firstQuestionTitle + '\'' +
                '}';
    }
}
