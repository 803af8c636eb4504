/*
 * Loads notification settings for a numeric user id under an account through
 * GetUserNotificationSettingsCommand. It wraps the settings read from the result bundle in a
 * LoaderResponse without a null check. Both request values are final, so a different user or
 * account needs a new loader.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.UserNotificationSettings;
import com.zennezo.net.commands.GetUserNotificationSettingsCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class GetUserNotificationSettingsLoader extends AbstractExecutorAsyncLoader<UserNotificationSettings> {
    public final Account account;
    public final long userId;

    public GetUserNotificationSettingsLoader(@NonNull Context context,
                                             @NonNull Account account,
                                             long userId) {
        super(context);
        this.account = account;
        this.userId = userId;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // A new command is built on each submit, so a reload repeats the same request with the
        // same account and user id.
        return new GetUserNotificationSettingsCommand(account, userId);
    }

    @NonNull
    @Override
    public LoaderResponse<UserNotificationSettings> onSuccess(@NonNull Bundle data) {
        UserNotificationSettings result = GetUserNotificationSettingsCommand.getSettings(data);
        return new LoaderResponse<>(result);
    }
}
