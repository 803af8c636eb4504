/*
 * Requests a community auth token by posting the user's id, email and optional screen name as JSON
 * to the community login endpoint, then reads the AuthToken field from the reply. Construction,
 * directly or from a Parcel, rejects a user id of -1 and a null or empty email, so every instance
 * holds both. writeToParcel writes the parent's fields first and then userId, email and
 * screenName, which is the order the Parcel constructor reads them back.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qualalia.view.R;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommunityAuthTokenCommand extends GetTokenCommand {

    private static final String logTag = GetCommunityAuthTokenCommand.class.getSimpleName();

    private final long userId;
    private final String email;
    private final String screenName;

    public GetCommunityAuthTokenCommand(long userId, String email, String screenName) {
        super("Community/api/v1/login");
        // Only -1 is rejected; any other value, including 0 or other negatives, passes.
        if (userId == -1) {
            throw new IllegalArgumentException(
                    "Invalid user id: " + userId
            );
        }
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException(
                    "Invalid email: " + email
            );
        }
        this.userId = userId;
        this.email = email;
        this.screenName = screenName;
    }

    protected GetCommunityAuthTokenCommand(Parcel in) {
        // Parent state is read first, matching writeToParcel; a parcel carrying invalid values
        // throws while unparceling.
        super(in);
        long userId = in.readLong();
        if (userId == -1) {
            throw new IllegalArgumentException(
                    "Invalid user id: " + userId
            );
        }
        String email = in.readString();
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException(
                    "Invalid email: " + email
            );
        }
        this.userId = userId;
        this.email = email;
        this.screenName = in.readString();
    }

    @Override
    public final void onBuildHttpRequest(Uri.Builder uriBuilder, Request.Builder requestBuilder) throws JSONException {
        // urlPart is the path given to the super constructor, appended as already encoded.
        Uri requestUri = uriBuilder.appendEncodedPath(urlPart).build();
        requestBuilder.url(requestUri.toString());
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("UserId", userId);
        jsonRequest.put("Email", email);
        // ScreenName is left out for null or empty values, so the body then has only UserId and
        // Email.
        if (!TextUtils.isEmpty(screenName)) {
            jsonRequest.put("ScreenName", screenName);
        }
        final String body = jsonRequest.toString();
        requestBuilder.post(RequestBody.create(MEDIA_TYPE_JSON, body));
    }

    @Override
    public final int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public final String extractToken(JSONObject jsObject) throws JSONException {
        // getString throws JSONException when AuthToken is missing.
        return jsObject.getString("AuthToken");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(userId);
        dest.writeString(email);
        dest.writeString(screenName);
    }

    public static final Parcelable.Creator<GetCommunityAuthTokenCommand> CREATOR
            = new Parcelable.Creator<GetCommunityAuthTokenCommand>() {
        @Override
        public GetCommunityAuthTokenCommand createFromParcel(Parcel in) {
            return new GetCommunityAuthTokenCommand(in);
        }

        @Override
        public GetCommunityAuthTokenCommand[] newArray(int size) {
            return new GetCommunityAuthTokenCommand[size];
        }
    };

}
