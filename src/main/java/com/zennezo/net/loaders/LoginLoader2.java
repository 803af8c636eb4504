/*
 * Signs in with an email and password taken from a Bundle, submits a LoginV2Command, and returns
 * the resulting Account wrapped in a LoaderResponse.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.LoginV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class LoginLoader2 extends AbstractExecutorAsyncLoader<Account> {
    public final String email;
    public final String password;

    public LoginLoader2(Context context, Bundle parameters) {
        super(context);
        // Bundle.getString returns null when a key is absent, so a Bundle without "authAccount" or
        // "password" passes null credentials to the command.
        this.email = parameters.getString("authAccount");
        this.password = parameters.getString("password");
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public LoaderResponse<Account> onSuccess(@NonNull Bundle data) {
        // The account is read from the command's result Bundle by LoginV2Command's own static
        // parser.
        Account account = LoginV2Command.getAccount(data);
        return new LoaderResponse<>(account);
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new LoginV2Command(email, password);
    }
}
