/*
 * Asks the sync service whether a screen name is acceptable for a given user, and on success
 * returns that name in the result bundle. buildRequest posts the product id, user id, screen name,
 * stored sync token and token validation key. handleResponse reads ResponseStatus and
 * IsScreenNamesValid. getValidatedUsername reads the name back from the bundle that handleResponse
 * filled.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.core.errors.ValidationException;
import com.zennezo.net.Status;
import com.zennezo.utils.TokenUtils;
import com.qualalia.view.R;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUsernameCommand extends JSONServiceCommand {

    private static final String logTag = ValidateUsernameCommand.class.getSimpleName();

    /**
     * Prefixing the key with the class simple name keeps it apart from other entries in the shared
     * result bundle.
     */
    private static final String USERNAME_KEY = logTag + ".username";

    private final long userId;

    private final String screenName;

    public ValidateUsernameCommand(
            final long   userId,
            final String screenName) {
        this.userId = userId;
        this.screenName = screenName;
    }

    public static String getValidatedUsername(Bundle bundle) {
        // Returns null when validation did not succeed, since the key is then never written.
        return bundle.getString(USERNAME_KEY);
    }

    @Override
    protected int getUrlResId() {
        return R.string.wte_service_https_url_everydayhealth;
    }

    @Override
    protected void handleResponse(
            final int          serviceCode,
            final Response     response,
            final ResponseBody responseBody,
            final Bundle       result)
            throws JSONException {
        JSONObject responseJson = readJson(responseBody);

        // Check to see if the response message is good
        if (responseJson.getInt("ResponseStatus") == 1) {
            if (responseJson.getBoolean("IsScreenNamesValid")) {
                result.putString(USERNAME_KEY, screenName);
                Status.SUCCESS.setStatus(result, serviceCode);
            } else {
                Status.setMessage(result,
                        getContext().getString(R.string.msg_server_duplicate_username));
                Status.ERROR.setStatus(result, 500);
            }
        }
    }

    @Override
    protected void buildRequest(
            final Uri.Builder      uriBuilder,
            final Request.Builder requestBuilder)
            throws JSONException {
        uriBuilder.appendEncodedPath("UserService/UserSyncService.svc/v1/ValidateScreenName");
        requestBuilder.url(uriBuilder.toString());
        Context context = getContext();

        JSONObject json = new JSONObject();
        // ProductId is sent as the raw resource string here, while SyncCommand parses it to an
        // int.
        json.put("ProductId", context.getString(R.string.product_id));
        json.put("UserId", userId);
        json.put("ScreenName", screenName);
        // Retrieve the sync token
        final String token = TokenUtils.getToken(context, GetSyncTokenCommand.class);
        // An empty or missing token aborts before the body is posted.
        if (TextUtils.isEmpty(token)) {
            throw new ValidationException("Username validation token is empty");
        }
        final String consumerKey = TokenUtils.createValidationKey(token, "YOUR_TOKEN_VALIDATION_SECRET");
        json.put("Token", token);
        json.put("TokenValidationKey", consumerKey);

        requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json.toString()));
        new StringBuilder("Sending ").append(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in createFromParcel: id first, then name.
        dest.writeLong(userId);
        dest.writeString(screenName);
    }

    public static final Parcelable.Creator<ValidateUsernameCommand> CREATOR =
        new Parcelable.Creator<ValidateUsernameCommand>() {
            @Override
            public ValidateUsernameCommand createFromParcel(Parcel source) {
                return new ValidateUsernameCommand(
                        source.readLong(),
                        source.readString());
            }

            @Override
            public ValidateUsernameCommand[] newArray(int size) {
                return new ValidateUsernameCommand[size];
            }
        };
}
