/*
 * Sends an update of one user's data as a JSON PUT to user/<key> and reports whether the server
 * accepted it. buildUrl takes the request body from getBody, which subclasses may override.
 * parseBody turns the response into a Boolean through parseUpdateResponse, which records any error
 * detail in the error field, and onSuccess passes that Boolean to handleResult. handleResult
 * writes SUCCESS or ERROR and sends a tracking broadcast when action2 names the postal address
 * capture action. body, action2 and extras travel in the parcel; error does not.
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
import androidx.annotation.Nullable;

import app.bridge.status.ResultStatus;
import app.network2.NetworkMonitor;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.tracking.TrackingBroadcastReceiver;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UpdateUserCommand extends AccountScopedKey {

    public static final Parcelable.Creator<UpdateUserCommand> CREATOR = new CommandParcelCreator2(13);

    /**
     * Raw JSON that getBody returns unless a subclass overrides getBody.
     */
    public final String body;

    /**
     * Parser of the last failed response; parseUpdateResponse clears it first and sets it only
     * when error detail was found.
     */
    public NetworkMonitor error;

    /**
     * Not set by these constructors; restored from the parcel and read by handleResult after each
     * result.
     */
    public String action2;
    public Bundle extras;

    public UpdateUserCommand(Account account, @NonNull String userKey, @NonNull String body) {
        // The key type is fixed at 2 for this class and its subclasses.
        super(2, account, userKey);
        this.body = body;
    }

    public UpdateUserCommand(@NonNull Parcel in) {
        super(in);
        body = in.readString();
        action2 = in.readString();
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder rb) throws JSONException {
        builder.appendPath("user")
                .appendPath(key);
        addKeyParam(builder);
        rb.url(builder.toString());
        // getBody runs after the URL is set and may throw, for example when a subclass finds
        // nothing to send, and then no PUT body is attached.
        rb.put(RequestBody.create(getBody(), JsonCommand.JSON_TYPE));
    }

    @Override
    public void onSuccess(int resultCode, Bundle out, @NonNull Object data) {
        handleResult((Boolean) data, resultCode, out);
    }

    @Override
    public Object parseBody(JsonReader reader, Bundle out) throws IOException {
        return parseUpdateResponse(reader);
    }

    @Nullable
    public NetworkMonitor getError() {
        return error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UpdateUserCommand that = (UpdateUserCommand) o;
        // error takes part in equality, so two otherwise equal commands differ once one of them
        // has parsed a failed response.
        return Objects.equals(body, that.body) &&
                Objects.equals(error, that.error) &&
                Objects.equals(action2, that.action2) &&
                Objects.equals(extras, that.extras);
    }

    public String getBody() throws JSONException {
        return body;
    }

    public void handleResult(Boolean code, int resultCode, Bundle out) {
        if (Boolean.TRUE.equals(code)) {
            ResultStatus.SUCCESS.writeToBundle(resultCode, out);
        }
        else {
            NetworkMonitor error = getError();
            if (error != null) {
                // Message and code are added only when the response was parsed with error detail.
                // Otherwise ERROR goes out without them.
                // NetworkMonitor keeps the error's message in secondary and its code in state.
                out.putString(ResultStatus.MESSAGE_KEY, (String) error.secondary);
                out.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, error.state);
            }
            ResultStatus.ERROR.writeToBundle(resultCode, out);
        }
        // The broadcast goes out after success and failure alike, but only when action2 equals
        // this action string.
        if (TextUtils.equals("com.zennezo.action.POSTAL_ADDRESS_CAPTURED", action2)) {
            // The receiver reads the screen name and category and the capture type from these.
            Bundle trackingExtras = new Bundle(2);
            if (extras != null) {
                // The extras are copied into a new Bundle, so the broadcast does not share the
                // command's own Bundle.
                trackingExtras.putAll(extras);
            }
            TrackingBroadcastReceiver.sendBroadcastWithExtras(context,
                    "com.zennezo.action.POSTAL_ADDRESS_CAPTURED", trackingExtras);
        }
    }

    public Boolean parseUpdateResponse(JsonReader reader) throws IOException {
        error = null;
        // A fresh parser takes the fields it knows; unknown names are skipped, so extra response
        // fields do not break parsing.
        NetworkMonitor error = createFieldParser();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (!error.parseField(reader, name)) {
                reader.skipValue();
            }
        }
        reader.endObject();

        if (error.hasErrorDetail()) {
            this.error = error;
            // A body with error detail counts as failure, and logFailure records it with the
            // parser's tertiary value.
            logFailure("", new CommandExecutionException("UpdateUserV2BaseCommandError: 200 - " + (String) error.tertiary));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), body, error, action2, extras);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(body);
        dest.writeString(action2);
        dest.writeBundle(extras);
    }
}
