/*
 * Requests a token from the server's "authentication" endpoint and returns it in the result
 * bundle. It logs in with email and password, or renews a token it already has. onBuildRequest
 * picks the mode from whether authToken is empty and builds the URL and POST body. onReadEntry
 * pulls the token out of the JSON response and lets LoginBadRequestHandler turn error fields into
 * an exception. onEntry then stores the token under "authtoken" with a SUCCESS or ERROR status.
 * Parcel support writes the parent's state first and then the three strings, and reads them back
 * in that same order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.ContentUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWteAuthTokenCommand extends UserServiceV2EntryBaseCommand<String> {

    /**
     * This one name is used twice: it is sent as the request header on renewal, and it is read as
     * the token's field name in the JSON response.
     */
    public static final String HEADER_X_WTE_AUTH = "x-wte-auth";

    public final String email;
    public final String password;
    public final String authToken;

    /**
     * Renewal mode: email and password stay null, and the non-empty token selects the
     * "token/renew" path in onBuildRequest.
     */
    public static GetWteAuthTokenCommand getInstance(@NonNull String authToken) {
        return new GetWteAuthTokenCommand(null, null, authToken);
    }

    /**
     * Login mode: authToken stays null, so onBuildRequest sends the credentials as a JSON body.
     */
    public static GetWteAuthTokenCommand getInstance(@NonNull String email, @NonNull String password) {
        return new GetWteAuthTokenCommand(email, password, null);
    }

    public GetWteAuthTokenCommand(@Nullable String email, @Nullable String password, @Nullable String authToken) {
        // No account is bound, so getAuthenticator passes whatever getAccount() returns for this
        // null account.
        super((Account) null);
        this.email = email;
        this.password = password;
        this.authToken = authToken;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        // A new handler is built on each call, so the handler that onReadEntry gets starts with no
        // recorded error.
        return new LoginBadRequestHandler(getContext());
    }

    public static class LoginBadRequestHandler extends BadRequestHandler {

        public LoginBadRequestHandler(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String message) {
            // Maps the server's message to an error code. "UserWithNoPassword" sets code 15 but
            // falls through to return null, so no message is given. The other two known messages
            // share the login-failed string. Any other message sets no code and returns null.
            switch (message) {
                case "UserWithNoPassword":
                    setErrorCode(15);
                    break;
                case "UserIsNotFound":
                    setErrorCode(9);
                    return context.getString(R.string.msg_server_login_failed);
                case "PasswordDoesntMatch":
                    setErrorCode(12);
                    return context.getString(R.string.msg_server_login_failed);
            }
            return null;
        }
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        String body;
        // appendEncodedPath returns the same builder, so b and uriBuilder are one object, and the
        // renew segment lands after "authentication".
        Uri.Builder b = uriBuilder.appendEncodedPath("authentication");
        // An empty string counts as no token, so it produces a login request, not a renewal.
        if (!TextUtils.isEmpty(authToken)) {
            b.appendEncodedPath("token/renew");
            requestBuilder.header(HEADER_X_WTE_AUTH, authToken);
            // On renewal the token travels only in the header, and an empty JSON body keeps the
            // request a POST.
            requestBuilder.post(RequestBody.create(new byte[0], JSONServiceCommand.MEDIA_TYPE_JSON));
            body = null;
        } else {
            body = onBuildBody();
            requestBuilder.post(RequestBody.create(body, JSONServiceCommand.MEDIA_TYPE_JSON));
        }
        String url = b.toString();
        requestBuilder.url(url);
    }

    public final String onBuildBody() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("Email", email);
        data.put("Password", password);
        data.put("ClientId", ZenneZoConfig.Keys.getWteAuthClientId());
        return data.toString();
    }

    @Override
    public void onEntry(@Nullable String entry, int statusCode,
                           @NonNull Bundle result) {
        if (!TextUtils.isEmpty(entry)) {
            result.putString("authtoken", entry);
            Status.SUCCESS.setStatus(result, statusCode);
        } else {
            // Logging tells a missing token field (null) apart from one sent as an empty string.
            Log.crashlytics(Log.buildLogTag(getClass()),
                    "Token is " + (entry == null ? "null" : "empty"));
            Status.ERROR.setStatus(result, statusCode);
        }
    }

    @Override
    public String onReadEntry(@NonNull JsonReader reader, @NonNull Bundle result) throws JSONException, IOException {
        // The token and any error fields are collected in one pass over the body, so an error in a
        // 200 response still becomes an exception.
        BadRequestHandler bh = getBadRequestHandler();
        String token = readAuthToken(reader, bh);
        if (bh.hasError()) {
            throwException("GetWteAuthTokenCommand", HttpURLConnection.HTTP_OK, bh);
        }
        return token;
    }

    /**
     * The token is the value under "x-wte-auth". If the key appears twice the last value wins, and
     * if it is missing null is returned, which makes onEntry report ERROR. Other names go to the
     * handler and are skipped when it does not consume them, so the reader stays positioned for
     * the next name.
     */
    public static String readAuthToken(@NonNull JsonReader reader, @NonNull ReaderNameHandler bh) throws IOException {
        String token = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case HEADER_X_WTE_AUTH:
                    token = ContentUtils.optString(reader, null);
                    break;
                default:
                    if (!bh.handleName(reader, name)) {
                        reader.skipValue();
                    }
                    break;
            }
        }
        reader.endObject();
        return token;
    }

    @Override
    public int getUserPathType() {
        // Always -1 for this command.
        return -1;
    }

    @Override
    public boolean requires403Interceptor() {
        // This command is left out of the 403 interception that other commands can ask for.
        return false;
    }

    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        // Authenticator kind 2, for whatever account the parent holds.
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 2);
    }

    /**
     * Must read in exactly the order writeToParcel writes, starting with the parent's state.
     */
    public GetWteAuthTokenCommand(Parcel in) {
        super(in);
        email = in.readString();
        password = in.readString();
        authToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(authToken);
    }

    public static final Parcelable.Creator<GetWteAuthTokenCommand> CREATOR
            = new Parcelable.Creator<GetWteAuthTokenCommand>() {
        @Override
        public GetWteAuthTokenCommand createFromParcel(Parcel in) {
            return new GetWteAuthTokenCommand(in);
        }

        @Override
        public GetWteAuthTokenCommand[] newArray(int size) {
            return new GetWteAuthTokenCommand[size];
        }
    };
}
