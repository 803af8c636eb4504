/*
 * Fetches the list of default avatar URLs from the community avatars endpoint. onBuildRequest sets
 * the GET URL. onProcessHttpResponse reads a JSON array of objects and collects every AvatarUrl
 * value into the result Bundle under avatarsKey, where getDefaultAvatars reads the list back. The
 * command has no state beyond the superclass, so parceling only delegates to it.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetDefaultAvatarsCommand extends Jwt2JsonServiceCommand {

    public static final String className = GetDefaultAvatarsCommand.class.getName();

    public static final String avatarsKey = className + ".AVATARS";

    public static final Parcelable.Creator<GetDefaultAvatarsCommand> CREATOR =
            new Parcelable.Creator<GetDefaultAvatarsCommand>() {
                public GetDefaultAvatarsCommand createFromParcel(Parcel in) {
                    return new GetDefaultAvatarsCommand(in);
                }

                public GetDefaultAvatarsCommand[] newArray(int size) {
                    return new GetDefaultAvatarsCommand[size];
                }
            };

    public GetDefaultAvatarsCommand(@Nullable Account account) {
        super(account);
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void onBuildRequest(@NonNull final Uri.Builder builder, @NonNull Request.Builder request) throws JSONException {
        StringBuilder logStr = new StringBuilder();
        String httpMethod = "GET";
        String urlString = builder.appendEncodedPath("Community/api/V1/avatars").build().toString();
        logStr.append("Request [")
                .append(httpMethod)
                .append("]: ")
                .append(urlString);
        request.url(urlString);
    }

    @Override
    public void onProcessHttpResponse(int requestId, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle result) throws JSONException, IOException {
        JsonReader jsonReader = null;
        try {
            jsonReader = getJsonReader(body);
            // The response must be a top-level array of objects. Any other shape makes JsonReader
            // throw IllegalStateException, which is reported as a 500 error.
            jsonReader.beginArray();
            List<String> avatarUrlList = new ArrayList<>();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    switch (name) {
                        case "AvatarUrl":
                            // nextString throws on a null AvatarUrl, which fails the whole parse
                            // instead of skipping that object. Objects without an AvatarUrl key
                            // add nothing.
                            avatarUrlList.add(jsonReader.nextString());
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
            }
            jsonReader.endArray();
            // A response with no URLs, such as an empty array, is reported as a 400 error and
            // stores no list.
            if (!avatarUrlList.isEmpty()) {
                // The cast holds because avatarUrlList is created as an ArrayList.
                result.putStringArrayList(avatarsKey, (ArrayList<String>) avatarUrlList);
                Status.SUCCESS.setStatus(result, requestId);
            } else {
                Status.ERROR.setStatus(result, 400);
            }
        } catch (IllegalStateException | AssertionError error) {
            logException("Unable to parse avatars", error);
            Status.ERROR.setStatus(result, 500);
        } finally {
            // Runs on every path, including when IOException or JSONException propagate.
            IOUtils.closeQuietly(jsonReader);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public GetDefaultAvatarsCommand(Parcel in) {
        super(in);
    }

    /**
     * Returns null when the bundle holds no list, as after either error status.
     */
    public static List<String> getDefaultAvatars(Bundle result) {
        return result.getStringArrayList(avatarsKey);
    }
}
