/*
 * Turns a JSON HTTP response into a video result bundle. processJsonResponse opens a reader over
 * the body, hands it to the subclass's parseResponse, then passes the parsed object to
 * handleResult.
 */
package videos;

import app.community.JsonCommand;

import android.os.Bundle;
import android.util.JsonReader;

import com.zennezo.utils.CommonUtils;

import java.net.HttpURLConnection;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.bridge.status.ResultStatus;

public abstract class BaseVideoCommand extends JsonCommand {
    @Override
    public int getUrlResId() {
        // resource id
        return 2132018368;
    }

    @Override
    public void processJsonResponse(
            int result,
            Response request,
            ResponseBody response,
            Bundle resultData) {
        JsonReader reader = null;
        // Any exception or AssertionError from opening, parsing or handling is logged and reported
        // as an ERROR status with HTTP 500 in resultData. The finally block closes the reader
        // whether the steps succeeded or threw.
        try {
            reader = JsonCommand.openJsonReader(response);
            Object resultObject = parseResponse(reader);
            handleResult(result, resultData, resultObject);
        } catch (Exception | AssertionError e) {
            logFailure("Unable to parse JW videos", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultData);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Must consume the payload from the reader; its return value is passed unchanged to
     * handleResult.
     */
    public abstract Object parseResponse(JsonReader reader);

    /**
     * Gets the upstream result code and writes the status and payload into resultData.
     */
    public abstract void handleResult(int result, Bundle resultData, Object response);
}
