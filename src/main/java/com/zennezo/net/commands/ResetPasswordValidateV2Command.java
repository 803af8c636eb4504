/*
 * Sends the email and the reset code as a POST to "password/reset-validate" so the server can
 * check the code. As with the reset request, no account is given, the 403 interceptor is skipped,
 * the response body is not read and success comes from the HTTP code. The nested handler maps five
 * server error codes to distinct numeric error codes. Four of them share the invalid-code message
 * and "UserIsNotFound" gets the unknown-email message. Superclass state, email and code pass
 * through a Parcel in that order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordValidateV2Command extends UserServiceV2EntryBaseCommand<Void> {
    @NonNull
    public final String email;
    @NonNull
    public final String code;

    public ResetPasswordValidateV2Command(
            @NonNull String email,
            @NonNull String code
    ) {
        // The cast picks the Account overload of the superclass constructor, passing no account.
        super((Account) null);
        this.email = email;
        this.code = code;
    }

    @Override
    public boolean requires403Interceptor() {
        return false;
    }

    @Override
    @NonNull
    public ServiceCommandAuthenticator getAuthenticator() {
        // Looks up the authenticator from getAccount(), with 2 as the second argument.
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 2);
    }

    @Override
    @Nullable
    public BadRequestHandler getBadRequestHandler() {
        // Creates a new handler on each call, bound to the command's current context.
        return new ResetPasswordValidateErrorHandler(getContext());
    }

    @Override
    public void onEntry(@Nullable Void ignoredValue, int code, Bundle result) {
        Status.SUCCESS.setStatus(result, code);
    }

    @Override
    public Void onReadEntry(JsonReader reader, Bundle ignoredExtras) throws JSONException, IOException {
        return null;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // appendEncodedPath keeps the slash unescaped, giving two path segments under the caller's
        // base URI.
        String url = builder
                .appendEncodedPath("password/reset-validate")
                .toString();
        requestBuilder.url(url);
        String content = buildJSON().toString();
        requestBuilder.post(RequestBody.create(content, JSONServiceCommand.MEDIA_TYPE_JSON));
        new StringBuilder().append("Request [POST]: ").append(url).append(", body = ").append(content);
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @NonNull
    public final JSONObject buildJSON() throws JSONException {
        // If a value is null, org.json's put drops that key rather than storing it.
        final JSONObject object = new JSONObject();
        object.put("Email", email);
        object.put("Code", code);
        return object;
    }

    public static final Parcelable.Creator<ResetPasswordValidateV2Command> CREATOR = new Parcelable.Creator<ResetPasswordValidateV2Command>() {
        @Override
        public ResetPasswordValidateV2Command createFromParcel(Parcel in) {
            return new ResetPasswordValidateV2Command(in);
        }

        @Override
        public ResetPasswordValidateV2Command[] newArray(int size) {
            return new ResetPasswordValidateV2Command[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, then email, then code. The Parcel constructor must read
        // them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(code);
    }

    public ResetPasswordValidateV2Command(@NonNull Parcel source) {
        super(source);
        email = source.readString();
        code = source.readString();
    }

    /**
     * Each recognised server code sets its own numeric error code, so callers can tell the causes
     * apart even where the shown message is the same.
     */
    public static class ResetPasswordValidateErrorHandler extends BadRequestHandler {
        public ResetPasswordValidateErrorHandler(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String code) {
            // The String switch compares with equals, so matching is exact and case-sensitive. For
            // example, "CodeExpired" gives error code 7 and the invalid-code message.
            switch (code) {
                case "CodeExpired":
                    setErrorCode(7);
                    return context.getString(R.string.msg_reset_password_invalid_code);
                case "CodeIsNotProvided":
                    setErrorCode(8);
                    return context.getString(R.string.msg_reset_password_invalid_code);
                case "CodeDoesntMatch":
                    setErrorCode(6);
                    return context.getString(R.string.msg_reset_password_invalid_code);
                // Same mapping as the reset-request handler: error code 9 with the unknown-email
                // message.
                case "UserIsNotFound":
                    setErrorCode(9);
                    return context.getString(R.string.msg_server_reset_password_unknown_email);
                case "ResetPasswordWasNotSubmitted":
                    setErrorCode(10);
                    return context.getString(R.string.msg_reset_password_invalid_code);
            }
            // An unrecognised code returns null without setting an error code.
            return null;
        }
    }
}
