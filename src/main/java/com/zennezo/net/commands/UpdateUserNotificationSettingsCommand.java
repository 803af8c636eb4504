/*
 * Sends a user's notification settings as a POST to user/{userId}/notification-settings, with
 * settings and userId fixed at construction and carried through the parcel. buildJSON wraps a
 * Settings object holding one boolean per status that is set, and putSettingFlag drops the unset
 * ones. The response is parsed by UserNotificationSettingsReader. onEntry puts the result under
 * SETTINGS_KEY with SUCCESS, and getSettings reads it back.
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

import com.zennezo.content.model.UserNotificationSettings;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates notification settings of the specified user.
 */
public class UpdateUserNotificationSettingsCommand extends AccountServiceCommand<UserNotificationSettings> {

    public static final String CLASS_NAME = UpdateUserNotificationSettingsCommand.class.getName();

    public static final String SETTINGS_KEY = CLASS_NAME + ".SETTINGS";

    public final UserNotificationSettings settings;

    public final long userId;

    public UpdateUserNotificationSettingsCommand(@NonNull Account account,
                                                  @NonNull UserNotificationSettings settings,
                                                  long userId) {
        super(account);
        this.settings = settings;
        this.userId = userId;
    }

    /**
     * Example: reply status 0, discussion comment status 1 and bookmarked status Integer.MIN_VALUE
     * give {"Settings":{"IsOnReplyEnabled":true,"IsOnDiscussionCommentEnabled":false}}.
     */
    public final JSONObject buildJSON() throws JSONException {
        JSONObject params = new JSONObject();

        putSettingFlag(params, "IsOnReplyEnabled", settings.getReplyStatus());
        putSettingFlag(params, "IsOnDiscussionCommentEnabled", settings.getDiscussionCommentStatus());
        putSettingFlag(params, "IsOnBookmarkedDiscussionCommentEnabled", settings.getBookmarkedDiscussionStatus());

        return new JSONObject().put("Settings", params);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base equality is checked first, then userId and settings, the same fields that hashCode
        // mixes in.
        if (!super.equals(o)) return false;

        UpdateUserNotificationSettingsCommand that = (UpdateUserNotificationSettingsCommand) o;

        if (userId != that.userId) return false;
        return settings != null ? settings.equals(that.settings) : that.settings == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, the usual Long hash
        // form.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uribBuilder,
                               @NonNull Request.Builder reqBuilder) throws JSONException {

        // Segments are appended in order after whatever path the builder already holds; for
        // example, userId 42 ends in user/42/notification-settings.
        Uri uri = uribBuilder
                .appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("notification-settings")
                .build();

        reqBuilder.url(uri.toString());
        JSONObject jsonObj = buildJSON();

        RequestBody body = RequestBody.create(jsonObj.toString(), JSONServiceCommand.MEDIA_TYPE_JSON);
        reqBuilder.post(body);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order, settings then userId, must match the Parcel constructor.
        dest.writeParcelable(this.settings, flags);
        dest.writeLong(this.userId);
    }

    public UpdateUserNotificationSettingsCommand(Parcel in) {
        super(in);
        this.settings = in.readParcelable(UserNotificationSettings.class.getClassLoader());
        this.userId = in.readLong();
    }

    @Override
    public void onEntry(@Nullable UserNotificationSettings entry, int statusCode, Bundle response) {
        // Marks SUCCESS with the response's status code whether or not a settings entry was
        // parsed, so getSettings can still return null.
        Status.SUCCESS.setStatus(response, statusCode);
        response.putParcelable(SETTINGS_KEY, entry);
    }

    @Override
    public UserNotificationSettings onReadEntry(JsonReader reader, SimpleDateFormat dateFormat) throws JSONException, IOException {
        return UserNotificationSettingsReader.read(reader);
    }

    public static final Parcelable.Creator<UpdateUserNotificationSettingsCommand> CREATOR = new Parcelable.Creator<UpdateUserNotificationSettingsCommand>() {
        @Override
        public UpdateUserNotificationSettingsCommand createFromParcel(Parcel source) {
            return new UpdateUserNotificationSettingsCommand(source);
        }

        @Override
        public UpdateUserNotificationSettingsCommand[] newArray(int size) {
            return new UpdateUserNotificationSettingsCommand[size];
        }
    };

    @Nullable
    public static UserNotificationSettings getSettings(@Nullable Bundle result) {
        // Returns null for a null bundle as well as for a bundle without the key.
        return result == null ? null : (UserNotificationSettings) result.getParcelable(SETTINGS_KEY);
    }

    public final void putSettingFlag(JSONObject params, String key, int status) throws JSONException {
        // Integer.MIN_VALUE marks an unset status
        if (status != Integer.MIN_VALUE) {
            // Only status 0 maps to true; every other set value, such as 1 or 2, maps to false.
            params.put(key, status == 0);
        }
    }

    public void submit(Context context) {
        // Delegates to the two-argument submit with null as the second argument.
        submit(context, null);
    }

}
