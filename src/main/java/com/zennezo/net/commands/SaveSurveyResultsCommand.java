/*
 * Posts the answers from a survey's active branch to the server and stores the ad targeting
 * parameters the server returns. onBuildRequest turns surveyState into a JSON body through
 * buildJSON and posts it to a path built from the survey id. onProcessHttpResponse then streams
 * the response through parseResponseParameters and hands the resulting map to
 * updateAdTargetingParams, which merges it into the stored account info before success is
 * reported. surveyState is written to the parcel after the base class fields and must be read back
 * in that same order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.ContentUtils;
import com.zennezo.net.Status;
import com.zennezo.ui.survey.QuestionState;
import com.zennezo.ui.survey.SurveyState;
import com.zennezo.ui.survey.Value;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveSurveyResultsCommand extends GetCommunitySurveyBaseCommand {

    public static final Parcelable.Creator<SaveSurveyResultsCommand> CREATOR =
            new Parcelable.Creator<SaveSurveyResultsCommand>() {
                @Override
                public SaveSurveyResultsCommand createFromParcel(Parcel source) {
                    return new SaveSurveyResultsCommand(source);
                }

                @Override
                public SaveSurveyResultsCommand[] newArray(int size) {
                    return new SaveSurveyResultsCommand[size];
                }
            };

    public static final String CLASS_NAME = SaveSurveyResultsCommand.class.getName();

    /**
     * Answers to send; it is part of the parcel and of equals and hashCode, so two commands for
     * the same account and equal state compare equal.
     */
    public final @NonNull SurveyState surveyState;

    public SaveSurveyResultsCommand(@NonNull Account account, @NonNull SurveyState surveyState) {
        super(account);
        this.surveyState = surveyState;
    }

    public SaveSurveyResultsCommand(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the base fields first.
        surveyState = in.readParcelable(SurveyState.class.getClassLoader());
    }

    /**
     * Walks only the ids of the active branch, so answers on questions outside it are never sent,
     * and drops questions that are missing or have no values. Example: branch [5, 7] where 5 has
     * answers 11 and 12 and 7 has none gives
     * {"Questions":[{"QuestionId":5,"Responses":[{"AnswerId":11},{"AnswerId":12}]}]}; an empty
     * branch still gives {"Questions":[]}.
     */
    public final JSONObject buildJSON() throws JSONException {
        JSONArray questions = new JSONArray();
        SurveyState state = surveyState;
        for (long id : state.getActiveBranch()) {
            QuestionState qState = state.get(id);
            if (qState != null && qState.hasValues()) {
                JSONArray responses = new JSONArray();
                for (long answerId: qState.getAnswerIds()) {
                    Value val = qState.getValue(answerId);
                    // The id written comes from the stored Value, not from the loop key.
                    JSONObject a = new JSONObject().put("AnswerId", val.getAnswerId());
                    responses.put(a);
                }

                JSONObject question = new JSONObject()
                            .put("QuestionId", id)
                            .put("Responses", responses);
                questions.put(question);
            }

        }

        return new JSONObject()
                .put("Questions", questions)
                ;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uri, @NonNull final Request.Builder request) throws JSONException {
        // Yields <base>/<surveyId>/responses; appendPath encodes each segment.
        String url = uri.appendPath(String.valueOf(surveyState.getSurveyId())).appendPath("responses")
                .toString();
        request.url(url);
        String body = buildJSON().toString();
        request.post(RequestBody.create(body, JSONServiceCommand.MEDIA_TYPE_JSON));
        new StringBuilder().append("Request [POST]: ").append(url).append(", body = ").append(body);
    }

    @Override
    public void onProcessHttpResponse(
            int responseCode,
            @NonNull Response response,
            @NonNull ResponseBody responseBody,
            @NonNull Bundle result)
            throws JSONException, IOException {
        // Parsing runs before the account update and the success status, so an IOException or
        // malformed JSON leaves the account untouched and this method sets no success status.
        Map<String, String> adTargetingParameters = parseResponseParameters(responseBody);
        updateAdTargetingParams(adTargetingParameters);

        Status.SUCCESS.setStatus(result, responseCode);
    }

    /**
     * Reads only the AdTargetingParameters object, skipping every other top-level key, and copies
     * its pairs into a new map. Pairs with an empty key are dropped, and on a repeated key the
     * later value wins. The reader is closed in every case, including when parsing throws.
     */
    public final Map<String, String> parseResponseParameters(ResponseBody responseBody) throws IOException {
        Map<String, String> result = new HashMap<>();

        final JsonReader reader = JSONServiceCommand.getJsonReader(responseBody);
        try {

            reader.beginObject();
            while (reader.hasNext()) {

                switch (reader.nextName()) {
                    case "AdTargetingParameters":
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            String val = ContentUtils.optString(reader, null);
                            if (!TextUtils.isEmpty(key)) {
                                result.put(key, val);
                            }
                        }
                        reader.endObject();
                        break;

                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return result;
    }

    /**
     * Does nothing when the account info reports no account; otherwise the stored raw parameters
     * are merged with the new map and account listeners are notified.
     */
    public final void updateAdTargetingParams(Map<String, String> adTargetingParameters) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(getContext(), getAccount());
        if (accountInfo.hasAccount()) {
            // we shouldn't replace the ad targeting params
            accountInfo.setSurveyAdTargetingParamsRaw(
                    SurveyAdTargetingParamsHelper.merge(accountInfo.getSurveyAdTargetingParamsRaw(), adTargetingParameters)
            );
            AccountManagerHelper.getInstance(getContext()).notifyAccountStateChanged(
                    getAccount(),
                    3
            );
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(surveyState, flags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), surveyState);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SaveSurveyResultsCommand that = (SaveSurveyResultsCommand) o;
        return surveyState.equals(that.surveyState);
    }
}
