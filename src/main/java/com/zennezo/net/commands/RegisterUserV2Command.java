/*
 * Registers a username and password for an account through a POST request, then reconciles the
 * result with the account data on the device. getInstance builds the command and can attach a user
 * to merge. onBuildRequest sends the credentials as JSON, and onReadEntry parses the reply into a
 * User, using a handler for registration errors. onEntry checks the new password, merges the
 * attached user, stores the screen name and writes the outcome into the result bundle. The static
 * getters read that bundle back by the same keys onEntry writes, and every field is written to and
 * read from a Parcel in one fixed order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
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

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.auth.TokenManager;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.UpdateCommand;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserV2Command extends AuthenticatedServiceCommand<User> {

    public static final String CLASS_NAME = RegisterUserV2Command.class.getName();

    /**
     * Bundle key under which onEntry stores the parsed User on success; getUser reads it back by
     * the same key.
     */
    public static final String EXTRA_USER =
            CLASS_NAME + ".USER";

    public final String username;
    public final String password;
    /**
     * Optional user merged into the server's user in onEntry. It is not final so setMergeWithUser
     * can set it after construction, and it takes part in equals, hashCode and parceling.
     */
    public User user;
    /**
     * When true, onEntry sends the user-change notification itself; when false, it removes the
     * change status from the result bundle instead.
     */
    public boolean notifyAccountStateChange;

    public RegisterUserV2Command(@NonNull Account account, int authTokenType,
                                 @NonNull String logTag,
                                 @NonNull String username, @NonNull String password) {
        super(account, authTokenType, logTag);
        this.username = username;
        this.password = password;
    }

    /**
     * Factory that fixes the auth token type to 2 and attaches the user to merge, which may be
     * null to skip merging.
     */
    public static RegisterUserV2Command getInstance(@NonNull Account account,
                                                    @NonNull String logTag,
                                                    @NonNull String username,
                                                    @NonNull String password,
                                                    @Nullable User user) {
        RegisterUserV2Command command =
                new RegisterUserV2Command(account, 2, logTag,
                        username, password);
        command.setMergeWithUser(user);
        return command;
    }

    public static Account getAccount(Bundle data) {
        return data.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
    }

    public static User getUser(Bundle data) {
        return data.getParcelable(EXTRA_USER);
    }

    /**
     * Returns null for a null bundle, and also after onEntry cleared the status because
     * notifyAccountStateChange was false.
     */
    @Nullable
    public static UserInsertHelper.Status getStatus(@Nullable Bundle data) {
        if (data == null) {
            return null;
        }
        return data.getParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
    }

    /**
     * Checks a password by asking TokenManager for a WTE_AUTH token, with the password passed
     * under AccountManager.KEY_PASSWORD in the options bundle. Any non-empty token counts as
     * valid; a null or empty one counts as invalid.
     */
    public static boolean isPasswordValid(@NonNull Context context,
                                          @NonNull Account account,
                                          @NonNull String password) {
        Bundle options = new Bundle(1);
        options.putString(AccountManager.KEY_PASSWORD, password);
        String oauthToken = TokenManager.getAuthToken(context, account, TokenManager.Type.WTE_AUTH, options);
        return !TextUtils.isEmpty(oauthToken);
    }

    /**
     * Writes the screen name into the account's local user row and reports whether the write
     * landed. Success needs both a SUCCESS status and at least one updated row. For example, a
     * where clause that matches no row gives a count of 0, so the method returns false and leaves
     * data untouched. Only on success does it put a change status, marked as changed and needing a
     * login notification, into data. Any exception is logged and turned into false.
     */
    public static boolean updateScreenName(@NonNull String logTag,
                                           @NonNull Context context,
                                           @NonNull Account account,
                                           @NonNull String screenName,
                                           @NonNull Bundle data) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("ScreenName", screenName);
            Bundle d = new UpdateCommand(WTEContract.signByAccount(WTEContract.User.CONTENT_URI, account),
                    cv,
                    UserInsertHelper.whereClause(account),
                    UserInsertHelper.selectionArgs(account))
                    .execute(context, null);

            Status stUpdate = Status.getStatus(d);
            UserInsertHelper.Status statusUserChange = new UserInsertHelper.Status(account);
            statusUserChange.success = stUpdate == Status.SUCCESS
                    && d.getInt(UpdateCommand.EXTRA_UPDATED_COUNT) > 0;
            if (statusUserChange.success) {
                statusUserChange.notifyAccountStateLogin = true;
                statusUserChange.isUserChanged = true;
                data.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, statusUserChange);
                return true;
            }

        } catch (Exception e) {
            Log.crashlytics(logTag, "Unable to insert user information", e);
        }
        return false;
    }


    /**
     * Equal only for the exact same class, equal superclass state and matching username, password,
     * merge user and notify flag. hashCode hashes the same fields, so equal commands hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        RegisterUserV2Command that = (RegisterUserV2Command) o;
        return notifyAccountStateChange == that.notifyAccountStateChange &&
                ObjectsCompat.equals(username, that.username) &&
                ObjectsCompat.equals(password, that.password) &&
                ObjectsCompat.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), username, password, user, notifyAccountStateChange);
    }

    /**
     * Builds {base}/user/{userPath}/username-password and sends the body from onBuildBody as a
     * JSON POST. The user path goes through appendPath, so it is encoded as a single segment.
     */
    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        builder.appendPath("user");
        builder.appendPath(getUserPath());
        builder.appendEncodedPath("username-password");
        String url = builder.toString();
        requestBuilder.url(url);
        String body = onBuildBody();
        requestBuilder.post(RequestBody.create(body, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    /**
     * Puts Username and Password first, then lets the base class add lead source and consent
     * snapshot fields to the same object.
     */
    public final String onBuildBody() throws JSONException {
        JSONObject accountJSON = new JSONObject();
        accountJSON.put("Username", username);
        accountJSON.put("Password", password);
        addLeadSource(accountJSON);
        addConsentSnapshot(accountJSON);
        return accountJSON.toString();
    }

    /**
     * Writes superclass state, then username, password, merge user and notify flag. The Parcel
     * constructor must read them in exactly this order, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(username);
        out.writeString(password);
        out.writeParcelable(user, flags);
        ParcelCompat.writeBoolean(out, notifyAccountStateChange);
    }

    /**
     * A null parsed user skips all local work and ends in ERROR. Otherwise, while the account
     * manager lock is held, the password is checked, the attached user is merged in, gender is
     * fixed and the screen name is saved. The lock is released in finally even if a step throws.
     */
    @Override
    public void onEntry(@Nullable User user, int statusCode, Bundle data) {
        boolean rc = false;
        Account account = getAccount();
        Context context = getContext();

        if (user != null) {
            try {
                AccountManagerHelper.lock();
                rc = validatePassword(context, account);
                if(this.user!=null){
                    onMergeUser(user,this.user);
                }
                AccountManagerHelper.fixGender(context, account, user);
                String screenName = user.getScreenName();
                // The &= operator always evaluates its right side, so the screen name is saved
                // even when the password check failed; rc stays true only if both steps succeeded.
                rc &= updateScreenNameForAccount(context, account, screenName, data);
            } finally {
                AccountManagerHelper.unlock();
            }
        }

        if (rc) {
            // This status is the one updateScreenName put into data on success, so it is present
            // only when the screen name was actually stored.
            UserInsertHelper.Status userChangeStatus =
                    data.getParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
            if (userChangeStatus != null) {
                if (notifyAccountStateChange) {
                    userChangeStatus.notifyChanges(context);
                } else {
                    // Replaces the status with null, so getStatus and other readers of this key
                    // see no pending change.
                    data.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, null);
                }
            }

            data.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            data.putParcelable(EXTRA_USER, user);
            Status.SUCCESS.setStatus(data, statusCode);

        } else {
            Status.ERROR.setStatus(data, statusCode);
        }
    }

    @Override
    public User onReadEntry(JsonReader reader, Bundle data) throws JSONException, IOException {
        // Parses the body as a User while the handler collects server error codes. If it recorded
        // any, throwException is called with the handler instead of returning the user.
        final BadRequestHandler errorHandler = getBadRequestHandler();
        final User user = UserJsonParser.readUser(
                reader, errorHandler, new LinkedHashMap<>());
        if (errorHandler.hasError()) {
            throwException("RegisterUserV2Command", 200, errorHandler);
        }
        return user;
    }

    /**
     * Checks the password this command was built with through isPasswordValid.
     */
    public final boolean validatePassword(@NonNull Context context, @NonNull Account account) {
        return isPasswordValid(context, account, password);
    }

    public final boolean updateScreenNameForAccount(@NonNull Context context, @NonNull Account account,
                                               @NonNull String screenName, @NonNull Bundle data) {
        return updateScreenName(getLogTag(), context, account, screenName, data);
    }

    /**
     * Merges userLogin into userRegister in place, so the parsed server user receives the attached
     * user's data.
     */
    public final void onMergeUser(@NonNull User userRegister,@NonNull User userLogin){
        userRegister.merge(userLogin);
    }

    /**
     * Reads fields in the order writeToParcel writes them; the user is loaded with User's class
     * loader.
     */
    public RegisterUserV2Command(@NonNull Parcel in) {
        super(in);
        username = in.readString();
        password = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
        notifyAccountStateChange = ParcelCompat.readBoolean(in);
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        return new RegistrationErrorHandler(getContext());
    }

    public static final Parcelable.Creator<RegisterUserV2Command> CREATOR = new Parcelable.Creator<RegisterUserV2Command>() {
        public RegisterUserV2Command createFromParcel(Parcel in) {
            return new RegisterUserV2Command(in);
        }

        public RegisterUserV2Command[] newArray(int size) {
            return new RegisterUserV2Command[size];
        }
    };

    public final void setMergeWithUser(@Nullable User user) {
        this.user = user;
    }

    /**
     * Returns this, so the flag can be set in a chain after getInstance.
     */
    public RegisterUserV2Command setNotifyAccountStateChange(boolean notifyAccountStateChange) {
        this.notifyAccountStateChange = notifyAccountStateChange;
        return this;
    }

    /**
     * Maps registration error codes to a custom error code and a localized message.
     * EmailIsAlreadyTaken and UserAlreadyHasUsername share code 1 and the duplicate-email message.
     * Any other code returns null without calling setErrorCode.
     */
    public static class RegistrationErrorHandler extends BadRequestHandler {
        public RegistrationErrorHandler(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String errorCode) {
            switch (errorCode) {
                case "InvalidUsername": {
                    setErrorCode(18);
                    return context.getString(R.string.msg_server_error_username);
                }
                case "EmailIsAlreadyTaken":
                case "UserAlreadyHasUsername":{
                    setErrorCode(1);
                    return context.getString(R.string.msg_server_duplicate_email);
                }
                case "UsernameIsAlreadyInUse": {
                    setErrorCode(2);
                    return context.getString(R.string.msg_server_duplicate_username);
                }
            }
            return null;
        }
    }
}
