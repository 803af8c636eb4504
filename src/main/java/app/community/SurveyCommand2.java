/*
 * Looks up a survey id for a category tag value and week. buildUrl builds a GET to tag with
 * tagName=category, the tagValue, the week and a fixed clientVersion, because no body or method is
 * set on the request builder. processJsonResponse reads the reply with
 * ResponseParsers.readIncompleteSurveyId and stores the resulting long under EXTRA_SURVEY_ID, then
 * writes a success status for the request.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;

import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.Objects;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Returns ID of the survey
 */
public final class SurveyCommand2 extends HttpErrorCommand {

    public static final String EXTRA_SURVEY_ID =
            SurveyCommand2.class.getName() + ".SURVEY_ID";

    public static final Parcelable.Creator<SurveyCommand2> CREATOR = new ParcelCreator(18);

    public final String tagValue;
    public final int week;

    /**
     * Sent as the clientVersion query parameter on every request.
     */
    private static final int SURVEY_VERSION = 1;

    public SurveyCommand2(int week, Account account, String tagValue) {
        super(account);
        this.tagValue = tagValue;
        this.week = week;
    }

    public SurveyCommand2(Parcel in) {
        super(in);
        tagValue = in.readString();
        week = in.readInt();
    }

    @Override
    public final void processJsonResponse(int requestId, Response request,
            ResponseBody response, Bundle extras)
            throws IOException {
        // The reader is declared outside the try so that finally can close it whether parsing
        // succeeds or throws. An IOException still reaches the caller.
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            long result = ResponseParsers.readIncompleteSurveyId(reader);
            // The id goes into the caller's bundle before the status is written for requestId.
            extras.putLong(EXTRA_SURVEY_ID, result);
            ResultStatus.SUCCESS.writeToBundle(requestId, extras);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        final Uri.Builder tagUriBuilder = builder.appendEncodedPath("tag")
                .appendQueryParameter("tagName", "category")
                .appendQueryParameter("tagValue", tagValue)
                .appendQueryParameter("week", String.valueOf(week))
                .appendQueryParameter("clientVersion",
                        String.valueOf(SURVEY_VERSION));
        requestBuilder.url(tagUriBuilder.toString());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final SurveyCommand2 that = (SurveyCommand2) o;
        // Equality needs both tagValue and week to match. hashCode uses only tagValue, which stays
        // consistent because equal commands always share a tagValue.
        return tagValue.equals(that.tagValue) &&
                week == that.week;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), tagValue);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Base fields, then tagValue, then week, in the same order the Parcel constructor reads
        // them.
        dest.writeString(tagValue);
        dest.writeInt(week);
    }
}
