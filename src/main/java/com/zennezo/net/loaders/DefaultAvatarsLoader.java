/*
 * Runs GetDefaultAvatarsCommand for the given account and reads a list of strings from its result
 * bundle. If the bundle holds no list, onSuccess builds an error response from the bundle's status
 * code and message, so a success response never carries null data.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.Status;
import com.zennezo.net.commands.GetDefaultAvatarsCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

/**
 * Loads the list of default avatars.
 */
public class DefaultAvatarsLoader extends AbstractExecutorAsyncLoader<List<String>> {
    public final Account account;

    public DefaultAvatarsLoader(Context context, Account account) {
        super(context);
        this.account = account;
    }

    @NonNull
    @Override
    public LoaderResponse<List<String>> onSuccess(@NonNull Bundle data) {
        List<String> avatars = GetDefaultAvatarsCommand.getDefaultAvatars(data);
        if (avatars != null) {
            return new LoaderResponse<>(avatars);
        }
        // Reached only when no list was found; the status message also becomes the exception
        // message.
        String message = Status.getMessage(data);
        return new LoaderResponse<>(Status.getStatusCode(data), message, new Exception(message));
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetDefaultAvatarsCommand(account);
    }
}
