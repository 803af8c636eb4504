/*
 * Pairs an optional typed payload with the non-null status Bundle of a command, and the
 * single-argument constructor leaves data null.
 */
package com.zennezo.net.commands;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class CommandResult<T> {
    public final T data;
    public final Bundle status;

    public CommandResult(T data, @NonNull Bundle status) {
        this.data = data;
        this.status = status;
    }

    public CommandResult(Bundle status) {
        this(null, status);
    }

    public T getData() {
        return data;
    }

    @NonNull
    public Bundle getStatus() {
        return status;
    }
}
