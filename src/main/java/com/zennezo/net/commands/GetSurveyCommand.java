/*
 * Fetches a single community survey by its numeric id and returns the parsed result through the
 * output Bundle. The id becomes the last path segment of the base URL. The response body is read
 * with a JsonReader and parsed by SurveyJsonParser into a SurveyDataHolder, which is stored under
 * EXTRA_SURVEY along with a success status. A survey the parser rejects is rethrown as a
 * CommandExecutionException naming the id, and the reader is closed on every path.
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

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.Status;
import com.zennezo.ui.survey.InvalidSurveyException;
import com.zennezo.ui.survey.SurveyDataHolder;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetSurveyCommand extends GetCommunitySurveyBaseCommand {

    public static final String TAG = GetSurveyCommand.class.getName();

    /**
     * API result extra containing {@link SurveyDataHolder}.
     */
    public static final String EXTRA_SURVEY = TAG + ".SURVEY";

    /**
     * Identifies the survey; it is compared in equals, hashed, put in the URL and written to the
     * parcel.
     */
    public final long surveyId;

    public GetSurveyCommand(@NonNull Account account, long surveyId) {
        super(account);
        this.surveyId = surveyId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GetSurveyCommand that = (GetSurveyCommand) o;

        // Once the base-class state matches, only the survey id separates two commands.
        return surveyId == that.surveyId;

    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the id and combines it with the superclass hash.
        return Objects.hash(super.hashCode(), surveyId);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // appendPath encodes the segment, so an id of 42 adds "/42" to the base path.
        String path = uriBuilder.appendPath(String.valueOf(surveyId)).toString();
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
            SurveyDataHolder data = SurveyJsonParser.parseSurveyData(reader);
            // Stored only when parsing succeeds; getSurveyData reads it back.
            out.putParcelable(EXTRA_SURVEY, data);
            Status.SUCCESS.setStatus(out, httpStatusCode);
        } catch (InvalidSurveyException e) {
            // The parse failure stays attached as the cause, and no status is written to the
            // bundle on this path.
            throw new CommandExecutionException("Cannot parse survey: " + surveyId, e);
        } finally {
            // The reader can still be null here if getJsonReader threw before assigning it.
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state and read back in the same order by the Parcel
        // constructor.
        dest.writeLong(this.surveyId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GetSurveyCommand> CREATOR =
            new Parcelable.Creator<GetSurveyCommand>() {

                @Override
                public GetSurveyCommand createFromParcel(Parcel source) {
                    return new GetSurveyCommand(source);
                }

                @Override
                public GetSurveyCommand[] newArray(int size) {
                    return new GetSurveyCommand[size];
                }
            };

    public GetSurveyCommand(Parcel p) {
        super(p);
        this.surveyId = p.readLong();
    }

    public static @Nullable SurveyDataHolder getSurveyData(@NonNull Bundle bundle) {
        // Bundle.getParcelable returns null when nothing was stored under the key, for example
        // after a failed parse.
        return bundle.getParcelable(EXTRA_SURVEY);
    }
}
