/*
 * Sets the account's community avatar. buildUrl first requires a user uid from the account profile
 * and then picks the avatar URL: an imageUri whose scheme starts with http is used as is, any
 * other scheme is uploaded through ImageUploaderImpl and the returned URL is used, and a null
 * imageUri falls back to fallbackUrl. The chosen URL is kept in avatarUrl and posted as
 * NewAvatarUrl. processJsonResponse later reports it under EXTRA_AVATAR_URL and passes it to
 * saveAvatar, so buildUrl must run before processJsonResponse on the same instance.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountUtil;
import app.bridge.status.ResultStatus;
import com.zennezo.utils.ImageUploadFactory;
import app.sync.SyncSettings;
import app.sync2.CommunitySyncAdapter;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.PhotoTransform;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UpdateAvatarCommand extends AccountCommand {

    public static final String EXTRA_AVATAR_URL = UpdateAvatarCommand.class.getName() + ".AVATAR_URL";

    public final String fallbackUrl;
    public final Uri imageUri;
    /**
     * refreshRequired defaults to false and syncRequired to true. Both are parceled and passed on
     * to saveAvatar.
     */
    public boolean refreshRequired;
    public boolean syncRequired = true;

    /**
     * Filled by buildUrl and not written to the Parcel, so a command rebuilt from a Parcel has
     * this null until buildUrl runs again.
     */
    public String avatarUrl;

    public static final Parcelable.Creator<UpdateAvatarCommand> CREATOR =
            new CommandParcelCreator(6);

    /**
     * Creates command to update avatar
     * @param account User account
     * @param imageUri Uri of the resource. <code>http</code> stands for just URL,
     * other scheme stands for uri to upload
     */
    public UpdateAvatarCommand(Account account, Uri imageUri) {
        super(account);
        this.imageUri = imageUri;
        // This constructor sets no fallback, so with it a null imageUri leaves the posted URL
        // null.
        this.fallbackUrl = null;
    }

    public UpdateAvatarCommand(Parcel in) {
        super(in);
        // The read order mirrors writeToParcel: the nullable uri, the fallback, then two booleans
        // stored as ints.
        imageUri = ParcelWebUriUtils.readNullableParcelable(in, Uri.class.getClassLoader(), Uri.class);
        fallbackUrl = in.readString();
        refreshRequired = in.readInt() != 0;
        syncRequired = in.readInt() != 0;
    }

    @Override
    public final void processJsonResponse(int requestId, Response request,
            ResponseBody response, Bundle extras) {
        extras.putString(EXTRA_AVATAR_URL, avatarUrl);
        ResultStatus.SUCCESS.writeToBundle(requestId, extras);
        saveAvatar(context, account, avatarUrl, null, refreshRequired, syncRequired);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder)
            throws JSONException {
        Uri.Builder updateAvatarBuilder = builder.appendEncodedPath("Community/api/v1/users/updateAvatar");
        requestBuilder.url(updateAvatarBuilder.toString());

        // Requires an authorized user
        AccountProfile profile = AccountUtil.createProfile(context, account);
        // A profile without an account gives a null uid, which TextUtils.isEmpty rejects just like
        // an empty one. The command then fails before any upload happens.
        String authorId = profile.hasAccount() ? profile.getUserUid() : null;
        if (TextUtils.isEmpty(authorId)) {
            throw new CommandExecutionException("Failed to update avatar: Not authorized");
        }

        String newAvatarUrl;
        if (imageUri != null) {
            // startsWith("http") accepts both http and https, so such a uri is posted directly
            // without an upload.
            if (imageUri.getScheme().startsWith("http")) {
                newAvatarUrl = imageUri.toString();
            } else {
                // Upload photo
                final PhotoTransform transform = new PhotoTransform(2);
                Map<?, ?> mapUrls = new ImageUploadFactory.ImageUploaderImpl(context, transform::onProgress).uploadImages(authorId,
                        new Uri[] { imageUri }, "R6.o");
                // The uploader returns a map keyed by the source uri, so the URL is looked up with
                // the same imageUri that was passed in. A missing entry gives null and fails the
                // check below.
                newAvatarUrl = (String) mapUrls.get(imageUri);
            }
            if (TextUtils.isEmpty(newAvatarUrl)) {
                throw new CommandExecutionException("Failed to update avatar: Image upload failed");
            }
        } else {
            newAvatarUrl = fallbackUrl;
        }
        // Kept on the instance so that processJsonResponse reports and saves exactly the URL that
        // was posted.
        avatarUrl = newAvatarUrl;

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("NewAvatarUrl", newAvatarUrl);
        requestBuilder.post(RequestBody.create(bodyJson.toString(),
                JsonCommand.JSON_TYPE));
    }

    public static void saveAvatar(Context context, Account account,
            String avatarUrl, String userRole, boolean refreshRequired,
            boolean syncRequired) {
        // Save
        final AccountProfile profile = AccountUtil.createProfile(context, account);
        // The avatar is written, and a sync or refresh triggered, only when the new URL differs
        // from the stored one; TextUtils.equals treats two nulls as equal. Example: with "a"
        // stored and "a" passed, no sync is requested even if syncRequired is true.
        if (!TextUtils.equals(profile.getString("uimg_avatar_url", null), avatarUrl)) {
            profile.setUserValue("uimg_avatar_url", avatarUrl);
            if (syncRequired) {
                final Bundle extras = new Bundle();
                extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 12);
                // The sync goes to the community provider authority, and its extras carry the sync
                // type under CommunitySyncAdapter.SYNC_TYPE_KEY.
                SyncSettings.requestSync("com.zennezo.provider.community", account, extras);
            }
            if (refreshRequired) {
                AccountHelper.setStoreState(AccountHelper.getInstance(context), account, 3);
            }
        }

        // The role is handled separately from the avatar check, and a null or empty role is
        // ignored. processJsonResponse passes null, so this command never changes the role.
        if (!TextUtils.isEmpty(userRole)) {
            profile.setUserValue("user_role", userRole);
        }
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UpdateAvatarCommand that = (UpdateAvatarCommand) o;
        // Equality includes avatarUrl, so the same command compares differently before and after
        // buildUrl fills it. hashCode hashes the same fields.
        return refreshRequired == that.refreshRequired
                && syncRequired == that.syncRequired
                && Objects.equals(imageUri, that.imageUri)
                && Objects.equals(fallbackUrl, that.fallbackUrl)
                && Objects.equals(avatarUrl, that.avatarUrl);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), imageUri, fallbackUrl, avatarUrl,
                refreshRequired, syncRequired);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Base fields, then the nullable uri, fallbackUrl and the two flags. avatarUrl is not
        // written.
        ParcelWebUriUtils.writeNullableParcelable(dest, imageUri, flags);
        dest.writeString(fallbackUrl);
        dest.writeBoolean(refreshRequired);
        dest.writeBoolean(syncRequired);
    }
}
