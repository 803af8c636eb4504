package com.zennezo.ui.fragment;

import android.content.Context;

import app.loaders2.AbstractSurveyLoader;

/**
 * Survey loader that keeps a reference to the summary fragment that owns it.
 */
public final class FragmentLoader extends AbstractSurveyLoader {

    public final PregnancySummaryFragment owner;

    public FragmentLoader(PregnancySummaryFragment owner, Context context, o0.b_2 loaderManager) {
        super(context, loaderManager);
        this.owner = owner;
    }
}
