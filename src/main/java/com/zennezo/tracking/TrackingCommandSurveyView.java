/*
 * Records that a user viewed a survey. Unlike the other commands here, execute ignores the
 * TrackingManager2 argument. It builds a TrackSurveyViewed command from the user id, the survey id
 * and the current time and submits it with the given Context. It reports a 2000 ms delay, and a
 * survey id of -1 makes it unsupported.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.content.commands.TrackSurveyViewed;

public class TrackingCommandSurveyView implements TrackingCommand {
    public final long userId;
    public final long surveyId;

    public TrackingCommandSurveyView(long userId, long surveyId) {
        this.userId = userId;
        this.surveyId = surveyId;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // The time is read when execute runs, not when the command is constructed.
        TrackSurveyViewed.from(
                userId,
                surveyId,
                System.currentTimeMillis()
        ).submit(context, null);
    }

    @Override
    public String getId() {
        // Example: user 5 and survey 42 give "5:8:42". The same user viewing the same survey twice
        // yields the same id.
        return userId + ":" + getType() + ":" + surveyId;
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // -1 marks a missing survey. The user id is not checked.
        return surveyId != -1L;
    }

    @Override
    public long getDelay() {
        return 2000;
    }

    @Override
    public String getGroupId() {
        return "view";
    }

    @Override
    public int getType() {
        return 8;
    }

    @NonNull
    @Override
    public String toString() {
        // surveyId appears twice in the output: once inside the id and once after the dash.
        return "SURVEY_VIEW[" + getId() + "] - " + surveyId;
    }
}
