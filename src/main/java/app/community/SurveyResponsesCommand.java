/*
 * Submits a user's survey answers and stores the ad-targeting parameters the server returns.
 * buildUrl posts a JSON list of answered questions and their answer ids under the survey's id.
 * processJsonResponse reads the "AdTargetingParameters" object from the reply. It merges those
 * parameters into the account profile's stored items with a one-day expiry, notifies listeners of
 * the account change and reports SUCCESS.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.LongSparseArray;

import com.zennezo.ui.survey.Answer;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.SurveyAnswers;
import com.zennezo.ui.survey.SurveyItem;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountUtil;
import app.sync2.ProviderUtils;
import app.bridge.status.ResultStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SurveyResponsesCommand extends HttpErrorCommand {

    public static final Creator<SurveyResponsesCommand> CREATOR = new CommandCreator(29);

    public final Survey survey;

    public SurveyResponsesCommand(Account account, Survey survey) {
        super(account);
        this.survey = survey;
    }

    public SurveyResponsesCommand(Parcel in) {
        super(in);
        // buildUrl reads survey.id and the survey's answers, so a command must carry a survey to
        // build its request.
        this.survey = ParcelWebUriUtils.readNullableParcelable(in, Survey.class.getClassLoader(), Survey.class);

    }

    @Override
    public void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) throws JSONException {
        Uri.Builder uri = builder.appendPath(String.valueOf(survey.id))
                .appendPath("responses");
        requestBuilder.url(uri.toString());
        Survey survey = this.survey;
        JSONArray questions = new JSONArray();
        // Questions with no answer set, or with an empty one, are left out, so an unanswered
        // survey posts {"Questions":[]}.
        for (long qid : survey.getQuestionIds()) {
            SurveyAnswers surveyAnswers = survey.getAnswers(qid);
            if (surveyAnswers == null || !surveyAnswers.hasAnswers()) {
                continue;
            }
            JSONArray answers = new JSONArray();
            LongSparseArray<Answer> array = surveyAnswers.answers;
            final int n = array.size();
            // Keys are copied out first and each answer is then looked up by key. LongSparseArray
            // keeps its keys ascending, so responses come out in key order. For example, answers
            // keyed 5 and 2 give the response for key 2 first, then key 5, each as {"AnswerId":
            // answer.id}.
            final long[] ids = new long[n];
            for (int i = 0; i < n; i++) {
                ids[i] = array.keyAt(i);
            }
            for (int i = 0; i < n; i++) {
                Answer answer = array.get(ids[i]);
                JSONObject answer2 = new JSONObject();
                answer2.put("AnswerId", answer.id);
                answers.put(answer2);
            }

            JSONObject question = new JSONObject();
            question.put("QuestionId", qid);
            question.put("Responses", answers);
            questions.put(question);
        }

        JSONObject body = new JSONObject();
        body.put("Questions", questions);

        RequestBody requestBody = RequestBody.create(body.toString(), JsonCommand.JSON_TYPE);
        requestBuilder.post(requestBody);
    }

    @Override
    public void processJsonResponse(int resultCode, Response request, ResponseBody response, Bundle out) throws IOException {
        HashMap<String, String> adTargetingParams = new HashMap<>();
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "AdTargetingParameters":
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            // Values are read with a null fallback, and entries with an empty or
                            // null key are dropped.
                            String value = ProviderUtils.readString(reader, null);
                            if (!TextUtils.isEmpty(key)) {
                                adTargetingParams.put(key, value);
                            }
                        }
                        reader.endObject();
                        break;
                    case "ResponseId":
                    // ResponseId and any unknown member are skipped, so only the targeting
                    // parameters affect the result.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } finally {
            // Closing in finally releases the response stream even if parsing throws; in that case
            // the profile is left untouched.
            CommonUtils.closeQuietly(reader);
        }
        AccountProfile profileSettings = AccountUtil.createProfile(context, account);
        // Without an account nothing is stored, but SUCCESS is still reported.
        if (profileSettings.hasAccount()) {
            // Active stored params are replaced by the returned ones, which expire in a day
            List<SurveyItem> surveyItems = profileSettings.getServiceTokens();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            // One expiry, set to now plus one calendar day, is shared by every new or refreshed
            // item.
            long expiration = calendar.getTimeInMillis();
            List<SurveyItem> newItems = new ArrayList<>();
            HashMap<String, String> remainingParams = new HashMap<>();
            remainingParams.putAll(adTargetingParams);
            for (SurveyItem item : surveyItems) {
                // Inactive stored items are not copied to newItems, so saving the list discards
                // them.
                if (!ResponseParsers.isActiveTargetingParam(item)) {
                    continue;
                }
                // A returned key replaces the first active item that has it and is then removed,
                // so a second active item with the same key is kept unchanged. For example, stored
                // a=1, b=2 with returned a=9, c=3 give a=9 and c=3 with the new expiry, while b=2
                // keeps its own.
                if (remainingParams.containsKey(item.key)) {
                    String key = item.key;
                    String value = remainingParams.get(key);
                    SurveyItem newItem = new SurveyItem(expiration, key, value);
                    newItems.add(newItem);
                    remainingParams.remove(key);
                } else {
                    newItems.add(item);
                }
            }
            // Returned keys that matched no active item are appended after the existing ones, in
            // HashMap iteration order.
            for (String key : remainingParams.keySet()) {
                SurveyItem newItem = new SurveyItem(expiration, key, remainingParams.get(key));
                newItems.add(newItem);
            }
            // The merged list replaces the stored one before listeners are notified.
            profileSettings.setServiceTokens(newItems);
            AccountHelper.getInstance(context).notifyChanged(3, null);
        }

        ResultStatus.SUCCESS.writeToBundle(resultCode, out);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        ParcelWebUriUtils.writeNullableParcelable(out, survey, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SurveyResponsesCommand that = (SurveyResponsesCommand) o;
        // Surveys are compared with equals, which is consistent with the Objects.hash of the
        // survey in hashCode.
        return survey.equals(that.survey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), survey);
    }
}
