/*
 * Confirms a password reset by sending the account, new password, optional username and reset code
 * in one command. It returns the account that the command stores in its result bundle. The getters
 * expose the password and username that were submitted.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.ResetPasswordConfirmV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Reset password for specified account with specified new password.
 */
public class ResetPasswordConfirmLoader extends AbstractExecutorAsyncLoader<Account> {

    public final Account account;
    public final String password;
    /**
     * May be null; it is passed to the command as is.
     */
    public final String username;
    public final String resetCode;

    public ResetPasswordConfirmLoader(@NonNull Context context,
                                      @NonNull Account account,
                                      @NonNull String password,
                                      @Nullable String username,
                                      @NonNull String resetCode) {
        super(context);
        setPrettyErrorsEnabled(true);
        this.account = account;
        this.password = password;
        this.username = username;
        this.resetCode = resetCode;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new ResetPasswordConfirmV2Command(
                account,
                password,
                username,
                resetCode
        );
    }

    @Override
    public @NonNull LoaderResponse<Account> onSuccess(@NonNull Bundle data) {
        // The account comes from the result bundle, not from the account field, so the caller
        // receives whatever the command stored there.
        return new LoaderResponse<>(ResetPasswordConfirmV2Command.getAccount(data));
    }
}
