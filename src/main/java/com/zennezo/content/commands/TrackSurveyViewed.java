/*
 * Builds a command that inserts one survey-view record for a user, survey and view time.
 */
package com.zennezo.content.commands;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEContract;
import com.zennezo.net.commands.ServiceCommand;

public final class TrackSurveyViewed {

    @NonNull
    public static ServiceCommand from(long userId, long surveyId, long dateViewed) {
        // The three values are inserted as one row by InsertCommand into the survey views table.
        ContentValues values = new ContentValues(3);
        values.put("user_id", userId);
        values.put("survey_id", surveyId);
        values.put("date_viewed", dateViewed);
        return new InsertCommand(WTEContract.SurveyViews.CONTENT_URI, values);
    }
}
