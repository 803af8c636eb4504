/*
 * Authenticated JSON command base whose only change is the authenticator, taken from the factory
 * for the command's account with the argument 4.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;

public abstract class Jwt2JsonServiceCommand extends AuthenticatedJsonServiceCommand {

    public Jwt2JsonServiceCommand(@Nullable Account account) {
        super(account);
    }

    /**
     * Leaves all parcel reading to the base constructor.
     */
    public Jwt2JsonServiceCommand(@NonNull Parcel in) {
        super(in);
    }

    @Override
    @NonNull
    public ServiceCommandAuthenticator getAuthenticator() {
        return ServiceCommandAuthenticatorFactory.getInstance(
                getAccount(),
                4
        );
    }
}
