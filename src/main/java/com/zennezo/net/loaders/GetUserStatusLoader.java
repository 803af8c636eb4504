/*
 * Loads a UserStatus for a string user id through GetUserStatusCommand, sending no account with
 * the request. onSuccess wraps getData's result directly, so a bundle without a status yields a
 * response holding null.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.UserStatus;
import com.zennezo.net.commands.GetUserStatusCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class GetUserStatusLoader extends AbstractExecutorAsyncLoader<UserStatus> {
    public final String userId;

    public GetUserStatusLoader(@NonNull Context context, @NonNull String userId) {
        super(context);
        this.userId = userId;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // A new command is built from the final userId on each submit, so every reload asks for
        // the same user.
        return new GetUserStatusCommand(userId);
    }

    @NonNull
    @Override
    public LoaderResponse<UserStatus> onSuccess(@NonNull Bundle data) {
        return new LoaderResponse<>(GetUserStatusCommand.getData(data));
    }
}
