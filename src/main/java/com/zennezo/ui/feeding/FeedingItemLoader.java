/*
 * Video loader helper created with the number 9, the same number FeedingTopicsLoader passes when
 * it destroys its follow-up loader; the results set the sort order of the panel fragment's bottom
 * sheet.
 */
package com.zennezo.ui.feeding;

import android.content.Context;

import androidx.loader.app.LoaderManager;
import app.ads2.StringPairArray;
import app.loaders2.AbstractVideoLoader;

public final class FeedingItemLoader extends AbstractVideoLoader {
    public final BreastFeedingPanelFragment fragment;

    public FeedingItemLoader(BreastFeedingPanelFragment breastFeedingPanelFragment, Context context, LoaderManager loaderManager2) {
        super(context, loaderManager2, 9);
        this.fragment = breastFeedingPanelFragment;
    }

    @Override // app.loaders2.AbstractVideoLoader
    public final void onVideosLoaded(StringPairArray stringPairArray) {
        // Assumes bottomSheetHelper is already set on the fragment when results arrive.
        this.fragment.bottomSheetHelper.setSortOrder(stringPairArray);
    }
}
