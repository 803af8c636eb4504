/*
 * Fetches word completions for a typed prefix and puts them in the result bundle under ITEMS_KEY.
 * appendJsonParams adds the search path and the query as parameter q, then sets the request URL.
 * processJsonResponse expects a top-level JSON array of strings. Parse failures become an ERROR
 * status rather than an exception, and only query is parceled and compared.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AutocompleteRequest extends JsonCommand {
    public static final String ITEMS_KEY = CrashLog.getClassName(AutocompleteRequest.class) + ".ITEMS";

    public static final Parcelable.Creator<AutocompleteRequest> CREATOR = new ParcelCreator(5);

    public final String query;

    /**
     * Makes a new command to auto-complete entered tokens.
     *
     * @param query The beginning of the word to complete.
     */
    public AutocompleteRequest(String query) {
        this.query = query;
    }

    @Override
    public final int getUrlResId() {
        return R.string.community_post_autocomplete_item;
    }

    @Override
    public final void appendJsonParams(Uri.Builder uri, Request.Builder out) {
        uri = uri.appendEncodedPath("Search/api/v1/autocomplete").appendQueryParameter("q", query);
        out.url(uri.toString());
    }

    @Override
    public final void processJsonResponse(int apiVersion, Response response, ResponseBody body, Bundle result) throws IOException {
        JsonReader reader = null;
        try {
            reader = openJsonReader(body);
            ArrayList<String> suggestions = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                // Null entries are skipped and empty strings dropped, so the list holds only
                // non-empty tokens. An object or array element makes nextString throw
                // IllegalStateException, which is caught below.
                if (reader.peek() != JsonToken.NULL) {
                    String token = reader.nextString();
                    if (!TextUtils.isEmpty(token)) {
                        suggestions.add(token);
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
            result.putStringArrayList(ITEMS_KEY, suggestions);
            ResultStatus.SUCCESS.writeToBundle(apiVersion, result);
        } catch (IllegalStateException | AssertionError e) {
            logFailure("Unable to parse suggestions", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        } finally {
            // Closes the reader on success and after a caught parse error alike.
            CommonUtils.closeQuietly(reader);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AutocompleteRequest that = (AutocompleteRequest) o;

        return query.equals(that.query);
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
    }
}
