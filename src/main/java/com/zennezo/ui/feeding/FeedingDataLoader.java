/*
 * Loader helper built from the given context and loader manager that keeps a reference to the
 * breastfeeding panel fragment; its loading behaviour comes from ModeBaseLoaderFragment.
 */
package com.zennezo.ui.feeding;

import android.content.Context;

import androidx.loader.app.LoaderManager;
import app.loaders.ModeBaseLoaderFragment;

public final class FeedingDataLoader extends ModeBaseLoaderFragment {
    public final BreastFeedingPanelFragment fragment;

    public FeedingDataLoader(BreastFeedingPanelFragment breastFeedingPanelFragment, Context context, LoaderManager loaderManager2) {
        super(context, loaderManager2);
        this.fragment = breastFeedingPanelFragment;
    }
}
