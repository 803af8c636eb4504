/*
 * Exchanges a secure token for an auth token without a signed-in account. onBuildRequest posts an
 * empty JSON body to authentication/token/exchange and carries the token in a SecureToken header.
 * onReadEntry reads the reply with GetWteAuthTokenCommand.readAuthToken and throws if the bad
 * request handler recorded an error. onEntry stores a non-empty token under
 * AccountManager.KEY_AUTHTOKEN with SUCCESS. Otherwise it sets custom error code 1 and ERROR. The
 * 403 interceptor is turned off, and the authenticator comes from the factory with type 2.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;

public class ExchangeSecureTokenV2Command extends UserServiceV2EntryBaseCommand<String> {

    public final String secureToken;

    public ExchangeSecureTokenV2Command(@NonNull String secureToken) {
        // The cast selects the Account constructor of the superclass, since a bare null would be
        // ambiguous with the Parcel constructor.
        super((Account) null);
        this.secureToken = secureToken;
    }

    public ExchangeSecureTokenV2Command(@NonNull Parcel in) {
        super(in);
        secureToken = in.readString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ExchangeSecureTokenV2Command that = (ExchangeSecureTokenV2Command) o;
        return ObjectsCompat.equals(secureToken, that.secureToken);
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        String url = uriBuilder
                .appendEncodedPath("authentication/token/exchange")
                .toString();
        requestBuilder.url(url);
        // OkHttp requires a body for POST, so a zero-length body is sent.
        RequestBody requestBody = RequestBody
                .create(new byte[0], JSONServiceCommand.MEDIA_TYPE_JSON);
        requestBuilder.post(requestBody);
        // The token travels only in this header, never in the body.
        requestBuilder.addHeader("SecureToken", secureToken);
        new StringBuilder().append("Request [POST]: ").append(url);
    }

    @Override
    public boolean requires403Interceptor() {
        return false;
    }

    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 2);
    }

    @Nullable
    @Override
    public String onReadEntry(JsonReader reader, Bundle resultBundle)
            throws JSONException, IOException {
        // One handler instance is both filled by readAuthToken and checked afterwards. Calling
        // getBadRequestHandler again would return a new, empty handler.
        BadRequestHandler badRequestHandler = getBadRequestHandler();
        String authToken = GetWteAuthTokenCommand.readAuthToken(reader, badRequestHandler);
        if (badRequestHandler.hasError()) {
            // A 200 response can still carry an error; in that case this throws with 200 as the
            // code instead of returning the token.
            throwException("ExchangeSecureTokenV2Command", 200, badRequestHandler);
        }
        return authToken;
    }

    @Override
    public void onEntry(@Nullable String entry, int responseCode, Bundle resultBundle) {
        // A null or empty token both take the error branch.
        if (!TextUtils.isEmpty(entry)) {
            resultBundle.putString(AccountManager.KEY_AUTHTOKEN, entry);
            Status.SUCCESS.setStatus(resultBundle, responseCode);
        } else {
            Status.setCustomErrorCode(resultBundle, 1);
            Status.ERROR.setStatus(resultBundle, responseCode);
        }
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        return new ExchangeSecureTokenBadRequestHandler(getContext());
    }

    public static final Parcelable.Creator<ExchangeSecureTokenV2Command> CREATOR = new Parcelable.Creator<ExchangeSecureTokenV2Command>() {
        @Override
        public ExchangeSecureTokenV2Command createFromParcel(Parcel in) {
            return new ExchangeSecureTokenV2Command(in);
        }

        @Override
        public ExchangeSecureTokenV2Command[] newArray(int size) {
            return new ExchangeSecureTokenV2Command[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the superclass fields, matching the read order in the Parcel constructor.
        out.writeString(secureToken);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), secureToken);
    }

    /**
     * Every branch returns null, so this handler never supplies a message and only sets error
     * codes. For example, "TokenAlreadyExchanged" becomes index 3, which sets error code 21.
     */
    public static class ExchangeSecureTokenBadRequestHandler extends BadRequestHandler {

        public ExchangeSecureTokenBadRequestHandler(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String errorCode) {
            int errorCodeValue;
            switch (errorCode) {
                case "ClientNotFound":
                    errorCodeValue = 1;
                    break;
                case "ClientDisabled":
                    errorCodeValue = 0;
                    break;
                case "TokenAlreadyExchanged":
                    errorCodeValue = 3;
                    break;
                case "TokenVerificationFailed":
                    errorCodeValue = 5;
                    break;
                case "NoClientsForStage":
                    errorCodeValue = 2;
                    break;
                case "TokenExpired":
                    errorCodeValue = 4;
                    break;
                case "UserIsNotProvided":
                    errorCodeValue = 6;
                    break;
                default:
                    errorCodeValue = -1;
                    break;
            }
            switch (errorCodeValue) {
                // ClientDisabled.
                case 0:
                // ClientNotFound.
                case 1:
                // NoClientsForStage.
                case 2:
                // TokenAlreadyExchanged.
                case 3:
                    // ClientDisabled, ClientNotFound, NoClientsForStage and TokenAlreadyExchanged
                    // all share this one error code.
                    setErrorCode(21);
                    return null;
                // TokenExpired.
                case 4:
                // TokenVerificationFailed.
                case 5:
                // UserIsNotProvided.
                case 6:
                // Unknown.
                default:
                    // TokenExpired, TokenVerificationFailed, UserIsNotProvided and unknown strings
                    // set no error code.
                    return null;
            }
        }
    }
}
