/*
 * Signs a user in with email and password: it fetches an auth token through
 * GetWteAuthTokenCommand, takes server ids from the parsed token, loads or creates the local user
 * for the email's account, stores it through InsertUserCommand and saves the token, all under
 * AccountManagerHelper's lock. Afterwards it either notifies the insert's change status or leaves
 * it in the result bundle, and adds the user when the insert succeeded. Callers read the results
 * with the static getters.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.auth.TokenManager;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.content.model.User;
import com.zennezo.content.model.WteAuthTokenData;
import com.zennezo.net.Status;
import com.zennezo.utils.KeyUtils;
import com.qualalia.view.R;

import java.net.HttpURLConnection;

public class LoginV2Command extends ServiceCommand {

    public static final String className = LoginV2Command.class.getName();

    /**
     * Bundle key for the logged-in user, prefixed with the class name.
     */
    public static final String userExtraKey = className + ".USER";

    public final String email;

    public final String password;

    /**
     * Defaults to true; it is parceled and takes part in equals and hashCode.
     */
    public boolean notifyAccountStateChange = true;

    public static final Parcelable.Creator<LoginV2Command> CREATOR = new Parcelable.Creator<LoginV2Command>() {
        @Override
        public LoginV2Command createFromParcel(Parcel in) {
            return new LoginV2Command(in);
        }

        @Override
        public LoginV2Command[] newArray(int size) {
            return new LoginV2Command[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public LoginV2Command(@NonNull Parcel in) {
        email = in.readString();
        password = in.readString();
        notifyAccountStateChange = ParcelCompat.readBoolean(in);
    }

    public LoginV2Command(@NonNull String email, @NonNull String password) {
        this.email = email;
        this.password = password;
    }

    public LoginV2Command setNotifyAccountStateChange(boolean value) {
        this.notifyAccountStateChange = value;
        return this;
    }

    public static Account getAccount(Bundle bundle) {
        return bundle.getParcelable(
                ZenneZoConfig.Intent.EXTRA_ACCOUNT
        );
    }

    public static User getUser(Bundle bundle) {
        return bundle.getParcelable(userExtraKey);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(email, password, notifyAccountStateChange);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final LoginV2Command that = (LoginV2Command) o;
        return notifyAccountStateChange == that.notifyAccountStateChange &&
                ObjectsCompat.equals(email, that.email) &&
                ObjectsCompat.equals(password, that.password);
    }

    @NonNull
    @Override
    public Bundle run() {
        final Context context = getContext();
        // Named by the entered email; the local user is looked up for this account and the token
        // is saved under it.
        final Account account = new Account(
                email,
                "com.zennezo"
        );
        final Bundle bundle = new Bundle();
        User user = null;

        try {
            // Returns inside the try still run the finally, so the lock is released, but they skip
            // the status handling below.
            AccountManagerHelper.lock();
            Bundle response = fetchAuthToken(context, email, password);
            Status status = Status.getStatus(response);
            // An ERROR from the token command is passed through unchanged.
            if (status == Status.ERROR) {
                bundle.putAll(response);
                return bundle;
            } else {
                //noinspection ConstantConditions
                final String authToken = response.getString("authtoken");
                final WteAuthTokenData authTokenData
                        = KeyUtils.parseWteAuthToken(authToken);

                // A missing token or one KeyUtils cannot parse yields a fresh ERROR bundle with
                // code 400, a login-failed message and custom code 9.
                if (TextUtils.isEmpty(authToken) || authTokenData == null) {
                    final Bundle error = new Bundle();
                    Status.ERROR.setStatus(error, HttpURLConnection.HTTP_BAD_REQUEST);
                    Status.setMessage(error, context.getString(R.string.msg_server_login_failed));
                    Status.setCustomErrorCode(error, 9);
                    return error;
                } else {
                    final UserInsertHelper.LocalInfo localInfo = UserInsertHelper.getLocal(
                            context,
                            context.getContentResolver(),
                            account
                    );

                    // The existing local user is reused; otherwise a new one carries just the
                    // email, and either way it gets the server ids from the token.
                    user = localInfo.getUser();
                    if (user == null) {
                        user = new User();
                        user.setEmail(email);
                    }
                    user.setServerId(authTokenData.getWteId());
                    user.setServerUid(authTokenData.getUid());
                    // The insert runs before the token save, so a failed save leaves the user
                    // inserted while the catch below turns the result into an error.
                    insertUser(context, user, bundle);
                    saveAuthToken(context, account, authToken);
                }
            }
        } catch (CommandExecutionException e) {
            // Clearing drops what insertUser had copied in, so the result holds only the error
            // status, code and message.
            bundle.clear();
            Status.ERROR.setStatus(bundle, HttpURLConnection.HTTP_INTERNAL_ERROR);
            Status.setCustomErrorCode(bundle, e.getErrorCode());
            Status.setMessage(bundle, e.getMessage());
        } finally {
            AccountManagerHelper.unlock();
        }

        // When notification is off, the status is put back under EXTRA_USER_CHANGE_STATUS for the
        // caller to handle.
        UserInsertHelper.Status status = InsertUserCommand.getStatus(bundle);
        if (status != null) {
            if (notifyAccountStateChange) {
                status.notifyChanges(context);
            } else {
                bundle.putParcelable(
                        ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS,
                        status
                );
            }
            // The user is added only when the insert reports success.
            if (status.success) {
                bundle.putParcelable(userExtraKey, user);
            }
        }

        return bundle;
    }

    public final Bundle fetchAuthToken(@NonNull Context context,
                                       @NonNull String email,
                                       @NonNull String password) {
        final GetWteAuthTokenCommand command
                = new GetWteAuthTokenCommand(email, password, null);
        return command.call(context);
    }

    public final void insertUser(
            @NonNull Context context,
            @NonNull User user,
            @NonNull Bundle bundle) {
        // Inserts with no dirty state and every cleanup and setup-active option off, then copies
        // the whole result without checking its status.
        final Bundle b = new InsertUserCommand(
                user,
                true)
                .setDirtyState(null)
                .setChildrenCleanupAllowed(false)
                .setSetupActiveChildEnabled(false)
                .setMemoryRecordsCleanupAllowed(false)
                .setSetupActiveMemoryRecordsEnabled(false)
                .setTryingToConceiveCleanupAllowed(false)
                .setSetupActiveTryingToConceiveEnabled(false)
                .call(context);
        bundle.putAll(b);
    }

    public final void saveAuthToken(
            @NonNull Context context,
            @NonNull Account account,
            @Nullable String authToken) {
        // Null or empty tokens are skipped; a failed save throws CommandExecutionException, which
        // run catches.
        if (!TextUtils.isEmpty(authToken)) {
            if (!TokenManager.saveAuthToken(
                    context,
                    account,
                    authToken
            )) {
                throw new CommandExecutionException("Unable to save auth token");
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor.
        parcel.writeString(email);
        parcel.writeString(password);
        ParcelCompat.writeBoolean(parcel, notifyAccountStateChange);
    }
}
