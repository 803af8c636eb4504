/*
 * Fetches one survey by id with GetSurveyCommand and turns the command's result Bundle into a
 * Response that holds the Survey and its Rollups together. The result carries data only when both
 * parts are present.
 */
package com.zennezo.ui.survey;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.GetSurveyCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Loads the {@link Survey} and its {@link Rollups} for the given survey {@code id}.
 */
public class GetSurveyLoader extends AbstractExecutorAsyncLoader<GetSurveyLoader.Response> {

    /**
     * Pairs a survey with its answer rollups. Both are required, so code reading a non-null
     * Response does not need to check either field.
     */
    public static class Response {
        @NonNull public final Survey survey;
        @NonNull public final Rollups rollups;

        public Response(@NonNull Survey survey,
                        @NonNull Rollups rollups) {
            this.survey = survey;
            this.rollups = rollups;
        }

        @NonNull
        public Rollups getRollups() {
            return rollups;
        }

        @NonNull
        public Survey getSurvey() {
            return survey;
        }
    }

    @NonNull public final Account account;
    public final long surveyId;

    public GetSurveyLoader(@NonNull Context context,
                           @NonNull Account account,
                           long surveyId) {
        super(context);
        this.account = account;
        this.surveyId = surveyId;
        setPrettyErrorsEnabled(true);
    }

    public long getSurveyId() {
        return surveyId;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // Only the account and id fixed at construction go into the command.
        return new GetSurveyCommand(account, surveyId);
    }

    @NonNull
    @Override
    public LoaderResponse<Response> onSuccess(@NonNull Bundle data) {
        // The holder, the survey and the rollups must all be non-null, and if any one is missing
        // the result wraps null. For example, a survey without rollups gives a LoaderResponse with
        // no data rather than a partial Response.
        SurveyDataHolder surveyData = GetSurveyCommand.getSurveyData(data);
        if (surveyData != null) {
            Survey survey = surveyData.survey;
            if (survey != null) {
                Rollups rollups = surveyData.rollups;
                if (rollups != null) {
                    return new LoaderResponse<>(new Response(survey, rollups));
                }
            }
        }
        return new LoaderResponse<>(null);
    }
}
