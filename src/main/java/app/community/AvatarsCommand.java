/*
 * Requests the list of avatar images from the community service and returns their URLs in the
 * result bundle. The base URL comes from a string resource, and appendJsonParams adds the fixed
 * path. processJsonResponse then streams the JSON array of objects and keeps only each object's
 * AvatarUrl value. A non-empty list is stored under EXTRA_AVATARS with a success status carrying
 * the server's result code. An empty list gives an error status with HTTP 400, and malformed JSON
 * gives an error with HTTP 500.
 */
package app.community;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Queries the avatars API.
 */
public final class AvatarsCommand extends JsonCommand {

    /**
     * Bundle key made from the class name plus ".AVATARS", so it stays distinct from keys that
     * other commands write into the same bundle.
     */
    public static final String EXTRA_AVATARS = AvatarsCommand.class.getName().concat(".AVATARS");

    private static final String PATH_SEGMENT_AVATARS = "Community/api/V1/avatars";

    public AvatarsCommand() {}

    @Override
    public final int getUrlResId() {
        return R.string.base2_url;
    }

    @Override
    public final void appendJsonParams(Uri.Builder uri, Request.Builder builder) {
        // appendEncodedPath keeps the slashes in the segment as path separators instead of
        // escaping them.
        builder.url(uri.appendEncodedPath(PATH_SEGMENT_AVATARS).toString());
    }

    @Override
    public final void processJsonResponse(int resultCode, Response request, ResponseBody response, Bundle container) throws IOException {
        JsonReader reader = null;
        try {
            String key;
            reader = JsonCommand.openJsonReader(response);
            reader.beginArray();
            final ArrayList<String> avatars = new ArrayList<>();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    key = reader.nextName();
                    switch (key) {
                    case "AvatarUrl":
                        // nextString throws IllegalStateException when AvatarUrl is null or not a
                        // string, which lands in the catch below and fails the whole response.
                        avatars.add(reader.nextString());
                        break;
                    default:
                        reader.skipValue();
                        break;

                    }
                }
                reader.endObject();
            }
            reader.endArray();
            // An array whose objects carry no AvatarUrl key is treated the same as an empty array.
            if (!avatars.isEmpty()) {
                container.putStringArrayList(EXTRA_AVATARS, avatars);
                ResultStatus.SUCCESS.writeToBundle(resultCode, container);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_BAD_REQUEST, container);
            }
        } catch (IllegalStateException | AssertionError error) {
            logFailure("Unable to parse avatars", error);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, container);
        } finally {
            // Runs on every path, so the reader is released after a parse error as well.
            CommonUtils.closeQuietly(reader);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {}

    public static final Parcelable.Creator<AvatarsCommand> CREATOR = new ParcelCreator(25);
}
