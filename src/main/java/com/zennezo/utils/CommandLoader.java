/*
 * Runs a JobSchedulingCommand in the background and turns its result Bundle into an Outcome.
 * Subclasses build the command in createCommand and parse a SUCCESS bundle in parseSuccess, while
 * any other status goes to buildErrorResult. An exception thrown by createCommand, execute or
 * parseSuccess is logged and mapped to an error Outcome with status code 500, so loadInBackground
 * returns an Outcome instead of throwing.
 */
package com.zennezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.community.JobSchedulingCommand;
import app.build.ResultLoader;
import app.bridge.status.ResultStatus;

import com.zennezo.commons.net.CommandExecutionException;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public abstract class CommandLoader extends ResultLoader {

    /**
     * When set, buildErrorResult takes the message from CommonUtils.getErrorMessage on the bundle;
     * otherwise it uses the raw MESSAGE_KEY string from the bundle.
     */
    public boolean localizedErrors;

    public abstract JobSchedulingCommand createCommand(
            final Context context) throws InterruptedException, ExecutionException, JSONException;

    public abstract Outcome parseSuccess(final Bundle data) throws InterruptedException, ExecutionException;

    public CommandLoader(Context context) {
        super(context);
    }

    @Override
    public Outcome loadInBackground() {
        Outcome result;
        final Context context = getContext();
        JobSchedulingCommand command = null;
        try {
            command = createCommand(context);
            Bundle data = command.execute(context, null);
            ResultStatus status = ResultStatus.fromBundle(data);
            if (status == ResultStatus.SUCCESS) {
                result = parseSuccess(data);
            } else {
                result = buildErrorResult(data);
            }
        } catch (Exception e) {
            // command is still null here when createCommand itself threw.
            Log.e(getClass().getName(), "Can't handle command: " + command, e);
            Bundle data = new Bundle(2);
            // The fresh bundle gets an ERROR status and HTTP_INTERNAL_ERROR (500), so
            // buildErrorResult reads the same keys it reads for a failed command.
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, data);
            result = buildErrorResult(data);
        }
        return result;
    }

    public Outcome buildErrorResult(Bundle data) {
        int code = data.getInt(ResultStatus.STATUS_CODE_KEY);
        String errorMessage;
        if (localizedErrors) {
            errorMessage = CommonUtils.getErrorMessage(getContext(), data).toString();
        } else {
            errorMessage = data.getString(ResultStatus.MESSAGE_KEY);
        }
        Exception error = (Exception) CommonUtils.getSerializableCompat(data, ResultStatus.EXCEPTION_KEY);
        // A serialized exception found in the bundle is kept as it is; a CommandExecutionException
        // is built from the message only when there is none.
        if (error == null) {
            CommandExecutionException cee = new CommandExecutionException(errorMessage);
            // When the bundle has no CUSTOM_ERROR_CODE_KEY, errorCode is Integer.MIN_VALUE.
            cee.errorCode = data.getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Integer.MIN_VALUE);
            error = cee;
        }
        return new Outcome(code, error, errorMessage);
    }
}
