/*
 * Loads an account's local registration data and then the user's status from the network, and
 * returns both as a pair. onLoadInBackground first resolves the account and fills registerData
 * while holding the AccountManagerHelper lock. The base class then submits the status command
 * built from that data's email, and onSuccess pairs the stored data with the parsed status.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.UserStatus;
import com.zennezo.net.commands.GetUserStatusCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class GetRegisterUserDataWithStatusLoader extends AbstractExecutorAsyncLoader<Pair<RegisterUserData, UserStatus>> {
    public final boolean useLastAccount;
    public final AccountManagerHelper accountManagerHelper;

    public Account account;
    /**
     * Set in onLoadInBackground before the base load runs; onSubmitCommand and onSuccess both read
     * it, so they depend on that order.
     */
    public RegisterUserData registerData;

    /**
     * @param context to be used for retrieving the AccountManager and Content Resolver
     * @param account a predefined account for the management
     */
    public GetRegisterUserDataWithStatusLoader(@NonNull Context context, @Nullable Account account, boolean useLastAccount) {
        super(context);

        setPrettyErrorsEnabled(true);
        this.account = account;
        this.useLastAccount = useLastAccount;

        accountManagerHelper = AccountManagerHelper.getInstance(context);
    }

    @Override
    @NonNull
    public LoaderResponse<Pair<RegisterUserData, UserStatus>> onSuccess(@NonNull Bundle data) {
        UserStatus userStatus = GetUserStatusCommand.getData(data);
        return new LoaderResponse<>(Pair.create(registerData, userStatus));
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetUserStatusCommand(registerData.getEmail());
    }

    @Override
    public LoaderResponse<Pair<RegisterUserData, UserStatus>> onLoadInBackground() {
        try {
            AccountManagerHelper.lock();
            // With useLastAccount set, an account that is null or not on the device is replaced by
            // the helper's last account.
            if (useLastAccount && !isAccountOnDevice()) {
                account = accountManagerHelper.getLastAccount();
            }
            registerData = GetRegisterDataLoader.getRegisterData(getContext(), account);
            // The status command runs while the lock is still held, and unlock sits in finally so
            // an exception still releases the lock.
            return super.onLoadInBackground();
        } finally {
            AccountManagerHelper.unlock();
        }
    }

    public final boolean isAccountOnDevice() {
        return account != null && accountManagerHelper.hasSystemAccount(account);
    }
}
