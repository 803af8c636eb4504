/*
 * Records the start of a survey by passing the source, survey name and survey id to
 * trackSurveyStart. It runs with no delay. Its id depends only on the survey id, and a survey id
 * of -1 makes it unsupported.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class TrackingCommandSurveyStart implements TrackingCommand {
    public final String source;
    public final long surveyId;
    public final String surveyName;

    public TrackingCommandSurveyStart(@Nullable String source, @NonNull String surveyName, long surveyId) {
        this.source = source;
        this.surveyName = surveyName;
        this.surveyId = surveyId;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // The source may be null. The name is marked non-null in the constructor.
        manager.trackSurveyStart(source, surveyName, surveyId);
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public String getId() {
        // Locale.US keeps the digits ASCII on any device locale. Example: survey 42 gives "9:42".
        // Source and name are not part of the id, so two starts of one survey share it.
        return String.format(Locale.US, "%d:%d", getType(), surveyId);
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    @Override
    public boolean isSupported() {
        // A survey id of -1 marks the command unsupported, whatever the source or name.
        return surveyId != -1L;
    }

    @Override
    public String getGroupId() {
        // Survey starts share the "survey" group, separate from the "view" group used by survey
        // views.
        return "survey";
    }

    @Override
    public int getType() {
        return 9;
    }

    @NonNull
    @Override
    public String toString() {
        return "SURVEY_START[" + surveyId + "]";
    }
}
