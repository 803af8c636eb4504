/*
 * Loads video ad data for a NativeArticleFragment2 through the base loader with id 259. When the
 * data arrives it is stored in the fragment's symptomsResult and, if the fragment's article
 * adapter exists, applied as its ad config.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;

import android.content.Context;

import app.ads2.StringPairArray;
import app.article.adapter.ArticleAdapter;
import app.loaders2.AbstractVideoLoader;

public final class ProfileLoader extends AbstractVideoLoader {

    public final NativeArticleFragment2 fragment;

    public ProfileLoader(NativeArticleFragment2 fragment, Context context,
                  LoaderManager loaderManager) {
        super(context, loaderManager, 259);
        this.fragment = fragment;
    }

    @Override
    public final void onVideosLoaded(StringPairArray videos) {
        fragment.symptomsResult = videos;
        ArticleAdapter adapter = fragment.articleAdapter;
        if (adapter != null) {
            adapter.setAdConfig(videos);
        }
    }
}
