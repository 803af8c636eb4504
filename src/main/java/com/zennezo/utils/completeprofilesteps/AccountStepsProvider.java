package com.zennezo.utils.completeprofilesteps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;

/**
 * Works out the states of the profile steps for an account and reports them to its manager
 * (CompleteProfileStepsManager.refreshState).
 */
public abstract class AccountStepsProvider {

    @Nullable
    public CompleteProfileStepsManager manager;

    /** The manager that results go to; null detaches the provider. */
    public void setManager(@Nullable CompleteProfileStepsManager manager) {
        this.manager = manager;
    }

    public abstract void init();

    /** Recomputes the step states of the account in info. */
    public abstract void refresh(@NonNull AccountInfo info);

    public abstract void shutdown();
}
