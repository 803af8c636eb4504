/*
 * Asks the server to send a password reset code for username and reports plain success; the result
 * bundle is never read.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.ResetPasswordRequestV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Asks for reset password code for specified account
 */
public class ResetPasswordGetCodeLoader extends AbstractExecutorAsyncLoader<Boolean> {

    public final String username;

    public ResetPasswordGetCodeLoader(@NonNull Context context, @NonNull String username) {
        super(context);
        setPrettyErrorsEnabled(true);
        this.username = username;
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new ResetPasswordRequestV2Command(username);
    }

    @Override
    public @NonNull LoaderResponse<Boolean> onSuccess(@NonNull Bundle data) {
        // Always TRUE; the value carries no data from the server.
        return new LoaderResponse<>(Boolean.TRUE);
    }
}
