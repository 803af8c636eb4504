package com.zennezo.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bridge.status.CommandExecutor;

/**
 * A class definition for a service command executed by {@link ExecutorService}.
 *
 */
public interface ExecutorServiceCommand<T> extends CommandExecutor {

    /**
     * Do the command in the background.
     */
    @Override
    T execute(@NonNull Context context, @Nullable String action);
}
