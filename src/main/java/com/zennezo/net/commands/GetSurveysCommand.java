/*
 * Lists the community surveys for a given week number and returns them as two index-aligned arrays
 * in the output Bundle. The request path is the base URL plus "week", the week number and a
 * clientVersion query parameter taken from GetCommunitySurveyBaseCommand. SurveyJsonParser turns
 * the body into Survey objects, and the loop copies each survey's id and display cap into the
 * arrays. Callers read the arrays with getIds and getMaxViewsCount and pair them by index.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.Status;
import com.zennezo.ui.survey.Survey;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetSurveysCommand extends GetCommunitySurveyBaseCommand {

    public static final String TAG = GetSurveysCommand.class.getName();

    /**
     * API result extra containing array of ids (long).
     */
    public static final String EXTRA_IDS = TAG + ".IDS";

    /**
     * API result extra containing max views count.
     */
    public static final String EXTRA_VAX_VIEWS = TAG + ".VAX_VIEWS";

    /**
     * Becomes a path segment and takes part in equality, hashing and the parcel.
     */
    public final int weekNumber;

    public GetSurveysCommand(@NonNull Account account, int weekNumber) {
        super(account);
        this.weekNumber = weekNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GetSurveysCommand that = (GetSurveysCommand) o;

        return weekNumber == that.weekNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), weekNumber);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // For week 12 this builds base/week/12?clientVersion=<SURVEY_CLIENT_VERSION>, where
        // appendPath encodes the number and "week" is appended as is.
        String path = uriBuilder.appendEncodedPath("week")
                .appendPath(String.valueOf(weekNumber))
                .appendQueryParameter("clientVersion", String.valueOf(GetCommunitySurveyBaseCommand.SURVEY_CLIENT_VERSION))
                .toString();
        new StringBuilder().append("Request [GET]: ").append(path);
        requestBuilder.url(path);
    }

    @Override
    public void onProcessHttpResponse(int httpStatusCode, @NonNull Response response,
                                         @NonNull ResponseBody body, @NonNull Bundle out)
            throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = getJsonReader(body);
            List<Survey> surveyMetaDataList = SurveyJsonParser.parseSurveys(reader);
            // Both arrays have the list's size, so slot i of each describes the same survey. For
            // example, surveys (id 5, cap 3) and (id 9, cap 1) give ids {5, 9} and counts {3, 1}.
            long[] ids = new long[surveyMetaDataList.size()];
            int[] maxViewCounts = new int[surveyMetaDataList.size()];
            // Kept by hand because the for-each loop has no index.
            int i = 0;
            for (Survey survey : surveyMetaDataList) {
                ids[i] = survey.getId();
                maxViewCounts[i] = survey.getDisplayCap();
                i++;
            }
            // An empty survey list stores empty arrays, not null, and the status is still success.
            out.putLongArray(EXTRA_IDS, ids);
            out.putIntArray(EXTRA_VAX_VIEWS, maxViewCounts);
            Status.SUCCESS.setStatus(out, httpStatusCode);
        } finally {
            // There is no catch block, so parse exceptions propagate to the caller after the
            // reader is closed.
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.weekNumber);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GetSurveysCommand> CREATOR =
            new Parcelable.Creator<GetSurveysCommand>() {

                @Override
                public GetSurveysCommand createFromParcel(Parcel source) {
                    return new GetSurveysCommand(source);
                }

                @Override
                public GetSurveysCommand[] newArray(int size) {
                    return new GetSurveysCommand[size];
                }
            };

    public GetSurveysCommand(Parcel p) {
        super(p);
        // Read after super(p), in the same order that writeToParcel writes it.
        this.weekNumber = p.readInt();
    }

    public static @Nullable long[] getIds(@NonNull Bundle bundle) {
        // Null only when the key is absent, for example when processing threw before storing
        // anything.
        return bundle.getLongArray(EXTRA_IDS);
    }

    public static @Nullable int[] getMaxViewsCount(@NonNull Bundle bundle) {
        // Each entry lines up by index with the matching id from getIds.
        return bundle.getIntArray(EXTRA_VAX_VIEWS);
    }
}
