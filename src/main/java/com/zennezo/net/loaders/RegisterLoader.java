/*
 * Builds the command for a sign-up step and maps its result back to an account and user.
 * onSubmitCommand forms an account from the user's email and resolves TYPE_AUTO through
 * getLoaderType. It stores the resolved type and returns an init, skipped-migrate init or register
 * command, each set to notify account state changes and carrying the tracking source and medium.
 * onSuccess switches on that stored type to read the account and user with the matching command's
 * helpers, so onSubmitCommand must run first. Tracking values reach the command only if
 * setTracking is called before submission.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.User;
import com.zennezo.net.commands.InitSkippedMigrateUserV2Command;
import com.zennezo.net.commands.InitUserV2Command;
import com.zennezo.net.commands.RegisterUserV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to register user, initialize user and set initial user's password.
 * When TYPE_AUTO is passed, then loader determines the type from the state of the account.
 */
public class RegisterLoader extends AbstractExecutorAsyncLoader<Account> {

    /**
     * Not a command type itself: onSubmitCommand replaces it with the result of getLoaderType.
     */
    public static final int TYPE_AUTO = -1;
    public static final int TYPE_INIT = 0;
    public static final int TYPE_INIT_SKIPPED_MIGRATE = 1;
    public static final int TYPE_SET_USERNAME_PASSWORD = 2;

    @IntDef({TYPE_AUTO, TYPE_INIT, TYPE_INIT_SKIPPED_MIGRATE, TYPE_SET_USERNAME_PASSWORD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public final RegisterUserData userData;
    public final int loaderType;
    /**
     * Written by onSubmitCommand and read by onSuccess. Before submission it holds 0, which equals
     * TYPE_INIT.
     */
    public int resolvedLoaderType;
    @Nullable
    public String trackingSource;
    @Nullable
    public String trackingMedium;

    public RegisterLoader(@NonNull Context context, @NonNull RegisterUserData data) {
        this(context, data, TYPE_AUTO);
    }

    /**
     * No system account for the email gives TYPE_INIT. A system account holding an auth token
     * gives TYPE_SET_USERNAME_PASSWORD, and one without a token gives TYPE_INIT_SKIPPED_MIGRATE.
     */
    public static int getLoaderType(Context context, Account account) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        if (helper.hasSystemAccount(account)) {
            if (AccountManagerHelper.getAccountInfo(context, account).hasAuthToken()) {
                return TYPE_SET_USERNAME_PASSWORD;
            } else {
                return TYPE_INIT_SKIPPED_MIGRATE;
            }
        } else {
            return TYPE_INIT;
        }
    }

    public RegisterLoader(@NonNull Context context, @NonNull RegisterUserData data, @Type int type) {
        super(context);
        userData = data;
        loaderType = type;
        setPrettyErrorsEnabled(true);
    }

    /**
     * Returns this for chaining. If this is never called, both values stay null and are passed to
     * setLeadSource as null.
     */
    public RegisterLoader setTracking(@NonNull String trackingSource, @NonNull String trackingMedium) {
        this.trackingSource = trackingSource;
        this.trackingMedium = trackingMedium;
        return this;
    }

    public @NonNull RegisterUserData getUserData() {
        return userData;
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        final RegisterUserData userData = this.userData;
        // The account is named by the entered email under the account type "com.zennezo".
        final Account userAccount = new Account(userData.getEmail(), "com.zennezo");
        int loaderType = this.loaderType;
        if (loaderType == TYPE_AUTO) {
            loaderType = getLoaderType(context, userAccount);
        }
        // Stored so onSuccess reads the result with the same command family that produced it.
        resolvedLoaderType = loaderType;
        switch (loaderType) {
            case TYPE_INIT: {
                return new InitUserV2Command(userData)
                        .setNotifyAccountStateChange(true)
                        .setLeadSource(trackingSource, trackingMedium);
            }
            case TYPE_INIT_SKIPPED_MIGRATE: {
                return InitSkippedMigrateUserV2Command.getInstance(userData, true)
                        .setNotifyAccountStateChange(true)
                        .setLeadSource(trackingSource, trackingMedium);
            }
            // Covers TYPE_SET_USERNAME_PASSWORD and any value not listed above. It sends the
            // server uid, screen name, password and user, and is the only branch that also
            // attaches the consent snapshot.
            default: {
                return RegisterUserV2Command.getInstance(
                        userAccount,
                        userData.getUser().getServerUid(),
                        userData.getScreenName(),
                        userData.getPassword(),
                        userData.getUser())
                        .setNotifyAccountStateChange(true)
                        .setLeadSource(trackingSource, trackingMedium)
                        .setConsentSnapshot(this.userData.getConsentSnapshot());
            }
        }
    }

    @Override
    public @NonNull LoaderResponse<Account> onSuccess(@NonNull Bundle data) {
        final Account account;
        final User user;
        // Must mirror the switch in onSubmitCommand; the default branch reads the register
        // command's result.
        switch (resolvedLoaderType) {
            case TYPE_INIT: {
                account = InitUserV2Command.getAccount(data);
                user = InitUserV2Command.getUser(data);
                break;
            }
            case TYPE_INIT_SKIPPED_MIGRATE: {
                account = InitSkippedMigrateUserV2Command.getAccount(data);
                user = InitSkippedMigrateUserV2Command.getUser(data);
                break;
            }
            default: {
                account = RegisterUserV2Command.getAccount(data);
                user = RegisterUserV2Command.getUser(data);
                break;
            }
        }
        return new ExtendedLoaderResponse(account, user);
    }

    /**
     * Adds the user read from the command's result, which may be null, alongside the account.
     */
    public static class ExtendedLoaderResponse extends LoaderResponse<Account> {

        public final User user;

        public ExtendedLoaderResponse(@NonNull Account data, @Nullable User user) {
            super(data);
            this.user = user;
        }

        public @Nullable User getUser() {
            return user;
        }
    }
}
