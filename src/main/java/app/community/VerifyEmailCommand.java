/*
 * Asks the server to send a verification request for an email address by POSTing a small JSON body
 * to the email's verify-request path. The verification type defaults to TOKEN and is parceled by
 * enum name, so reading it back restores the same constant. The response body is not read:
 * parseBody returns null and onSuccess only writes SUCCESS.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.bridge.status.ResultStatus;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class VerifyEmailCommand extends UserServiceEntryCommand {

    public static final Parcelable.Creator<VerifyEmailCommand> CREATOR = new CommandParcelCreator(27);

    public final String email;
    /**
     * Always TOKEN when built by the public constructor; only a parcel can carry another value.
     */
    public final VerificationType verificationType;

    public VerifyEmailCommand(Account account, String email) {
        super(account);
        this.email = email;
        this.verificationType = VerificationType.TOKEN;
    }

    public VerifyEmailCommand(@NonNull Parcel in) {
        super(in);
        this.email = in.readString();
        // An empty name, or one that matches no constant, falls back to TOKEN instead of failing.
        VerificationType verificationType = VerificationType.TOKEN;
        String value = in.readString();
        if (!TextUtils.isEmpty(value)) {
            try {
                verificationType = VerificationType.valueOf(value);
            }
            catch (IllegalArgumentException e) {
                // NOP
            }
        }
        this.verificationType = verificationType;
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder rb) throws JSONException {
        builder.appendPath("user")
                .appendEncodedPath(email)
                .appendPath("email")
                .appendEncodedPath("verify-request");
        rb.url(builder.toString());

        JSONObject body = new JSONObject();
        // The request sends the type's value field, while the parcel uses name().
        body.put("VerificationType", verificationType.value);
        rb.post(RequestBody.create(body.toString(), JsonCommand.JSON_TYPE));
    }

    @Override
    public final void onSuccess(int resultCode, Bundle out, @NonNull Object data) {
        ResultStatus.SUCCESS.writeToBundle(resultCode, out);
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle out) {
        // Nothing is read from the response, and onSuccess does not use data.
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        VerifyEmailCommand that = (VerifyEmailCommand) o;
        return Objects.equals(email, that.email) &&
                verificationType == that.verificationType;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), email, verificationType);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.email);
        dest.writeString(this.verificationType.name());
    }
}
