package com.zennezo.ui.survey;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One question of a survey as the survey service sends it (see ResponseParsers.readSurvey): its
 * options, and the free-text answer when one was given.
 */
public final class SurveyQuestion {
    /**
     * Question id.
     */
    public final long questionId;
    /**
     * The question's order in the survey (the service's "Order").
     */
    public int state;
    /**
     * 0 for a single choice, 1 for a multiple choice, -1 until set.
     */
    public int type = -1;
    /**
     * Zero-based position of the question on the survey's path; -1 until assigned.
     */
    public int index = -1;
    public boolean required;
    @Nullable
    public String text;
    @Nullable
    public CharSequence answer;
    public ArrayList<SurveyOption> options = new ArrayList<>();

    public SurveyQuestion(long questionId) {
        this.questionId = questionId;
    }

    public long getId() {
        return questionId;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Compares every field but the position on the path, which depends on how the survey was
     * walked.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurveyQuestion question = (SurveyQuestion) o;
        return questionId == question.questionId &&
                state == question.state &&
                type == question.type &&
                required == question.required &&
                TextUtils.equals(text, question.text) &&
                TextUtils.equals(answer, question.answer) &&
                Objects.equals(options, question.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(questionId, state, type, required, text, options);
    }
}
