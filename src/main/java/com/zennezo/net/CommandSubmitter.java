/*
 * Hands a background command and an optional result action to some execution mechanism, given a
 * Context.
 */
package com.zennezo.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CommandSubmitter {

    void submit(@NonNull Context context, @NonNull ExecutorServiceCommand<?> command, @Nullable String action);
}
