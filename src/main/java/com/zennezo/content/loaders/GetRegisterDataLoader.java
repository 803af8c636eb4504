/*
 * Reads an account's registration data from local storage in the background. getRegisterData uses
 * the given account, or the default account info when none is given. When an account exists, it
 * loads the local user through the content resolver and copies the age group from the account info
 * onto it. The method is static, and GetRegisterUserDataWithStatusLoader calls it directly as well
 * as this loader.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.net.commands.InitSkippedMigrateUserV2Command;

public class GetRegisterDataLoader extends AsyncLoader<RegisterUserData> {
    public final Account account;

    /**
     * @param context to be used for retrieving the AccountManager and Content Resolver
     * @param account a predefined account for the management
     */
    public GetRegisterDataLoader(@NonNull Context context, @Nullable Account account) {
        super(context);
        this.account = account;
    }

    @Nullable
    public static RegisterUserData getRegisterData(Context context, Account account) {
        AccountInfo accountInfo;
        if (account == null) {
            accountInfo = AccountManagerHelper.getAccountInfo(context);
        } else {
            accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        }
        // Stays null when the account info has no account, so the load then returns null.
        RegisterUserData res = null;
        if (accountInfo.hasAccount()) {
            res = InitSkippedMigrateUserV2Command.getLocalUser(context,
                    context.getContentResolver(),
                    accountInfo.account);
            // The age group comes from the account value stored under "up_age_group", and is null
            // when that value is absent.
            res.setAgeGroup(accountInfo.getString("up_age_group", null));
        }
        return res;
    }

    @Override
    public RegisterUserData loadInBackground() {
        return getRegisterData(getContext(), account);
    }
}
