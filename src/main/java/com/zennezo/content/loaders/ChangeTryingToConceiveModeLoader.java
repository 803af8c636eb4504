/*
 * Background loader that submits a ChangeTryingToConceiveModeCommand for an account and reports
 * Boolean.TRUE on success. Both setters return the loader for chaining. Their values are read only
 * when onSubmitCommand builds the command, so they must be set before submission. update may be
 * null.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.commands.ChangeTryingToConceiveModeCommand;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class ChangeTryingToConceiveModeLoader extends AbstractExecutorAsyncLoader<Boolean> {

    public final Account account;

    @Nullable
    public final TryingToConceive update;

    /**
     * Defaults to false; it is passed to the command when the command is created.
     */
    public boolean removeActiveChild;

    public String trackingCategory;
    public String trackingAction;

    public ChangeTryingToConceiveModeLoader(
            @NonNull Context context,
            @NonNull Account account,
            @Nullable TryingToConceive update) {
        super(context);
        this.account = account;
        this.update = update;
    }

    public ChangeTryingToConceiveModeLoader setTracking(String category, String action) {
        this.trackingCategory = category;
        this.trackingAction = action;
        return this;
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // Builds the command through its getInstance factory and applies the tracking category and
        // action through the command's own setTracking.
        return ChangeTryingToConceiveModeCommand
                .getInstance(account, this.update, removeActiveChild)
                .setTracking(trackingCategory, trackingAction);
    }

    @NonNull
    @Override
    public LoaderResponse<Boolean> onSuccess(@NonNull Bundle result) {
        // The result bundle is not read; any success maps to TRUE.
        return new LoaderResponse<>(Boolean.TRUE);
    }

    @Nullable
    public TryingToConceive getUpdate() {
        return update;
    }

    public ChangeTryingToConceiveModeLoader setRemoveActiveChild(boolean v) {
        this.removeActiveChild = v;
        return this;
    }
}
