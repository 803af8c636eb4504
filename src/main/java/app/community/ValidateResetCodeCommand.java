/*
 * Checks a password-reset code for an email address, with no account attached. buildUrl posts
 * Email and Code to password/reset-validate. The reply body is ignored because parseBody returns
 * null, and onSuccess only records success, while errors go through the AccountErrorHandler built
 * in createFieldParser. The command also overrides the URL resource, interceptor use and handler
 * chain of its base.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.hooks.Hook;
import app.helpers.ConfigHelpers;
import app.network2.NetworkMonitor;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ValidateResetCodeCommand extends UserServiceEntryCommand {
    public final String email;
    public final String code;

    public static final Parcelable.Creator<ValidateResetCodeCommand> CREATOR =
            new TypedParcelCreator(26);

    public ValidateResetCodeCommand(String email, String code) {
        // The cast selects the Account constructor of the base class when null is passed.
        super((Account) null);
        this.email = email;
        this.code = code;
    }

    public ValidateResetCodeCommand(Parcel in) {
        super(in);
        email = in.readString();
        code = in.readString();
    }

    @Override
    public final int getUrlResId() {
        return 2132019514;
    }

    @Override
    public final boolean needsInterceptor() {
        return false;
    }

    @Override
    public final Hook createHandler() {
        return ConfigHelpers.buildDecoderChain(2, new DelegatingHandler(this, 24));
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) throws JSONException {
        Uri.Builder validateBuilder = builder.appendEncodedPath("password/reset-validate");
        requestBuilder.url(validateBuilder.toString());

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("Email", email);
        bodyJson.put("Code", code);
        requestBuilder.post(RequestBody.create(bodyJson.toString(), JsonCommand.JSON_TYPE));
    }

    @Override
    public final NetworkMonitor createFieldParser() {
        return new AccountErrorHandler(context, 6);
    }

    @Override
    public final void onSuccess(int requestId, Bundle extras, Object data) {
        // data is always null here because parseBody returns null, so success is the only result.
        ResultStatus.SUCCESS.writeToBundle(requestId, extras);
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle extras) {
        return null;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Base fields, then email and code, in the order the Parcel constructor reads them.
        dest.writeString(email);
        dest.writeString(code);
    }

}
