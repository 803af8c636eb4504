/*
 * Base for account-scoped user service commands: subclasses parse the body in parseResponse and
 * publish it in deliverResult. processJsonResponse opens a reader, readResult turns a JSON null
 * into a null result, and deliverResult gets that result. Parse failures become ERROR 500. A
 * CommandExecutionException also becomes ERROR 500 and keeps its error code and message. HTTP
 * errors go through the superclass handling and are then logged by status class, and any failure
 * during that handling becomes ERROR 500.
 */
package app.community;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonToken;

import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;

import org.json.JSONException;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class UserServiceCommand extends AccountFeed {

    public UserServiceCommand(Account account) {
        super(account);
    }

    public UserServiceCommand(Parcel in) {
        super(in);
    }

    @Override
    public final int getUrlResId() {
        // A fixed resource id that every subclass shares; final so it cannot be overridden.
        return 2132019512;
    }

    @Override
    public final void handleError(int requestId, Response request, ResponseBody response, Bundle outData) {
        try {
            handleHttpError(requestId, request, response, outData);
        } catch (JSONException | IOException | IllegalStateException e) {
            logFailure("Failed to process http error response", e);
            ResultStatus.ERROR.writeToBundle(500, outData);
        }
    }

    @Override
    public final void processJsonResponse(int requestId, Response request, ResponseBody response, Bundle outData) {
        JsonReader reader = null;
        Object result = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            result = readResult(reader);
            deliverResult(requestId, outData, result);
        } catch (IllegalStateException | AssertionError e) {
            logFailure("Unable to parse user service response", e);
            ResultStatus.ERROR.writeToBundle(500, outData);
        } catch (CommandExecutionException e) {
            ResultStatus.ERROR.writeToBundle(500, outData);
            // The exception's error code and message are stored next to the 500 status so callers
            // can show the server's reason.
            int errorCode = e.errorCode;
            outData.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, errorCode);
            String message = e.getMessage();
            outData.putString(ResultStatus.MESSAGE_KEY, message);
        } finally {
            // Runs on every path, including after either catch.
            CommonUtils.closeQuietly(reader);
        }
    }

    @Override
    public final Hook createHandler() {
        return ConfigHelpers.buildDecoderChain(1, new DelegatingHandler(this, 29));
    }

    public abstract void deliverResult(int requestId, Bundle outData, Object result);

    public abstract Object parseResponse(JsonReader reader) throws IOException;

    public final Object readResult(JsonReader reader) {
        try {
            Object result = null;
            // A JSON null is consumed with skipValue so the reader moves past it, and
            // deliverResult then receives null.
            if (reader.peek() != JsonToken.NULL) {
                result = parseResponse(reader);
            } else {
                reader.skipValue();
            }
            return result;
        } catch (IOException e) {
            // The IOException leaves readResult unchanged, even though readResult declares no
            // checked exception.
            throw sneakyThrow(e);
        }
    }

    public final void handleHttpError(int requestId, Response request, ResponseBody response, Bundle outData) throws IOException, JSONException {
        super.handleError(requestId, request, response, outData);
        // requestId is read here as an HTTP status. The message keeps the full value, and integer
        // division gives its class. For example, 404 gives 4 and "UserServiceHttpError4XX: 404",
        // 503 gives the 5XX message, and 302 gives the Other message.
        String message = "" + requestId;
        requestId /= 100;
        if (requestId == 4) {
            logFailure("", new CommandExecutionException("UserServiceHttpError4XX: " + message));
        } else if (requestId == 5) {
            logFailure("", new CommandExecutionException("UserServiceHttpError5XX: " + message));
        } else {
            logFailure("", new CommandExecutionException("UserServiceHttpErrorOther: " + message));
        }
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown here as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
