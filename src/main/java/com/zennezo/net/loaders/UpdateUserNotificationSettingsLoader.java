/*
 * Sends a user's notification settings for an account and user id through
 * UpdateUserNotificationSettingsCommand. On success it returns the settings parsed from the
 * response bundle rather than the object that was sent.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.UserNotificationSettings;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.UpdateUserNotificationSettingsCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class UpdateUserNotificationSettingsLoader
        extends AbstractExecutorAsyncLoader<UserNotificationSettings> {

    public final Account account;
    public final UserNotificationSettings settings;
    /**
     * Passed to the command together with the settings; no range check is made here.
     */
    public final long userId;

    public UpdateUserNotificationSettingsLoader(@NonNull Context context,
                                                @NonNull Account account,
                                                @NonNull UserNotificationSettings settings,
                                                long userId) {
        super(context);
        this.account = account;
        this.settings = settings;
        this.userId = userId;
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new UpdateUserNotificationSettingsCommand(account, settings, userId);
    }

    @Override
    public @NonNull LoaderResponse<UserNotificationSettings> onSuccess(@NonNull Bundle okData) {
        // This local shadows the field. The returned value comes from okData through getSettings,
        // not from the settings field that was submitted.
        UserNotificationSettings settings = UpdateUserNotificationSettingsCommand.getSettings(okData);
        return new LoaderResponse<>(settings);
    }
}
