/*
 * Base for background loaders that run one ServiceCommand synchronously and turn its result bundle
 * into a LoaderResponse. loadInBackground asks the subclass for the command and calls it. It
 * passes the bundle to onSuccess when its status is SUCCESS, and to onFailure otherwise. Any
 * exception along that path becomes a failure with HTTP 500 status.
 */
package com.zennezo.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.net.HttpURLConnection;

public abstract class AbstractExecutorAsyncLoader<D> extends AsyncLoader<LoaderResponse<D>> {
    /**
     * When set, failure messages come from UIUtils' user-facing text instead of the raw status
     * message.
     */
    public boolean prettyErrors;

    public AbstractExecutorAsyncLoader(@NonNull Context context) {
        super(context);
    }

    @NonNull
    public abstract ServiceCommand onSubmitCommand(@NonNull Context context);

    @NonNull
    public abstract LoaderResponse<D> onSuccess(@NonNull Bundle extras);

    @NonNull
    public LoaderResponse<D> onFailure(@NonNull Bundle extras) {
        int code = Status.getStatusCode(extras);
        String message = prettyErrors
                ? UIUtils.getErrorMessage(getContext(), extras).toString()
                : Status.getMessage(extras);
        Exception cause = (Exception) extras.getSerializable(
                Status.EXTRA_EXCEPTION_SERIALIZABLE);
        // With no serialized exception in the bundle, a CommandExecutionException carrying the
        // message and the custom error code is built as the cause.
        if (cause == null) {
            CommandExecutionException e = new CommandExecutionException(message);
            e.setErrorCode(Status.getCustomErrorCode(extras));
            cause = e;
        }
        return new LoaderResponse<D>(code, message, cause);
    }

    @Override
    public LoaderResponse<D> loadInBackground() {
        ServiceCommand command = null;
        LoaderResponse<D> ret;
        try {
            Context ctx = getContext();
            command = onSubmitCommand(ctx);
            Bundle result = command.call(ctx);
            ret = Status.getStatus(result) == Status.SUCCESS
                    ? onSuccess(result) : onFailure(result);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Can't handle command: " + command, e);
            Bundle result = new Bundle(2);
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
            ret = onFailure(result);
        }
        return ret;
    }

    public void setPrettyErrorsEnabled(boolean enable) {
        prettyErrors = enable;
    }
}
