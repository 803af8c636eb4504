/*
 * Sends a request to change the account's email to newEmail and reports plain success. The command
 * gets the account, user path, new email and password as given, plus the lead source and medium.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.RequestChangeEmailV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Request for changing an email address
 */
public class RequestChangeEmailLoader extends AbstractExecutorAsyncLoader<Boolean> {

    public final Account account;
    /** The user's path segment in user/{userPath}/email: the user id. */
    public final String userPath;
    public final String newEmail;
    public final String password;
    @Nullable
    public String leadSource;
    @Nullable
    public String leadMedium;

    /**
     * account and password may be null and reach the command unchanged (an account without a
     * password sends none).
     */
    public RequestChangeEmailLoader(
            @NonNull Context context,
            @Nullable Account account,
            @NonNull String userPath,
            @NonNull String newEmail,
            @Nullable String password
    ) {
        super(context);
        this.account = account;
        this.userPath = userPath;
        this.newEmail = newEmail;
        this.password = password;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new RequestChangeEmailV2Command(account, userPath, newEmail, password)
                .setLeadSource(leadSource, leadMedium);
    }

    /**
     * The values reach the command only if this is called before submission; unset values stay
     * null. Returns this for chaining.
     */
    public RequestChangeEmailLoader setLeadSource(@Nullable String leadSource, @Nullable String leadMedium) {
        this.leadSource = leadSource;
        this.leadMedium = leadMedium;
        return this;
    }

    @Override
    public @NonNull LoaderResponse<Boolean> onSuccess(@NonNull Bundle data) {
        // The result bundle is ignored. Reaching onSuccess is the whole result, so the value is
        // always TRUE.
        return new LoaderResponse<>(Boolean.TRUE);
    }
}
