/*
 * Fetches the community keyword list from the search keywords path and returns it in the result
 * Bundle under ITEMS_KEY as a list of strings. processJsonResponse streams a top-level array of
 * objects, keeps each non-empty Keyword value in response order and skips every other field. A
 * parse failure replaces the result with ERROR and code 500, and the reader is closed on every
 * path. The request holds no state, so equality, hashing and parceling carry nothing.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;

import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Class to get a community keywords.
 */
public final class KeywordSearchRequest extends JsonCommand {

    public static final String ITEMS_KEY = CrashLog.getClassName(KeywordSearchRequest.class) + ".ITEMS";

    public KeywordSearchRequest() {
    }

    @Override
    public final int getUrlResId() {
        return 2132019516;
    }

    @Override
    public final void appendJsonParams(Uri.Builder urlBuilder, Request.Builder requestBuilder) {
        // No body is set, so OkHttp sends this as a GET.
        requestBuilder.url(urlBuilder.appendEncodedPath("Search/api/v1/keywords")
                .toString());
    }

    @Override
    public final void processJsonResponse(
            int responseCode, Response request, ResponseBody response,
            Bundle resultData
    ) throws IOException {
        JsonReader reader = null;
        try {
            // Parse response
            reader = openJsonReader(response);
            ArrayList<String> entries = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "Keyword": {
                            String keyword = reader.nextString();
                            // Empty keywords are dropped. A JSON null here makes nextString throw
                            // IllegalStateException, which lands in the catch below and turns the
                            // whole result into ERROR.
                            if (!TextUtils.isEmpty(keyword)) {
                                entries.add(keyword);
                            }
                            break;
                        }
                        default:
                            reader.skipValue();
                    }
                }
                reader.endObject();
            }
            reader.endArray();
            // Add response
            resultData.putStringArrayList(ITEMS_KEY, entries);
            // An empty array still yields SUCCESS with an empty list.
            ResultStatus.SUCCESS.writeToBundle(responseCode, resultData);
        } catch (IllegalStateException | AssertionError e) {
            logFailure("Unable to parse keywords", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultData);
        } finally {
            CommonUtils.closeQuietly(reader);
        }

    }

    @Override
    public final boolean equals(Object o) {
        // Any two KeywordSearchRequest instances are equal because there are no fields, which
        // matches the constant hashCode below.
        return this == o || !(o == null || getClass() != o.getClass());
    }

    @Override
    public final int hashCode() {
        return KeywordSearchRequest.class.hashCode();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<KeywordSearchRequest> CREATOR = new TypedParcelCreator<>(9);

}
