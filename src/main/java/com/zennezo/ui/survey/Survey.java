package com.zennezo.ui.survey;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Survey {
    public final long id;
    /**
     * Stays -1 until assigned.
     */
    public int index = -1;

    public int type;

    @Nullable
    public String title;

    @Nullable
    public String description;

    @Nullable
    public ArrayList questions;

    @Nullable
    public HashMap extras;

    /**
     * How many times the survey may be shown; -1 without a cap.
     */
    public int displayCap = -1;
    @Nullable
    public String completionUrl;
    @Nullable
    public String disqualificationUrl;
    /**
     * The questions by id.
     */
    @Nullable
    public HashMap questionsById;
    /**
     * 1 when the survey is tagged as the exposure registry, 0 when not, -1 without tags.
     */
    public int exposureRegistry = -1;

    public Survey(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getDisplayCap() {
        return displayCap;
    }

    /**
     * The question of this id (the reader indexes every question by id), or null.
     */
    @Nullable
    public SurveyQuestion getQuestion(long questionId) {
        HashMap byId = questionsById;
        return byId != null ? (SurveyQuestion) byId.get(questionId) : null;
    }

    /**
     * The questions in survey order; the reader rejects a survey without any.
     */
    @SuppressWarnings("unchecked")
    public List<SurveyQuestion> getQuestions() {
        ArrayList list = questions;
        return list != null ? (List<SurveyQuestion>) list : new ArrayList<>();
    }

    @Nullable
    public String getCompletionUrl() {
        return completionUrl;
    }

    @Nullable
    public String getDisqualificationUrl() {
        return disqualificationUrl;
    }

    public int getType() {
        return type;
    }
}
