package com.zennezo.net;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class definition for a service command executed by {@link ExecutorService}.
 *
 */
public interface ExecutorServiceCommand<T> extends Parcelable {

    /**
     * Do the command in the background.
     */
    T execute(@NonNull Context context, @Nullable String action);
}
