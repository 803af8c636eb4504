/*
 * Sends a PUT that sets a new username for a user and reports whether the server echoed that name
 * back. buildUrl writes the path and a JSON body carrying the name, lead source and consents.
 * parseBody reads the reply into a Pregnancy record and throws if the field parser collected error
 * details. onSuccess casts its result argument to that type, compares it with the requested name,
 * writes the outcome into the result Bundle and may queue a community sync. Fields are parceled in
 * a fixed order that the Parcel constructor must mirror.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;

import app.ads2.Pregnancy;
import app.network2.NetworkMonitor;
import app.sync2.CommunitySyncAdapter;
import app.bridge.status.ResultStatus;
import app.sync.SyncSettings;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Change username
 */
public final class ChangeUsernameCommand2 extends UserServiceEntryCommand {

    public static final Creator<ChangeUsernameCommand2> CREATOR = new CommandParcelCreator(9);

    /**
     * Result key for the accepted name, built from the simple class name, so it reads
     * "ChangeUsernameCommand2.USERNAME".
     */
    public static final String USERNAME_KEY = ChangeUsernameCommand2.class.getSimpleName() + ".USERNAME";

    public final String userId;
    public final String newUsername;
    public boolean sendTracking;

    public ChangeUsernameCommand2(Parcel in) {
        super(in);
        this.sendTracking = true;
        // Reads in the order writeToParcel writes: newUsername, then userId, then sendTracking as
        // an int where any non-zero value means true.
        this.newUsername = in.readString();
        this.userId = in.readString();
        this.sendTracking = in.readInt() != 0;
    }

    public ChangeUsernameCommand2(Account account, String authToken, String newUsername) {
        super(account);
        this.sendTracking = true;
        // The third argument, named authToken here, is the value placed in the URL path as userId.
        this.userId = authToken;
        this.newUsername = newUsername;
    }

    @Override
    public void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) throws JSONException {
        // With userId "42" the path gains user/42/username; appendEncodedPath inserts userId as
        // given, so it must already be URL-safe.
        Uri.Builder uri = builder.appendPath("user").appendEncodedPath(userId).appendPath("username");
        requestBuilder.url(uri.toString());
        JSONObject body = new JSONObject();
        body.put("Username", newUsername);
        addLeadSource(body);
        addConsents(body);
        RequestBody requestBody = RequestBody.create(body.toString(), JsonCommand.JSON_TYPE);
        requestBuilder.put(requestBody);
        body.toString();
    }

    @Override
    public NetworkMonitor createFieldParser() {
        return new AccountErrorHandler(context, 0);
    }

    @Override
    public void onSuccess(int statusCode, Bundle out, Object o) {
        Pregnancy pregnancy = (Pregnancy) o;
        // Success needs a parsed record whose uid equals the requested name, and TextUtils.equals
        // also counts two nulls as equal. Anything else, including a null record, is reported as
        // ERROR with a fixed 500 code rather than the HTTP status.
        if (pregnancy != null && TextUtils.equals(newUsername, pregnancy.uid)) {
            ResultStatus.SUCCESS.writeToBundle(statusCode, out);
            out.putString(USERNAME_KEY, newUsername);
            if (sendTracking) {
                Bundle options = new Bundle();
                // Sync type 14 is passed under the adapter's key. The sync is only requested when
                // sendTracking is set, and the account constructor sets it to true.
                options.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 14);
                SyncSettings.requestSync("com.zennezo.provider.community", account, options);
            }
        } else {
            ResultStatus.ERROR.writeToBundle(500, out);
        }
    }

    @Override
    public Object parseBody(JsonReader reader, Bundle out) {
        NetworkMonitor errorHandler = createFieldParser();
        // The same handler instance goes to the reader and is then checked, so any error detail
        // recorded while reading aborts parsing before a record is returned.
        Pregnancy pregnancy = ResponseParsers.readUserV2(reader, errorHandler, new LinkedHashMap<>());
        if (errorHandler.hasErrorDetail()) {
            throwParseError("ChangeUsernameV2Command", errorHandler);
        }
        return pregnancy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ChangeUsernameCommand2 that = (ChangeUsernameCommand2) o;
        // Equality and hashCode both include sendTracking, so two otherwise identical requests
        // differ when only one of them sends tracking.
        return Objects.equals(userId, that.userId) &&
                Objects.equals(newUsername, that.newUsername) &&
                Objects.equals(sendTracking, that.sendTracking);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), userId, newUsername, sendTracking);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(newUsername);
        out.writeString(userId);
        // Parcel.writeBoolean stores the flag as an int, which matches the readInt used by the
        // Parcel constructor.
        out.writeBoolean(sendTracking);
    }
}
