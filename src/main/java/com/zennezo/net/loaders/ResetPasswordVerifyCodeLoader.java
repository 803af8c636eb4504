/*
 * Checks a reset code for username with the server. On success it returns the same code it sent,
 * so the caller gets the verified code back as the result.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.ResetPasswordValidateV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Asks server whether the reset code for specified account is valid.
 */
public class ResetPasswordVerifyCodeLoader extends AbstractExecutorAsyncLoader<String> {

    public final String username;
    public final String resetCode;

    public ResetPasswordVerifyCodeLoader(@NonNull Context context,
                                         @NonNull String username,
                                         @NonNull String resetCode) {
        super(context);
        setPrettyErrorsEnabled(true);
        this.username = username;
        this.resetCode = resetCode;
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new ResetPasswordValidateV2Command(username, resetCode);
    }

    @Override
    public @NonNull LoaderResponse<String> onSuccess(@NonNull Bundle data) {
        // The bundle is ignored; the returned code is this loader's own field, not anything from
        // the server response.
        return new LoaderResponse<>(resetCode);
    }
}
