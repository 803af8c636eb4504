/*
 * CommandLoader that runs SurveyCommand2 with the pregnancy week, account and group category, then
 * reads one survey id from the result into a SurveyId.
 */
package com.zennezo.ui.survey;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.community.JobSchedulingCommand;
import app.community.SurveyCommand2;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * Loader that loads survey id.
 */
public final class SurveyListLoader extends CommandLoader {
    /**
     * Both keys are prefixed with this class's full name, which keeps them apart from keys of
     * other classes.
     */
    public static final String GROUP_CATEGORY = SurveyListLoader.class.getName() + ".GROUP_CATEGORY";
    public static final String PREGNANCY_WEEK = SurveyListLoader.class.getName() + ".PREGNANCY_WEEK";

    public final Account account;
    public final String groupCategory;
    public final int pregnancyWeek;

    /**
     * The parameter order differs from SurveyCommand2's, which takes week, account and category;
     * context goes only to the superclass.
     */
    public SurveyListLoader(
            int pregnancyWeek,
            Account account,
            Context context,
            String groupCategory
    ) {
        super(context);
        this.account = account;
        this.groupCategory = groupCategory;
        this.pregnancyWeek = pregnancyWeek;
        this.localizedErrors = true;
    }

    @NonNull
    @Override
    public JobSchedulingCommand createCommand(@NonNull Context context) {
        return new SurveyCommand2(pregnancyWeek, account, groupCategory);
    }

    @NonNull
    @Override
    public Outcome parseSuccess(@NonNull Bundle bundle) {
        // Bundle.getLong returns 0 when the key is absent, so a missing id becomes SurveyId(0),
        // not an error.
        long surveyId = bundle.getLong(SurveyCommand2.EXTRA_SURVEY_ID);
        return new Outcome(new SurveyId(surveyId));
    }
}
