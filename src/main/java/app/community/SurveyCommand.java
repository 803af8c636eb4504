/*
 * Fetches one survey by id. buildUrl appends the id as a path segment to the base URI.
 * processJsonResponse parses the body with ResponseParsers.readSurvey and stores the survey and
 * its result together as a SurveyBundle under SURVEY_KEY. An invalid survey is rethrown as
 * CommandExecutionException carrying the id. Error statuses are handled by the inherited
 * HttpErrorCommand logic, and the survey id is the command's own state in equals, hashCode and the
 * parcel.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.ui.survey.InvalidSurveyException;
import com.zennezo.ui.survey.SurveyBundle;
import com.zennezo.ui.survey.SurveyResult;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.util.Objects;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SurveyCommand extends HttpErrorCommand {
    public static final String SURVEY_KEY =
            SurveyCommand.class.getName() + ".SURVEY";

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // The long id becomes one escaped path segment; id 42 turns base "/surveys" into
        // "/surveys/42".
        String url = builder
                .appendPath(String.valueOf(this.surveyId))
                .toString();
        requestBuilder.url(url);
    }

    @Override
    public final void processJsonResponse(
            int statusCode, Response request, ResponseBody response, Bundle result)
            throws IOException {
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            SurveyResult survey =
                    ResponseParsers.readSurvey(reader);
            // Success is written only after the bundle holds the survey, so a parse failure never
            // leaves SUCCESS set.
            result.putParcelable(SURVEY_KEY, new SurveyBundle(survey.survey, survey.result));
            ResultStatus.SUCCESS.writeToBundle(statusCode, result);
        } catch (InvalidSurveyException e) {
            // The survey id goes into the message so the failing survey can be identified;
            // IOException from reading is not wrapped and propagates as declared.
            throw new CommandExecutionException("Cannot parse survey: " + this.surveyId, e);
        } finally {
            // Closes the reader on every path, including the rethrow above.
            CommonUtils.closeQuietly(reader);
        }
    }

    // Packable
    /////////////////////////////////////////////////////////

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state as a long, matching readLong in the Parcel
        // constructor.
        dest.writeLong(this.surveyId);
    }

    public static final Parcelable.Creator<SurveyCommand> CREATOR =
            new TypedParcelCreator(7);

    public SurveyCommand(Account account, long surveyId) {
        super(account);
        this.surveyId = surveyId;
    }

    public SurveyCommand(Parcel in) {
        super(in);
        this.surveyId = in.readLong();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SurveyCommand that = (SurveyCommand) o;
        return this.surveyId == that.surveyId;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), this.surveyId);
    }

    public final long surveyId;
}
