/*
 * Changes a user's username with a PUT of a Username field and lead-source fields to
 * user/<uid>/username. The response is parsed as a User. Server error codes in the body are turned
 * into messages by UsernameBadRequestHandler and raised through throwException. Success needs the
 * returned screen name to equal the requested username exactly. In that case the username goes
 * into the result bundle under EXTRA_USERNAME, and a community sync of type 14 is forced unless
 * that is turned off. Otherwise the bundle gets an ERROR status with code 500.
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
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.net.CommandExecutionException;
import app.sync2.CommunitySyncAdapter;
import com.zennezo.content.model.User;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.Status;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUsernameV2Command extends UserServiceV2EntryBaseCommand<User> {

    public static final String TAG = ChangeUsernameV2Command.class.getSimpleName();

    @NonNull
    public final String userUid;
    @NonNull
    public final String username;
    public static final String EXTRA_USERNAME = TAG + ".USERNAME";
    /**
     * Defaults to true, and writeToParcel and the Parcel constructor carry it across.
     */
    public boolean forceCommunitySync = true;

    public ChangeUsernameV2Command(@NonNull Account account, @NonNull String userUid, @NonNull String username) {
        super(account);
        this.userUid = userUid;
        this.username = username;
    }

    @Nullable
    public static String getUsername(@Nullable Bundle res) {
        // Returns null for a null bundle, or when onEntry did not succeed and so stored no
        // username.
        return res == null ? null : res.getString(EXTRA_USERNAME);
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ChangeUsernameV2Command command = (ChangeUsernameV2Command) o;

        if (!ObjectsCompat.equals(userUid, command.userUid)) return false;
        if (!ObjectsCompat.equals(username, command.username)) return false;
        return forceCommunitySync == command.forceCommunitySync;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), userUid, username, forceCommunitySync);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder uriBuild = builder.appendPath("user");
        // userUid is inserted without escaping and so must already be a valid path segment, while
        // "user" and "username" are encoded by appendPath.
        uriBuild = uriBuild.appendEncodedPath(userUid);
        uriBuild = uriBuild.appendPath("username");
        String url = uriBuild.toString();
        requestBuilder.url(url);
        JSONObject json = buildJSON();
        requestBuilder.put(RequestBody.create(json.toString(), JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // username is written before userUid, and the Parcel constructor reads them in the same
        // order. Both are strings, so swapping only one side would mix up the two fields with no
        // error.
        dest.writeString(username);
        dest.writeString(userUid);
        ParcelCompat.writeBoolean(dest, forceCommunitySync);
    }

    @Override
    public User onReadEntry(JsonReader reader, Bundle out) throws JSONException, IOException {
        // getBadRequestHandler makes a new handler on each call, so this local instance is the one
        // the parser fills and the one checked below.
        BadRequestHandler badRequestHandler = getBadRequestHandler();
        User user = UserJsonParser.readUser(reader, badRequestHandler, new LinkedHashMap<>());
        if (badRequestHandler.hasError()) {
            // Errors reported in the body are raised even though parsing finished, and 200 is
            // passed as the status.
            throwException("ChangeUsernameV2Command", 200, badRequestHandler);
        }
        return user;
    }

    @Override
    public void onEntry(@Nullable User user,
                        int responseCode,
                        @NonNull Bundle out) {
        // TextUtils.equals is case-sensitive. Asking for "Alice" and getting back "alice" counts
        // as failure and gives ERROR 500, whatever the HTTP code was.
        boolean success = user != null && TextUtils.equals(username, user.getScreenName());
        if (success) {
            Status.SUCCESS.setStatus(out, responseCode);
            out.putString(EXTRA_USERNAME, username);
            if (forceCommunitySync) {
                Bundle extras = new Bundle();
                extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 14);
                SyncUtils.forceSync("com.zennezo.provider.community", getAccount(), extras);
            }
        } else {
            Status.ERROR.setStatus(out, 500);
        }
    }

    public void setForceCommunitySync(boolean forceCommunitySync) {
        this.forceCommunitySync = forceCommunitySync;
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        // Returns a new handler tied to the current context each time it is called.
        return new UsernameBadRequestHandler(getContext());
    }

    public static class UsernameBadRequestHandler extends BadRequestHandler {

        public UsernameBadRequestHandler(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String errorCode) {
            String errorMessage;
            // Maps "InvalidUsername" to error code 18 and "UsernameIsAlreadyInUse" to error code
            // 2, each with its own string resource. Any other code returns null and sets no error
            // code.
            switch (errorCode) {
                case "InvalidUsername":
                    setErrorCode(18);
                    errorMessage = context.getString(R.string.msg_server_error_username);
                    break;
                case "UsernameIsAlreadyInUse":
                    setErrorCode(2);
                    errorMessage = context.getString(R.string.msg_server_duplicate_username);
                    break;
                default:
                    errorMessage = null;
                    break;
            }
            return errorMessage;
        }
    }

    @NonNull
    public JSONObject buildJSON() throws JSONException, CommandExecutionException {
        JSONObject data = new JSONObject();
        data.put("Username", username);
        addLeadSource(data);
        return data;
    }

    /**
     * Reads the superclass state first, then username, userUid and the sync flag in the order
     * writeToParcel wrote them.
     */
    public ChangeUsernameV2Command(@NonNull Parcel in) {
        super(in);
        this.username = in.readString();
        this.userUid = in.readString();
        this.forceCommunitySync = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<ChangeUsernameV2Command> CREATOR =
            new Parcelable.Creator<ChangeUsernameV2Command>() {
                public ChangeUsernameV2Command createFromParcel(Parcel source) {
                    return new ChangeUsernameV2Command(source);
                }

                public ChangeUsernameV2Command[] newArray(int size) {
                    return new ChangeUsernameV2Command[size];
                }
            };
}
