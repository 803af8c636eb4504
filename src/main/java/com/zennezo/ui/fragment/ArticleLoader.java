/*
 * Video loader tied to a NativeArticleFragment. It passes each loaded list to the fragment's
 * article builder as ad configuration.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ads2.StringPairArray;
import app.loaders2.AbstractVideoLoader;
import androidx.loader.app.LoaderManager;

public final class ArticleLoader extends AbstractVideoLoader {

    public final NativeArticleFragment fragment;

    public ArticleLoader(@NonNull NativeArticleFragment fragment,
                         @NonNull Context context,
                         @NonNull LoaderManager loaderManager) {
        super(context, loaderManager, 257);
        this.fragment = fragment;
    }

    @Override
    public final void onVideosLoaded(StringPairArray videos) {
        // A list that arrives before the builder exists is dropped.
        if (fragment.articleBuilder != null) {
            fragment.articleBuilder.setAdConfig(videos);
        }
    }
}
