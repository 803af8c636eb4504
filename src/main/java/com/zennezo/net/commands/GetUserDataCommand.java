/*
 * The request targets the "Community/api/v1/users/profile" path and needs a real user, since
 * allowSkippedUser returns false. CommunityUserReader parses the body into a CommunityUser, and
 * deliverUserData then stores its values in the result and updates the account through
 * ChangeUserAvatarCommand.updateAccountInfo. The notificationEnabled flag is not taken from the
 * response. It must be set with setNotificationEnabled before the command runs, and it is carried
 * through the parcel.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.CommunityUser;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Retrieves the community user's avatar url and role.
 */
public class GetUserDataCommand extends CommunityJSONServiceCommand {

    public static final String TAG = GetUserDataCommand.class.getName();

    /**
     * API result extra containing avatar url.
     */
    public static final String EXTRA_AVATAR_URL = TAG + ".AVATAR_URL";

    /**
     * API result extra containing user role.
     */
    public static final String EXTRA_USER_ROLE = TAG + ".USER_ROLE";

    /**
     * Defaults to false, and its value at response time is what gets forwarded to
     * updateAccountInfo.
     */
    public boolean notificationEnabled;

    public GetUserDataCommand(@NonNull Account account) {
        super(account);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        String path = uriBuilder.appendEncodedPath("Community/api/v1/users/profile").toString();
        new StringBuilder().append("Request [GET]: ").append(path);
        requestBuilder.url(path);
    }

    @Override
    public void onProcessHttpResponse(int httpStatusCode, @NonNull Response response,
                                         @NonNull ResponseBody body, @NonNull Bundle out)
            throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = getJsonReader(body);
            CommunityUser user = CommunityUserReader.readUser(reader);
            // deliverUserData runs only after a full parse, so a malformed response never updates
            // the account.
            deliverUserData(user.getAvatarUrl(), user.getRole(), httpStatusCode, out);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse community response", e);
            // A structural parse failure records error 500 and leaves the account info untouched.
            Status.ERROR.setStatus(out, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    /**
     * The result extras and success status are written first, then the account is updated, and a
     * null avatarUrl is stored and forwarded as null.
     */
    public final void deliverUserData(@Nullable String avatarUrl, String role,
                                 int httpStatusCode, Bundle out) {
        out.putString(EXTRA_AVATAR_URL, avatarUrl);
        out.putString(EXTRA_USER_ROLE, role);
        Status.SUCCESS.setStatus(out, httpStatusCode);
        // The current notificationEnabled value is passed through unchanged, together with a fixed
        // false as the last argument.
        ChangeUserAvatarCommand.updateAccountInfo(getContext(), getAccount(), avatarUrl, role,
                this.notificationEnabled, false);
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // ParcelCompat writes the flag after the superclass state, and the Parcel constructor
        // reads it back in that order.
        ParcelCompat.writeBoolean(dest, this.notificationEnabled);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GetUserDataCommand> CREATOR =
            new Parcelable.Creator<GetUserDataCommand>() {

                @Override
                public GetUserDataCommand createFromParcel(Parcel source) {
                    return new GetUserDataCommand(source);
                }

                @Override
                public GetUserDataCommand[] newArray(int size) {
                    return new GetUserDataCommand[size];
                }
            };

    public GetUserDataCommand(Parcel p) {
        super(p);
        // Restores the flag so a command rebuilt from a parcel forwards the same notification
        // setting.
        this.notificationEnabled = ParcelCompat.readBoolean(p);
    }
}
