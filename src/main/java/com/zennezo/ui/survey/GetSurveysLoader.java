/*
 * Fetches the survey ids available to an account through GetSurveysCommand, passing limit along.
 * It returns those ids together with a view-count array read from the same result Bundle.
 */
package com.zennezo.ui.survey;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.GetSurveysCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * A loader to get the list of user available surveys.
 */
public class GetSurveysLoader extends AbstractExecutorAsyncLoader<GetSurveysLoader.Response> {

    public static class Response {

        /**
         * Both arrays are kept as the command returned them. Nothing here checks that they are
         * non-null or that they have the same length.
         */
        public final long[] surveyIds;
        public final int[] maxViewCounts;

        public Response(long[] surveyIds, int[] maxViewCounts) {
            this.surveyIds = surveyIds;
            this.maxViewCounts = maxViewCounts;
        }

        public int[] getMaxViewCounts() {
            return maxViewCounts;
        }

        public long[] getSurveyIds() {
            return surveyIds;
        }
    }

    @NonNull public final Account account;
    public final int limit;

    public GetSurveysLoader(@NonNull Context context,
                            @NonNull Account account,
                            int limit) {
        super(context);
        this.account = account;
        this.limit = limit;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetSurveysCommand(account, limit);
    }

    @NonNull
    @Override
    public LoaderResponse<Response> onSuccess(@NonNull Bundle data) {
        // Both arrays come from the same command result and are wrapped here without filtering.
        long[] surveyIds = GetSurveysCommand.getIds(data);
        int[] maxViewCounts = GetSurveysCommand.getMaxViewsCount(data);
        return new LoaderResponse<>(new Response(surveyIds, maxViewCounts));
    }
}
