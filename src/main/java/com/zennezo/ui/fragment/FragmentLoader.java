/*
 * Ties an AbstractSurveyLoader to a PregnancySummaryFragment, keeping the fragment in owner and
 * passing the context and LoaderManager to the superclass.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;

import android.content.Context;

import app.loaders2.AbstractSurveyLoader;

public final class FragmentLoader extends AbstractSurveyLoader {

    public final PregnancySummaryFragment owner;

    public FragmentLoader(PregnancySummaryFragment owner, Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
        this.owner = owner;
    }
}
