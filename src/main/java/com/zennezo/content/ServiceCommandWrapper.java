package com.zennezo.content;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bridge.status.CommandExecutor;

/**
 * One step of a sync batch: runs its command (a service or job command) in the calling thread and lets a subclass look at or
 * rewrite the result (onPostExecute). Steps without a command override execute. The name is what
 * the sync logs and reports the step as.
 */
public class ServiceCommandWrapper {
    @Nullable
    private final CommandExecutor command;
    @Nullable
    private String name;
    @Nullable
    private String action;

    public ServiceCommandWrapper(@Nullable CommandExecutor command) {
        this.command = command;
    }

    @Nullable
    public CommandExecutor getCommand() {
        return command;
    }

    /**
     * The name given with setName, else the command's class name, else this step's class name.
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        return command != null ? command.getClass().getSimpleName() : getClass().getSimpleName();
    }

    public ServiceCommandWrapper setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    /**
     * The action a result broadcast would go out under; null, as a sync step's result goes back to
     * the sync in the same thread.
     */
    @Nullable
    public String getAction() {
        return action;
    }

    public ServiceCommandWrapper setAction(@Nullable String action) {
        this.action = action;
        return this;
    }

    /**
     * Runs the command and hands its result to onPostExecute. A step without a command returns an
     * empty result unless a subclass overrides this.
     */
    public Bundle execute(@NonNull Context context) {
        Bundle response = command != null ? (Bundle) command.execute(context, null) : new Bundle();
        return onPostExecute(response);
    }

    public Bundle onPostExecute(Bundle response) {
        return response;
    }
}
