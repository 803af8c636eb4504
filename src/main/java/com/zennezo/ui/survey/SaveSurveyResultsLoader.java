/*
 * Sends a SurveyState's answers for an account with SaveSurveyResultsCommand. On success it
 * reports the survey id together with the resultUrl given at construction.
 */
package com.zennezo.ui.survey;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.SaveSurveyResultsCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Saves the answers of the given {@link SurveyState}.
 */
public class SaveSurveyResultsLoader extends AbstractExecutorAsyncLoader<SaveSurveyResultsLoader.Response> {

    public static class Response {
        public final long surveyId;
        @Nullable public final String resultUrl;

        public Response(long surveyId, @Nullable String resultUrl) {
            this.surveyId = surveyId;
            this.resultUrl = resultUrl;
        }

        @Nullable
        public String getResultUrl() {
            return resultUrl;
        }

        public long getSurveyId() {
            return surveyId;
        }
    }

    public final Account account;
    public final SurveyState surveyState;
    /**
     * Not sent with the command, only carried through to the Response.
     */
    public final String resultUrl;

    public SaveSurveyResultsLoader(@NonNull Context context,
                                   @NonNull Account account,
                                   @NonNull SurveyState surveyState,
                                   @Nullable String resultUrl) {
        super(context);
        this.account = account;
        this.surveyState = surveyState;
        this.resultUrl = resultUrl;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    public Account getAccount() {
        return account;
    }

    @NonNull
    public SurveyState getSurveyState() {
        return surveyState;
    }

    @Nullable
    public String getResultUrl() {
        return resultUrl;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // The command receives only the account and the survey state.
        return new SaveSurveyResultsCommand(account, surveyState);
    }

    @NonNull
    @Override
    public LoaderResponse<Response> onSuccess(@NonNull Bundle data) {
        // The result Bundle is not read: the id comes from surveyState and the url is the one
        // passed to the constructor. So a loader built with a null url returns a Response with a
        // null url.
        return new LoaderResponse<>(new Response(surveyState.getSurveyId(), resultUrl));
    }
}
