/*
 * Fetches a token from the authentication service, whose response body is a quoted JSON string
 * rather than an object, so the token is taken from the raw body. The command has no state:
 * writeToParcel writes nothing, and CREATOR simply builds a new instance.
 */
package com.zennezo.net.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualalia.view.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GetCommunityToken extends GetTokenCommand {

    public GetCommunityToken() {
        super("AuthenticationService/Auth.svc/GetToken");
    }

    @Override
    public final int getURLBaseId() {
        return R.string.wte_service_https_url_agoramedia;
    }

    // The token comes back as a quoted JSON string; strip the surrounding quotes
    @Override
    public final String onExtractToken(ResponseBody responseBody) {
        String body = getResponseString(responseBody, "application/json");
        // For example, a body of "abc" with its quotes gives abc, a two-character body gives an
        // empty string, and a null or one-character body gives null.
        if (body != null && body.length() > 1) {
            return body.substring(1, body.length() - 1);
        }
        return null;
    }

    @Override
    public final String extractToken(JSONObject jsObject) {
        // Rejects every call; this command takes its token from onExtractToken instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GetCommunityToken> CREATOR
            = new Parcelable.Creator<GetCommunityToken>() {
        @Override
        public GetCommunityToken createFromParcel(Parcel in) {
            return new GetCommunityToken();
        }

        @Override
        public GetCommunityToken[] newArray(int size) {
            return new GetCommunityToken[size];
        }
    };

}
