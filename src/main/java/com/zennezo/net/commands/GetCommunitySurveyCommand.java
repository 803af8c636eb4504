/*
 * Looks up a survey identifier for a category tag and a week, and returns it in a result Bundle.
 * onBuildRequest adds the tag path and the query parameters built from tagValue and week.
 * onProcessHttpResponse reads the body as JSON, stores the id under EXTRA_SURVEY_ID and marks the
 * status as success. tagValue and week are carried through the parcel methods and take part in
 * equals and hashCode alongside the superclass state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.community.ResponseParsers;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetCommunitySurveyCommand extends GetCommunitySurveyBaseCommand {
    public static final String CLASS_NAME = GetCommunitySurveyCommand.class.getName();

    public static final String EXTRA_SURVEY_ID = CLASS_NAME.concat(".SURVEY_ID");

    public static final Parcelable.Creator<GetCommunitySurveyCommand> CREATOR =
            new Parcelable.Creator<GetCommunitySurveyCommand>() {
                public GetCommunitySurveyCommand createFromParcel(Parcel in) {
                    return new GetCommunitySurveyCommand(in);
                }

                public GetCommunitySurveyCommand[] newArray(int size) {
                    return new GetCommunitySurveyCommand[size];
                }
            };

    /**
     * Sent as the tagValue query parameter, while tagName is always the fixed value "category".
     */
    public final String tagValue;
    /**
     * Sent as a decimal string, so week 12 becomes week=12 in the query.
     */
    public final int week;

    public GetCommunitySurveyCommand(@NonNull Account account, String tagValue, int week) {
        super(account);
        this.tagValue = tagValue;
        this.week = week;
    }

    public GetCommunitySurveyCommand(Parcel in) {
        super(in);
        tagValue = in.readString();
        // Reads in the order writeToParcel writes: superclass state, then tagValue, then week.
        week = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(tagValue);
        out.writeInt(week);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // Query parameters are appended in this order, and Uri.Builder encodes each key and value,
        // so a tagValue containing spaces or an ampersand is escaped rather than splitting the
        // query.
        String url = uriBuilder
                .appendEncodedPath("tag")
                .appendQueryParameter("tagName", "category")
                .appendQueryParameter("tagValue", tagValue)
                .appendQueryParameter("week", String.valueOf(week))
                .appendQueryParameter("clientVersion", String.valueOf(SURVEY_CLIENT_VERSION))
                .toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public void onProcessHttpResponse(int httpStatus,
                                      @NonNull Response response,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle results)
            throws JSONException, IOException {
        // Starts as null so the finally block can still run when getJsonReader throws before any
        // reader is assigned.
        JsonReader reader = null;
        try {
            reader = getJsonReader(body);
            long surveyId = ResponseParsers.readIncompleteSurveyId(reader);
            // Success is recorded only after the id has been read. A JSONException or IOException
            // from parsing propagates out with no status set here, after the reader has been
            // closed in the finally block.
            results.putLong(EXTRA_SURVEY_ID, surveyId);
            Status.SUCCESS.setStatus(results, httpStatus);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Uses the same fields as equals, superclass state plus tagValue and week, so equal commands
     * always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), tagValue, week);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a
        // GetCommunitySurveyCommand, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GetCommunitySurveyCommand that = (GetCommunitySurveyCommand) o;
        // The cheap int comparison runs first, and the string comparison runs only when the weeks
        // match.
        return week == that.week && tagValue.equals(that.tagValue);
    }

}
