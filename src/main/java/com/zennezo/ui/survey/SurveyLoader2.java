/*
 * Loader helper that hands its base class a FeedingDispatcher as its loader callbacks and keeps
 * the AccountLoaderTask it was created for.
 */
package com.zennezo.ui.survey;

import android.content.Context;

import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.fragment.AccountLoaderTask;
import com.zennezo.utils.BaseLoaderHelper;

import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

public final class SurveyLoader2 extends BaseLoaderHelper {
    public static final String SURVEY_ID = "com.zennezo.ui.survey.j" + ".SURVEY_ID";

    public final FeedingDispatcher loaderCallbacks = new FeedingDispatcher(this, 20);

    public final AccountLoaderTask fragment;

    public SurveyLoader2(AccountLoaderTask fragment, Context context, LoaderManager loaderManager, int id) {
        super(context, loaderManager, id);
        this.fragment = fragment;
    }

    /**
     * Returns the same dispatcher field on every call, not a new instance.
     */
    @Override
    public LoaderCallbacks onCreateLoaderCallback() {
        return loaderCallbacks;
    }
}
