/*
 * Confirms a password reset with a verification value, then signs the account in with the new
 * password. buildJSON sends the account name as Email, the new password, an optional username, and
 * the verification value under a key chosen by the verification type. onReadEntry reads only error
 * details, so an empty result means the reset was accepted. onEntry then runs LoginV2Command under
 * the account manager lock, merges an attached user and saves the username as screen name. Finally
 * it writes the account, user and status into the result bundle.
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
import androidx.annotation.VisibleForTesting;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordConfirmV2Command extends UserServiceV2EntryBaseCommand<String> {
    public static final String EXTRA_USER =
            ResetPasswordConfirmV2Command.class.getName() + ".USER";

    @NonNull
    public final String password;
    @Nullable
    public final String username;
    @NonNull
    public final VerificationType verificationType;
    @NonNull
    public final String verificationValue;
    @Nullable
    public User user;

    /**
     * Shortcut for the common case where the verification value is a code.
     */
    public ResetPasswordConfirmV2Command(@NonNull Account account,
                                         @NonNull String password,
                                         @Nullable String username,
                                         @NonNull String verificationCode) {
        this(account, password, username, VerificationType.CODE, verificationCode);
    }

    @VisibleForTesting
    public ResetPasswordConfirmV2Command(@NonNull Account account,
                                  @NonNull String password,
                                  @Nullable String username,
                                  @NonNull VerificationType verificationType,
                                  @NonNull String verificationValue) {
        super(account);
        this.password = password;
        this.username = username;
        this.verificationType = verificationType;
        this.verificationValue = verificationValue;
    }

    public static Account getAccount(Bundle data) {
        return data.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
    }

    public static User getUser(Bundle data) {
        return data.getParcelable(EXTRA_USER);
    }

    /**
     * The JSON key for the verification value comes from verificationType.getValue(), so a code
     * and a token are sent under different names. Username is added only when it is non-empty.
     */
    public final JSONObject buildJSON() throws JSONException {
        JSONObject resetPasswordJSON = new JSONObject();
        resetPasswordJSON.put("Email", getAccount().name);
        resetPasswordJSON.put("Password", password);
        if (!TextUtils.isEmpty(username)) {
            resetPasswordJSON.put("Username", username);
        }
        resetPasswordJSON.put(verificationType.getValue(), verificationValue);
        addLeadSource(resetPasswordJSON);
        return resetPasswordJSON;
    }

    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(),
                2);
    }

    @Override
    public boolean requires403Interceptor() {
        return false;
    }

    /**
     * Equal only for the exact same class, equal superclass state and matching password, username,
     * verification type and value, and merge user; hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }

        if (o == null || getClass() != o.getClass()){
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        ResetPasswordConfirmV2Command that = (ResetPasswordConfirmV2Command) o;
        return ObjectsCompat.equals(password, that.password) &&
                ObjectsCompat.equals(username, that.username) &&
                verificationType == that.verificationType &&
                ObjectsCompat.equals(verificationValue, that.verificationValue) &&
                ObjectsCompat.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), password, username, verificationType, verificationValue, user);
    }

    /**
     * The path is appended as is, giving {base}/password/reset-confirm, and the JSON body is sent
     * as a POST.
     */
    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        //POST password/reset-confirm
        builder.appendEncodedPath("password/reset-confirm");

        String url = builder.toString();
        requestBuilder.url(url);

        String json = buildJSON().toString();
        requestBuilder.post(RequestBody.create(json, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    /**
     * The token argument is the error message returned by onReadEntry, not a token: null or empty
     * means the reset was accepted. Any other value makes rc false and is stored as the status
     * message.
     */
    @Override
    public void onEntry(@Nullable String token, int statusCode, Bundle data) {
        boolean rc = true;
        User user = null;
        UserInsertHelper.Status statusUserChange = null;
        Account account = getAccount();
        Context context = getContext();

        // An empty error message means the reset was accepted, so log in with the new password
        if (TextUtils.isEmpty(token)) {
            try {
                AccountManagerHelper.lock();
                // Notification is turned off for the login. The change status it returns is
                // notified below only if every step succeeds. All of the login's result entries
                // are copied into data.
                Bundle d = new LoginV2Command(account.name, password)
                        .setNotifyAccountStateChange(false)
                        .call(context);
                data.putAll(d);

                user = LoginV2Command.getUser(d);
                statusUserChange = d.getParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
                // rc starts from the login status. Even if the login failed, the merge and screen
                // name steps still run when a user came back.
                rc = Status.getStatus(d) == Status.SUCCESS;
                if (user != null) {
                    if(this.user!=null){
                        onMergeUser(user,this.user);
                    }

                    if (!TextUtils.isEmpty(username)) {
                        user.setScreenName(username);
                        // Saving the screen name also puts its own change status into data,
                        // replacing the one copied from the login. The local statusUserChange from
                        // the login is still the one notified below.
                        rc &= updateScreenName(context, account, username, data);
                    }
                }
            } finally {
                AccountManagerHelper.unlock();
            }
        } else {
            rc = false;
        }

        if (rc) {
            if (statusUserChange != null) {
                statusUserChange.notifyChanges(context);
            }
            // Put after the login's entries, so these values win over any copied from the login
            // under the same key.
            data.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            data.putParcelable(EXTRA_USER, user);
            Status.SUCCESS.setStatus(data, statusCode);
        } else {
            Status.ERROR.setStatus(data, statusCode);
            // token is the server's error message when the reset was rejected; it is empty when
            // the failure came from the login or the screen name step.
            Status.setMessage(data, token);
        }
    }

    @Override
    public String onReadEntry(JsonReader reader, Bundle data) throws JSONException, IOException {
        BadRequestHandler errorHandler = getBadRequestHandler();
        if (errorHandler != null) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (!errorHandler.handleName(reader, name)) {
                    reader.skipValue();
                }
            }
            reader.endObject();

            if (errorHandler.hasError()) {
                Status.setCustomErrorCode(data, errorHandler.getErrorCode());
            }
            return errorHandler.getErrorMessage();
        }
        return null;
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        return new ResetPasswordErrorHandler(getContext(), verificationType);
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    /**
     * Maps reset error codes to a custom error code and a message. TokenExpired and InvalidToken
     * share code 11, and ResetPasswordWasNotSubmitted uses 10 with the same message. Both fill the
     * message format with the localized word for the verification type. Unknown codes return null
     * without setting a code.
     */
    public static class ResetPasswordErrorHandler extends BadRequestHandler {
        public final VerificationType verificationType;

        public ResetPasswordErrorHandler(@NonNull Context context, @NonNull VerificationType verificationType) {
            super(context);
            this.verificationType = verificationType;
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String errorCode) {
            switch (errorCode) {
                case "UsernameIsRequiredWithPassword":
                    setErrorCode(20);
                    return context.getString(R.string.msg_server_duplicate_email);
                case "UsernameIsAlreadyInUse":
                    setErrorCode(2);
                    return context.getString(R.string.msg_server_duplicate_username);
                case "UserIsNotFound":
                    setErrorCode(9);
                    return context.getString(R.string.msg_server_reset_password_unknown_email);
                case "TokenExpired":
                case "InvalidToken":
                    setErrorCode(11);
                    return context.getString(R.string.msg_reset_password_invalid_token_fmt, getVerificationString(context, verificationType));
                case "ResetPasswordWasNotSubmitted":
                    setErrorCode(10);
                    return context.getString(R.string.msg_reset_password_invalid_token_fmt, getVerificationString(context, verificationType));
                case "InvalidOperation":
                    setErrorCode(1);
                    return context.getString(R.string.msg_server_duplicate_email);
            }
            return null;
        }

        /**
         * Picks the code wording for VerificationType.CODE and the token wording for every other
         * type.
         */
        @NonNull
        public static String getVerificationString(@NonNull Context context,
                                                    @NonNull VerificationType verificationType) {
            return context.getString(verificationType == VerificationType.CODE
                    ? R.string.verification_type_code
                    : R.string.verification_type_token);
        }
    }

    /**
     * Order must match the Parcel constructor. The verification type is written as its enum name
     * and read back through VerificationType.from.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(password);
        out.writeString(username);
        out.writeString(verificationType.name());
        out.writeString(verificationValue);
        out.writeParcelable(user, flags);
    }

    public static final Parcelable.Creator<ResetPasswordConfirmV2Command> CREATOR =
            new Parcelable.Creator<ResetPasswordConfirmV2Command>() {
                @Override
                public ResetPasswordConfirmV2Command createFromParcel(Parcel in) {
                    return new ResetPasswordConfirmV2Command(in);
                }

                @Override
                public ResetPasswordConfirmV2Command[] newArray(int size) {
                    return new ResetPasswordConfirmV2Command[size];
                }
            };

    public ResetPasswordConfirmV2Command(@NonNull Parcel in) {
        super(in);
        password = in.readString();
        username = in.readString();
        verificationType = VerificationType.from(in.readString());
        verificationValue = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
    }

    /**
     * Delegates to RegisterUserV2Command.updateScreenName with this command's log tag, so a
     * success also puts a change status into data.
     */
    public final boolean updateScreenName(Context context, Account account, String screenName, Bundle data) {
        return RegisterUserV2Command.updateScreenName(getLogTag(), context, account, screenName, data);
    }

    /**
     * Sets the user that onEntry merges into the login user; null skips the merge.
     */
    public void setMergeWithUser(@Nullable User user) {
        this.user = user;
    }

    /**
     * Merges userLogin into userRegister in place, so the login result receives the attached
     * user's data.
     */
    public final void onMergeUser(@NonNull User userRegister,@NonNull User userLogin){
        userRegister.merge(userLogin);
    }
}
