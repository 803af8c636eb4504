package com.zennezo.ui.survey;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.build.ResultLoader;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.Status;
import com.zennezo.net.commands.SaveSurveyResultsCommand;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.UIUtils;

import java.net.HttpURLConnection;

/**
 * Sends the answers of a survey state to the survey service (SaveSurveyResultsCommand) for the
 * survey screen's loader 1. Success carries the result url it was given (the page to open once the
 * answers are saved; null without one); a failure carries the service's status code and a message
 * to show, so the screen can offer a retry with the same account, state and url.
 */
public final class SurveySyncLoader extends ResultLoader {
    public final Account account;
    public final SurveyState surveyState;
    @Nullable
    public final String resultUrl;

    public SurveySyncLoader(@NonNull Context context, @NonNull Account account,
                            @NonNull SurveyState surveyState, @Nullable String resultUrl) {
        super(context);
        this.account = account;
        this.surveyState = surveyState;
        this.resultUrl = resultUrl;
    }

    @Override
    public Outcome loadInBackground() {
        final Context context = getContext();
        SaveSurveyResultsCommand command = null;
        Bundle result;
        try {
            command = new SaveSurveyResultsCommand(account, surveyState);
            result = command.call(context);
        } catch (Exception e) {
            // Any failure to run the command is reported as a server error, as the other loaders
            // do.
            Log.e(getClass().getName(), "Can't handle command: " + command, e);
            result = new Bundle(2);
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        if (Status.getStatus(result) == Status.SUCCESS) {
            return new Outcome<>(resultUrl);
        }
        int code = Status.getStatusCode(result);
        String message = UIUtils.getErrorMessage(context, result).toString();
        Exception cause = (Exception) result.getSerializable(Status.EXTRA_EXCEPTION_SERIALIZABLE);
        if (cause == null) {
            CommandExecutionException e = new CommandExecutionException(message);
            e.setErrorCode(Status.getCustomErrorCode(result));
            cause = e;
        }
        return new Outcome<>(code, cause, message);
    }
}
