/*
 * CommandLoader that runs a SurveyCommand for one account and survey id and turns the result
 * Bundle into an Outcome. parseSuccess reads a SurveyBundle under SurveyCommand.SURVEY_KEY and
 * yields a SurveyResult when that bundle carries a result.
 */
package com.zennezo.ui.survey;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.community.JobSchedulingCommand;
import app.community.SurveyCommand;
import app.helpers.AppHelpers;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * Loader that loads survey.
 */
public final class SurveyDetailLoader extends CommandLoader {
    public final Account account;
    public final long surveyId;

    public SurveyDetailLoader(
            Context context,
            Account account,
            long surveyId
    ) {
        super(context);
        this.account = account;
        this.surveyId = surveyId;
        this.localizedErrors = true;
    }

    @NonNull
    @Override
    public JobSchedulingCommand createCommand(@NonNull Context context) {
        return new SurveyCommand(account, surveyId);
    }

    @NonNull
    @Override
    public Outcome parseSuccess(@NonNull Bundle bundle) {
        // A missing bundle or a null result gives an Outcome of null rather than an error. The
        // survey itself is passed on without a null check.
        final SurveyBundle surveyBundle = AppHelpers.getParcelableCompat(bundle,
                SurveyCommand.SURVEY_KEY, SurveyBundle.class);
        if (surveyBundle != null) {
            final Survey survey2 = surveyBundle.survey;
            final Rollups result = surveyBundle.result;
            if (result != null) {
                return new Outcome(new SurveyResult(survey2, result));
            }
        }
        return new Outcome((Void) null);
    }
}
