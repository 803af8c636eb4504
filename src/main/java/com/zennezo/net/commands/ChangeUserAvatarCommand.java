/*
 * Sets the signed-in user's avatar on the community service by POSTing a JSON body that holds the
 * new image URL. onBuildRequest calls onBuildBody, which resolves that URL in one of three ways:
 * an http(s) avatarUri is sent as is, any other avatarUri is uploaded first and the URL the
 * uploader returns is used, and with no Uri the avatarUrl field is used. The resolved URL is kept
 * in uploadedUrl so that onProcessHttpResponse can return it in the result bundle and store it
 * through updateAccountInfo. Storing it may force a community sync and send an account-state
 * notification.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.net.CommandExecutionException;
import app.sync2.CommunitySyncAdapter;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.Status;
import com.zennezo.utils.ImageUploadFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserAvatarCommand extends CommunityJSONServiceCommand {

    public static final String CLASS_NAME = ChangeUserAvatarCommand.class.getName();

    /**
     * Key under which onProcessHttpResponse puts the URL that was sent to the server.
     */
    public static final String EXTRA_AVATAR_URL = CLASS_NAME + ".AVATAR_URL";

    public static final Parcelable.Creator<ChangeUserAvatarCommand> CREATOR = new Parcelable.Creator<ChangeUserAvatarCommand>() {
        public ChangeUserAvatarCommand createFromParcel(Parcel source) {
            return new ChangeUserAvatarCommand(source);
        }

        public ChangeUserAvatarCommand[] newArray(int size) {
            return new ChangeUserAvatarCommand[size];
        }
    };

    public final Uri avatarUri;
    public final String avatarUrl;
    /**
     * Set by onBuildBody to the URL actually sent, and read by onProcessHttpResponse. It is not
     * written to the parcel, so a command restored from a Parcel has it null until onBuildBody
     * runs again.
     */
    public String uploadedUrl;
    public boolean notificationEnabled;
    /**
     * Defaults to true, and writeToParcel and the Parcel constructor carry it across.
     */
    public boolean forceCommunitySync = true;

    public ChangeUserAvatarCommand(@NonNull Account account, @Nullable Uri avatarUri, @Nullable String avatarUrl) {
        super(account);
        this.avatarUri = avatarUri;
        this.avatarUrl = avatarUrl;
    }

    @NonNull
    public static ChangeUserAvatarCommand from(@NonNull Account account, @NonNull Uri avatarUri) {
        return new ChangeUserAvatarCommand(account, avatarUri, null);
    }

    @NonNull
    public static ChangeUserAvatarCommand from(@NonNull Account account, @NonNull String avatarUrl) {
        return new ChangeUserAvatarCommand(account, null, avatarUrl);
    }

    @NonNull
    public static ChangeUserAvatarCommand remove(@NonNull Account account) {
        return new ChangeUserAvatarCommand(account, null, null);
    }

    /**
     * Writes avatarUrl under "uimg_avatar_url" only when it differs from the stored value.
     * TextUtils.equals counts two nulls as equal. Only in that case does it force a community sync
     * of type 12 and notify an account state change with code 3. userRole is handled separately
     * and written only when non-empty, so passing null leaves the stored role as it was.
     */
    public static void updateAccountInfo(@NonNull Context context,
                                         @NonNull Account account,
                                         @Nullable String avatarUrl,
                                         String userRole,
                                         boolean notificationEnabled,
                                         boolean forceCommunitySync) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        if (!TextUtils.equals(accountInfo.getString("uimg_avatar_url", null), avatarUrl)) {
            accountInfo.setString("uimg_avatar_url", avatarUrl);
            if (forceCommunitySync) {
                Bundle extras = new Bundle();
                extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 12);
                SyncUtils.forceSync("com.zennezo.provider.community", account, extras);
            }
            if (notificationEnabled) {
                AccountManagerHelper.getInstance(context)
                        .notifyAccountStateChanged(account, 3);
            }
        }
        if (!TextUtils.isEmpty(userRole)) {
            accountInfo.setString("user_role", userRole);
        }
    }

    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public void setForceCommunitySync(boolean forceCommunitySync) {
        this.forceCommunitySync = forceCommunitySync;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ChangeUserAvatarCommand that = (ChangeUserAvatarCommand) o;

        if (notificationEnabled != that.notificationEnabled) return false;
        if (forceCommunitySync != that.forceCommunitySync) return false;
        if (!ObjectsCompat.equals(avatarUri, that.avatarUri)) return false;
        if (!ObjectsCompat.equals(avatarUrl, that.avatarUrl)) return false;
        return ObjectsCompat.equals(uploadedUrl, that.uploadedUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so the two agree. Because uploadedUrl is
        // included, both results can change once onBuildBody has run.
        return ObjectsCompat.hash(super.hashCode(), avatarUri, avatarUrl, uploadedUrl, notificationEnabled, forceCommunitySync);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder uriBuild = builder.appendEncodedPath("Community/api/v1/users/updateAvatar");
        String url = uriBuild.toString();
        requestBuilder.url(url);
        // onBuildBody may perform a blocking upload. It throws CommandExecutionException when no
        // user id is found or the upload gives no URL, so building the request can fail before
        // anything is sent.
        String json = onBuildBody();
        requestBuilder.post(RequestBody.create(json, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @NonNull
    public String onBuildBody() throws JSONException {
        String userId = null;
        Context context = getContext();
        Account account = getAccount();
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        // With no account, userId stays null, and the emptiness check below rejects that the same
        // way as an empty uid.
        if (accountInfo.hasAccount()) {
            userId = accountInfo.getUserUid();
        }
        if (TextUtils.isEmpty(userId)) {
            throw new CommandExecutionException("Failed to update avatar: Not authorized");
        }
        String avatarUrl;
        if (avatarUri != null) {
            String scheme = avatarUri.getScheme();
            // Any scheme starting with "http", such as "https", is sent without uploading. Other
            // schemes, such as content or file, go through the uploader.
            if (scheme.startsWith("http")) {
                avatarUrl = avatarUri.toString();
            } else {
                ImageUploadFactory.ImageUploader imageUploadHelper =
                        ImageUploadFactory.getInstance(context,
                                new ImageUploadFactory.SimpleUploadImagesCountCallback());
                // The Uri is uploaded as a one-element array and looked up in the result map by
                // the same Uri. A missing entry gives null, which the check below turns into an
                // exception.
                Map<Uri, String> result = imageUploadHelper.uploadImages(userId, new Uri[]{avatarUri}, CLASS_NAME);
                avatarUrl = result.get(avatarUri);
            }
            if (TextUtils.isEmpty(avatarUrl)) {
                throw new CommandExecutionException("Failed to update avatar: Image upload failed");
            }
        } else {
            // With no Uri, the given avatarUrl is used without the emptiness check that uploads
            // get.
            avatarUrl = this.avatarUrl;
        }
        uploadedUrl = avatarUrl;
        return buildAvatarJson(avatarUrl);
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody responseBody,
                                      @NonNull Bundle out)
            throws JSONException, IOException {
        // The URL comes from onBuildBody, not from the response body. Passing a null role leaves
        // the stored user role unchanged.
        String url = uploadedUrl;
        out.putString(EXTRA_AVATAR_URL, url);
        Status.SUCCESS.setStatus(out, responseCode);
        updateAccountInfo(getContext(), getAccount(), url, null, notificationEnabled, forceCommunitySync);
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @NonNull
    public final String buildAvatarJson(@NonNull String url) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("NewAvatarUrl", url);
        return json.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes after the superclass state, in the order Uri, URL, notification flag, sync flag.
        // The Parcel constructor must read in exactly this order.
        dest.writeParcelable(avatarUri, flags);
        dest.writeString(avatarUrl);
        ParcelCompat.writeBoolean(dest, notificationEnabled);
        ParcelCompat.writeBoolean(dest, forceCommunitySync);
    }

    public ChangeUserAvatarCommand(Parcel in) {
        super(in);
        this.avatarUri = in.readParcelable(Uri.class.getClassLoader());
        this.avatarUrl = in.readString();
        this.notificationEnabled = ParcelCompat.readBoolean(in);
        this.forceCommunitySync = ParcelCompat.readBoolean(in);
    }
}
