/*
 * Sets up a local user on the server while holding the account manager lock. It chooses a path
 * from status flags, which come from the caller or from GetUserStatusCommand. With bit 1 set, it
 * restores the server id, refreshes the JWT2 token and exchanges it through
 * ExchangeSecureTokenV2Command, then stores that token and writes the ids decoded from it into the
 * local user row. If asked, it then registers through RegisterUserV2Command. Otherwise it clears
 * the screen name and hands off to InitUserV2Command. Each nested result passes through
 * checkBundleStatus, and run turns any CommandExecutionException into an error bundle. Changes
 * collect in one UserInsertHelper.Status, which is either notified or returned as an extra.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.WTEPreferences;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.auth.TokenManager;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.UpdateCommand;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.User;
import com.zennezo.content.model.WteAuthTokenData;
import com.zennezo.net.Status;
import com.zennezo.utils.KeyUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.UserCursorHelper;
import com.qualalia.view.R;

import java.net.HttpURLConnection;
import java.util.Map;

public class InitSkippedMigrateUserV2Command extends ServiceCommand {

    public static final String TAG = InitSkippedMigrateUserV2Command.class.getName();
    public static final String EXTRA_USER = TAG.concat(".USER");

    public final RegisterUserData userData;
    /**
     * -1 means run asks the server for the status flags before choosing a path.
     */
    public final int statusFlags;
    public final boolean register;
    public String leadSource;
    public String leadSourceExtra;
    /**
     * When false, run returns the collected status in the bundle and leaves notification to the
     * caller.
     */
    public boolean notifyAccountStateChange;

    @SuppressWarnings("SameParameterValue")
    public static InitSkippedMigrateUserV2Command getInstance(@NonNull Context context, @NonNull ContentResolver cr,
                                                              @NonNull Account account, int statusFlags, boolean register) {
        // Builds the command from the user row stored locally for the account.
        RegisterUserData userData = getLocalUser(context, cr, account);
        return new InitSkippedMigrateUserV2Command(userData, statusFlags, register);
    }

    public static InitSkippedMigrateUserV2Command getInstance(@NonNull RegisterUserData userData, boolean register) {
        // Passing -1 makes run look up the flags itself.
        return new InitSkippedMigrateUserV2Command(userData, -1, register);
    }

    public InitSkippedMigrateUserV2Command(@NonNull RegisterUserData userData, int statusFlags, boolean register) {
        this.userData = userData;
        this.statusFlags = statusFlags;
        this.register = register;
    }

    @SuppressWarnings("SameParameterValue")
    @NonNull
    public static RegisterUserData getLocalUser(@NonNull Context context, @NonNull ContentResolver cr,
                                                 @NonNull Account account) {
        // If there is no local user, a bare user with the account name as its email is used.
        UserInsertHelper.LocalInfo userStatus = UserInsertHelper.getLocal(context, cr, account);
        User user = userStatus.getUser();
        if (user == null) {
            user = new User().setEmail(account.name);
        }
        return new RegisterUserData().setUser(user);
    }

    public InitSkippedMigrateUserV2Command setLeadSource(@Nullable String leadSource, @Nullable String leadSourceExtra) {
        this.leadSource = leadSource;
        this.leadSourceExtra = leadSourceExtra;
        return this;
    }

    public InitSkippedMigrateUserV2Command setNotifyAccountStateChange(boolean notify) {
        this.notifyAccountStateChange = notify;
        return this;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        Context context = getContext();

        UserInsertHelper.Status status = null;
        try {
            // Taken inside the try, so the finally block releases it on every exit, including
            // failures.
            AccountManagerHelper.lock();
            final User regUser = userData.getUser();

            // The local copy keeps the field at -1, so a command read back from a parcel looks the
            // flags up again.
            int statusFlags = this.statusFlags;

            // Get account status if it wasn't passed.
            if (statusFlags == -1) {
                GetUserStatusCommand gusc = new GetUserStatusCommand(regUser.getEmail());
                Bundle tmpBundle = gusc.call(context);
                // checkBundleStatus turns a failed status lookup into an exception before the
                // flags are parsed.
                statusFlags = WTEPreferences.User.Profile.toIntStatus(GetUserStatusCommand.getData(
                        InitUserV2Command.checkBundleStatus(tmpBundle,
                                "InitSkippedMigrateUserV2Command" + "$GetUserStatusCommand")));
            }

            // The account is keyed by the user's email with the fixed account type.
            Account account = new Account(regUser.getEmail(), "com.zennezo");
            AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
            User user = regUser;
            // Created only once the account is known. A failure before this point leaves status
            // null, so nothing is notified or returned.
            status = new UserInsertHelper.Status(account);

            // Tests bit value 1. For example, flags 3 give 3 & 1 = 1, so this branch runs.
            if (hasFlag(statusFlags, 1)) {
                // User has Server.
                if (TextUtils.isEmpty(user.getServerUid())) {
                    // Restore User Server Id from the soft user id kept in the account info
                    if (user.getServerId() == -1L) {
                        // Falls back to the id kept in account info and mirrors it into "sUserId"
                        // so both stores agree.
                        long backupSUserId = accountInfo.getLong("ui_soft_user_id", -1L);
                        if (backupSUserId != -1L) {
                            final String msg = "Restore user server id from soft user id.";
                            clearScreenName("InitSkippedMigrateUserV2Command", context, account);
                            user.setServerId(backupSUserId);
                            accountInfo.setString("sUserId", String.valueOf(backupSUserId));
                            Log.crashlytics("InitSkippedMigrateUserV2Command", msg);
                        }
                    }
                    // If User valid.
                    if (user.getServerId() != -1L) {
                        // Account info is updated from the user before the token refresh that
                        // reads it.
                        copyUserToAccountInfo(user, accountInfo);
                        String authToken = refreshAuthToken(context, account);

                        // Exchange the token for a WTE auth token
                        authToken = InitUserV2Command.checkBundleStatus(
                                new ExchangeSecureTokenV2Command(authToken).call(context),
                                "InitSkippedMigrateUserV2Command" + "$ExchangeSecureTokenV2Command")
                                .getString("authtoken");
                        // Save retrieved auth token
                        storeAuthToken("InitSkippedMigrateUserV2Command", context, account, authToken);
                        // The server id and uid come from the exchanged token itself. A null
                        // result from decoding aborts with an exception.
                        WteAuthTokenData t = KeyUtils.parseWteAuthToken(authToken);
                        if (t != null) {
                            user.setServerId(t.getWteId());
                            user.setServerUid(t.getUid());
                            ContentValues values = new ContentValues();
                            values.put("sUserId", user.getServerId());
                            values.put("sUserUid", user.getServerUid());
                            // The where clause and arguments limit the update to this account's
                            // user row.
                            UpdateCommand updateCommand = new UpdateCommand(WTEContract.signByAccount(
                                    WTEContract.User.CONTENT_URI, account), values,
                                    UserInsertHelper.whereClause(account),
                                    UserInsertHelper.selectionArgs(account));

                            Bundle updateResult = InitUserV2Command.checkBundleStatus(
                                    updateCommand.execute(context, null),
                                    "InitSkippedMigrateUserV2Command" + "$UpdateCommand"
                            );
                            UserInsertHelper.Status updateStatus = new UserInsertHelper.Status(account);
                            // Counts as success only if at least one row changed, and only then
                            // flags a login notification and a user change.
                            updateStatus.success = UpdateCommand.getUpdateCount(updateResult) > 0;
                            if (updateStatus.success) {
                                updateStatus.notifyAccountStateLogin = true;
                                updateStatus.isUserChanged = true;
                            }
                            status.merge(updateStatus);
                        } else {
                            throw new CommandExecutionException("InitSkippedMigrateUserV2Command"
                                    + ": Unable to decode wte auth token");
                        }
                    } else {
                        // Still no server id, so the user is treated as a duplicate email. This
                        // means the register block below is reached only with a valid id.
                        throwDuplicateEmailError(context);
                    }
                    if (register) {
                        // Registration is refused if bit 2 is set or account info holds no auth
                        // token. Both cases throw the duplicate-email error.
                        if (hasFlag(statusFlags, 2) || !accountInfo.hasAuthToken()) {
                            throwDuplicateEmailError(context);
                        }
                        Bundle registerResult = InitUserV2Command.checkBundleStatus(
                                RegisterUserV2Command.getInstance(account, user.getServerUid(),
                                        userData.getScreenName(), userData.getPassword(), user)
                                        .setNotifyAccountStateChange(false)
                                        .call(context),
                                "InitSkippedMigrateUserV2Command" + "$RegisterUserV2Command");
                        // The account and user from the nested command replace the local ones in
                        // the result.
                        account = RegisterUserV2Command.getAccount(registerResult);
                        user = RegisterUserV2Command.getUser(registerResult);
                        status.merge(RegisterUserV2Command.getStatus(registerResult));
                    }
                } else {
                    throwDuplicateEmailError(context);
                }
            } else {
                // We need remove screen name for new user
                clearScreenName("InitSkippedMigrateUserV2Command", context, account);

                // The lead source is passed on only on this path.
                Bundle registerResult = InitUserV2Command.checkBundleStatus(
                        // Account state change is not notified by the nested command.
                        new InitUserV2Command(userData)
                                .setNotifyAccountStateChange(false)
                                .setLeadSource(leadSource, leadSourceExtra)
                                .call(context),
                        "InitSkippedMigrateUserV2Command" + "$InitUserV2Command");
                account = InitUserV2Command.getAccount(registerResult);
                user = InitUserV2Command.getUser(registerResult);
                status.merge(InitUserV2Command.getStatus(registerResult));
            }
            result.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            result.putParcelable(EXTRA_USER, user);
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } catch (CommandExecutionException e) {
            logException("", e);
            Status.setCustomErrorCode(result, e.getErrorCode());
            Status.setMessage(result, e.getMessage());
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } finally {
            AccountManagerHelper.unlock();
        }
        // Runs after the lock is released, and also after a failure once status exists.
        if (status != null) {
            if (notifyAccountStateChange) {
                status.notifyChanges(context);
            } else {
                result.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, status);
            }
        }
        return result;
    }

    /**
     * Always throws, so callers never continue past it.
     */
    public static void throwDuplicateEmailError(Context context) {
        CommandExecutionException e = new CommandExecutionException(context.getString(R.string.msg_server_duplicate_email));
        e.setErrorCode(1);
        throw e;
    }

    @NonNull
    public final String refreshAuthToken(Context context, Account account) {
        // Invalidate the cached JWT2 token and fetch a new one.
        TokenManager.Type type = TokenManager.Type.JWT2;
        // The old value is read first because invalidation needs the exact token being replaced.
        String oldAuthToken = TokenManager.getAuthToken(context, account, type);
        TokenManager.invalidateAuthToken(context, account, type, oldAuthToken);
        return TokenManager.getAuthToken(context, account, type);
    }

    /**
     * A null or empty token is skipped without error. A failed save throws, and run turns that
     * into an error result.
     */
    public final void storeAuthToken(String tag, @NonNull Context context, @NonNull Account account, @Nullable String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            // Save retrieved auth token
            if (!TokenManager.saveAuthToken(context, account, authToken)) {
                throw new CommandExecutionException(tag
                        + ": Unable to save auth token");
            }
        }
    }

    /**
     * Sets the ScreenName column to null on the account's local user row. Any failure is only
     * logged, so this step never aborts run.
     */
    public final void clearScreenName(String tag, Context context, Account account) {
        try {
            ContentResolver cr = context.getContentResolver();
            long id = UserInsertHelper.getLocalId(cr, account);
            Uri uri = Uri.withAppendedPath(WTEContract.signByAccount(WTEContract.User.CONTENT_URI, account),
                    String.valueOf(id));
            ContentValues values = new ContentValues(1);
            values.put("ScreenName", (String) null);
            cr.update(uri, values, null, null);
        } catch (Exception e) {
            Log.crashlytics(tag, "Unable to remove screenname", e);
        }
    }

    /**
     * Every column is stored as a string and null values stay null. For example, a long 42 becomes
     * "42".
     */
    public static void copyUserToAccountInfo(@NonNull User user, @NonNull AccountInfo accountInfo) {
        ContentValues cv = UserCursorHelper.toContentValues(user);
        for (Map.Entry<String, Object> e : cv.valueSet()) {
            Object value = e.getValue();
            accountInfo.setString(e.getKey(), value != null ? value.toString() : null);
        }
    }

    /**
     * Example: hasFlag(3, 2) gives 3 & 2 = 2, which is not 0, so true. hasFlag(1, 2) gives 0, so
     * false.
     */
    public static boolean hasFlag(int statusBits, int flag) {
        return (statusBits & flag) != 0;
    }

    /**
     * Reads the account that a successful run put in its result.
     */
    public static Account getAccount(Bundle bundle) {
        return bundle.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
    }

    public static User getUser(Bundle bundle) {
        return bundle.getParcelable(EXTRA_USER);
    }

    public static final Parcelable.Creator<InitSkippedMigrateUserV2Command> CREATOR
            = new Parcelable.Creator<InitSkippedMigrateUserV2Command>() {
        @Override
        public InitSkippedMigrateUserV2Command createFromParcel(Parcel in) {
            return new InitSkippedMigrateUserV2Command(in);
        }

        @Override
        public InitSkippedMigrateUserV2Command[] newArray(int size) {
            return new InitSkippedMigrateUserV2Command[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them. The final fields are set here
     * because Parcelable needs a constructor.
     */
    public InitSkippedMigrateUserV2Command(Parcel in) {
        userData = (RegisterUserData) in.readParcelable(RegisterUserData.class.getClassLoader());
        statusFlags = in.readInt();
        register = ParcelCompat.readBoolean(in);
        leadSource = in.readString();
        leadSourceExtra = in.readString();
        notifyAccountStateChange = ParcelCompat.readBoolean(in);
    }

    /**
     * The order must stay in step with the Parcel constructor. Adding a field means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userData, flags);
        dest.writeInt(statusFlags);
        ParcelCompat.writeBoolean(dest, register);
        dest.writeString(leadSource);
        dest.writeString(leadSourceExtra);
        ParcelCompat.writeBoolean(dest, notifyAccountStateChange);
    }
}
