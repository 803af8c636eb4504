/*
 * Pairs a Survey with a display title; the id comes from the survey.
 */
package com.zennezo.ui.survey;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public class CommunitySurvey {

    public static final long NO_ID = -1;

    @NonNull
    public final Survey survey;

    @NonNull
    public final String title;

    public CommunitySurvey(@NonNull Survey survey, @NonNull String title) {
        this.survey = survey;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        CommunitySurvey survey1 = (CommunitySurvey) obj;
        // Two instances are equal only when both their survey and their title are equal. hashCode
        // hashes the same two fields, so the objects work as map or set keys.
        return survey.equals(survey1.survey) && title.equals(survey1.title);
    }

    @NonNull
    @Override
    public String toString() {
        // Labels the survey id and the title as mSurveyId and mFirstQuestionTitle.
        return "CommunitySurvey{" +
                "mSurveyId=" + survey.getId() +
                ", mFirstQuestionTitle='" + title + '\'' +
                '}';
    }

    public long getId() {
        return survey.getId();
    }

    @NonNull
    public Survey getSurvey() {
        return survey;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(survey, title);
    }
}
