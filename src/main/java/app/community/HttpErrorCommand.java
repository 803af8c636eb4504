/*
 * Base for account commands that turn a failed response into an error result bundle. handleError
 * delegates to parseErrorResponse. For HTTP 400, that method reads the JSON body for ErrorCode and
 * ErrorMessage and copies them into the bundle before marking it as an error with the response
 * status. Other statuses get only the error mark. If reading the body throws, the bundle is marked
 * as an error with HTTP 500 instead. The URL resource id and the handler chain are final here, so
 * subclasses such as SurveyCommand and WeekIdsCommand supply only the URL path and success
 * parsing.
 */
package app.community;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;

import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;
import app.sync2.ProviderUtils;

import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes the error result of a failed request, with the details of HTTP 400 messages.
 */
public abstract class HttpErrorCommand extends AccountFeed {

    @Override
    public final int getUrlResId() {
        return 2132019520;
    }

    @Override
    public final void handleError(
            int statusCode, Response request, ResponseBody response, Bundle result) {
        try {
            // Parse failures are caught here so that handleError always leaves an error status in
            // the bundle and does not throw these three exception types.
            parseErrorResponse(statusCode, request, response, result);
        }
        catch (JSONException |
                IOException |
                IllegalStateException e) {
            // The custom code and message are put only after the reader closes, so when this
            // branch runs, the bundle holds neither of them, only the 500 error.
            logFailure("Failed to process http error response", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
    }

    public final void parseErrorResponse(
            int statusCode, Response request, ResponseBody response, Bundle result)
            throws IOException, JSONException {
        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // Integer.MIN_VALUE marks that no ErrorCode was seen; a server code equal to MIN_VALUE
            // would be treated the same as none.
            int errorCode = Integer.MIN_VALUE;
            String errorMessage = null;
            JsonReader reader = null;
            try {
                reader = JsonCommand.openJsonReader(response);
                reader.beginObject();
                String errorDetail = null;
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "ErrorMessage":
                            errorMessage = ProviderUtils.readString(reader, errorMessage);
                            break;
                        case "ErrorDetail":
                            errorDetail = ProviderUtils.readString(reader, errorDetail);
                            break;
                        case "ErrorCode":
                            errorCode = ProviderUtils.readInt(reader, errorCode);
                            break;
                        default:
                            // Unknown names have their values skipped so that the next nextName
                            // call lands on the following field.
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
            } finally {
                // The reader is closed whether the loop finishes or throws.
                CommonUtils.closeQuietly(reader);
            }

            if (errorCode != Integer.MIN_VALUE) {
                result.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, errorCode);
            }
            // An empty or absent message leaves MESSAGE_KEY unset rather than storing an empty
            // string.
            if (!TextUtils.isEmpty(errorMessage)) {
                result.putString(ResultStatus.MESSAGE_KEY, errorMessage);
            }
        }
        // Example: a 400 with ErrorCode 17 and ErrorMessage "x" gives ERROR/400 plus code 17 and
        // message "x"; a 404 gives only ERROR/404 and its body is not read.
        ResultStatus.ERROR.writeToBundle(statusCode, result);
    }

    @Override
    public final Hook createHandler() {
        return ConfigHelpers
                .buildDecoderChain(9,
                        new DelegatingHandler(this, 26));
    }

    public HttpErrorCommand(Account account) {
        super(account);
    }

    public HttpErrorCommand(Parcel in) {
        super(in);
    }
}
