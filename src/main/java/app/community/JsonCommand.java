/*
 * Base for remote commands that exchange JSON. Subclasses add their parameters in appendJsonParams
 * and read the reply in processJsonResponse; this class calls them from configureRequest and
 * handleSuccess and converts their failures. It also offers helpers that open a JsonReader over a
 * string or a response body in UTF-8. JSON_TYPE matches the value getContentType reports.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;

import com.zennezo.commons.net.CommandExecutionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base for commands that send and receive JSON.
 */
public abstract class JsonCommand extends RemoteCommand {

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public final void handleSuccess(int requestId,
                                    Response httpResponse,
                                    ResponseBody response,
                                    Bundle results) {
        // A JSONException or IOException from the subclass is logged and becomes an ERROR status
        // with 500; results is not cleared first, so whatever the subclass already put there
        // stays.
        boolean ok = true;
        try {
            processJsonResponse(requestId, httpResponse, response, results);
        } catch (JSONException | IOException ex) {
            ok = false;
            logFailure("Failed to process http response", ex);
        }
        if (!ok) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, results);
        }
    }

    public final JSONObject parseJsonBody(ResponseBody response) throws JSONException {
        CrashLog.getClassName(getClass());

        MediaType contentType = response.contentType();
        String result = "";
        // Any other content type, or a missing one, leaves result empty, so new JSONObject("")
        // throws JSONException instead of returning an empty object.
        if (contentType != null && contentType.toString().startsWith("application/json")) {
            try {
                result = response.string();
            } catch (IOException e) {
                // Read failures become CommandExecutionException, which must be unchecked since
                // the method declares only JSONException.
                throw new CommandExecutionException("Cannot read response for " + "application/json", e);
            }
        }
        return new JSONObject(result);
    }

    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Appends JSON params to the request.
     */
    public abstract void appendJsonParams(Uri.Builder uri,
                                          Request.Builder request) throws JSONException;

    /**
     * Processing json response.
     */
    public abstract void processJsonResponse(int requestId,
                                             Response command,
                                             ResponseBody response,
                                             Bundle results)
            throws IOException, JSONException;

    @Override
    public final void configureRequest(Uri.Builder urlBuilder,
                                       Request.Builder requestBuilder) {
        // The checked JSONException is wrapped in a RuntimeException because configureRequest
        // declares no exceptions.
        try {
            appendJsonParams(urlBuilder, requestBuilder);
        } catch (JSONException ex) {
            throw new RuntimeException("Cannot assemble JSON", ex);
        }
    }

    public static JsonReader createJsonReader(String s)
            throws UnsupportedEncodingException {
        // Encoding to UTF-8 bytes and decoding them as UTF-8 again keeps the text unchanged.
        InputStream stream = new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
        return new JsonReader(new InputStreamReader(stream, "utf-8"));
    }

    public static JsonReader openJsonReader(ResponseBody response) {
        JsonReader reader;
        // Any failure, checked or not, leaves unwrapped through sneakyRethrow.
        try {
            InputStream stream = response.byteStream();
            reader = new JsonReader(new InputStreamReader(stream, "utf-8"));
        } catch (Throwable ex) {
            throw sneakyRethrow(ex);
        }
        return reader;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable ex) throws T {
        // Type erasure makes this cast a no-op at runtime, so the original throwable is thrown.
        // The RuntimeException return type only lets callers write throw.
        throw (T) ex;
    }

}
