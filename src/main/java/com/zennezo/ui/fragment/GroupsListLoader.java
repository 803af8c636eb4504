package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;

import android.content.Context;

import androidx.annotation.NonNull;

import app.article.adapter.ArticleAdapter;
import app.loaders.PlaylistShareLoader;

import java.util.ArrayList;

/**
 * Loader for group items that hands each result to the article screen (NativeArticleFragment2, its
 * only creator) and then asks for ad slots.
 */
public final class GroupsListLoader extends PlaylistShareLoader {

    public final NativeArticleFragment2 fragment;

    public GroupsListLoader(@NonNull NativeArticleFragment2 fragment, @NonNull Context context,
                            @NonNull LoaderManager loaderManager) {
        super(context, loaderManager, 258);
        this.fragment = fragment;
    }

    @Override
    public void onItemsLoaded(ArrayList albums) {
        NativeArticleFragment2 f = this.fragment;
        f.products = albums;
        // symptoms gets its own copy of the list, and a null result clears both fields.
        f.symptoms = albums != null ? new ArrayList<>(albums) : null;
        ArticleAdapter adapter = f.articleAdapter;
        if (adapter != null) {
            adapter.setRelatedItems(albums);
        }
        // Runs after the items are stored, also when the result is null.
        f.requestAdSlots();
    }

}
