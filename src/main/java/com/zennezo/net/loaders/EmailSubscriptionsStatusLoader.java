/*
 * Fetches the email subscription status for one email address, optionally on behalf of an account,
 * using GetUserEmailSubscriptionsStatusV2Command. onSuccess passes whatever getData reads from the
 * result bundle straight into a LoaderResponse without checking it. A bundle without data
 * therefore produces a response holding null.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.net.commands.GetUserEmailSubscriptionsStatusV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class EmailSubscriptionsStatusLoader extends AbstractExecutorAsyncLoader<EmailSubscriptionStatus> {
    public final Account account;
    public final String email;

    public EmailSubscriptionsStatusLoader(@NonNull Context context,
                                          @Nullable Account account,
                                          @NonNull String email) {
        super(context);
        this.account = account;
        this.email = email;
    }

    @NonNull
    @Override
    public LoaderResponse<EmailSubscriptionStatus> onSuccess(@NonNull Bundle data) {
        EmailSubscriptionStatus emailSubscriptionStatus =
                GetUserEmailSubscriptionsStatusV2Command.getData(data);
        return new LoaderResponse<>(emailSubscriptionStatus);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // The second argument is the fixed value 2 on every request; only the account and the
        // email vary between loaders.
        return new GetUserEmailSubscriptionsStatusV2Command(
                account,
                2,
                email);
    }
}
