/*
 * Base for community calls that parse a JSON response through one shared flow. processJsonResponse
 * opens the body, has readResponse turn it into an object and hands that object to deliverResult.
 * Subclasses supply parseBody and deliverResult and may replace readResponse. The date format is
 * created once per instance and reused for later responses.
 */
package app.community;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonToken;

import app.bridge.status.ResultStatus;

import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class CommunityRequest extends AccountCommand {
    public SimpleDateFormat dateFormat;

    public CommunityRequest(Account account) {
        super(account);
    }

    public CommunityRequest(Parcel src) {
        super(src);
    }

    @Override
    public final void processJsonResponse(int apiVersion, Response response, ResponseBody body, Bundle result) throws IOException {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }
        SimpleDateFormat dateFormat = this.dateFormat;
        JsonReader reader = null;
        try {
            reader = openJsonReader(body);
            deliverResult(apiVersion, result, readResponse(reader, dateFormat));
        } catch (IllegalStateException | AssertionError e) {
            logFailure("Unable to parse community response", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    public abstract void deliverResult(int apiVersion, Bundle out, Object data);

    public Object readResponse(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        // A JSON null body is consumed and reported as null without calling parseBody.
        if (reader.peek() != JsonToken.NULL) {
            return parseBody(reader, dateFormat);
        } else {
            reader.skipValue();
            return null;
        }
    }

    public abstract Object parseBody(JsonReader reader, SimpleDateFormat dateFormat) throws IOException;
}
