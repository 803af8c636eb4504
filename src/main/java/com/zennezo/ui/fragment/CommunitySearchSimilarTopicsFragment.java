/*
 * Reuses the Topics search tab unchanged, including the adapter, click handling, decorations,
 * ignored-users loading and empty tracking hooks, but fetches results from a
 * SimilarDiscussionsLoader. That loader gets only the context, account and search text, so neither
 * the page number nor the group the parent reads from the arguments reaches it.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.loaders.SearchPageLoader;
import com.zennezo.net.loaders.SimilarDiscussionsLoader;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;

public class CommunitySearchSimilarTopicsFragment extends CommunitySearchTopicsFragment {

    public static final String TAG11 = FragmentUtils.getTag(CommunitySearchSimilarTopicsFragment.class);

    @Override
    public Loader<LoaderResponse<FeedPage<Topic>>> onCreateLoader(
            @NonNull Context context,
            @Nullable Account userAccount,
            @NonNull String searchText,
            int page,
            Bundle extras,
            boolean isAutocorrectEnabled) {
        SearchPageLoader<Topic> loader = new SimilarDiscussionsLoader(context, userAccount, searchText);
        // Autocorrection is still applied from the caller's flag.
        loader.setAutocorrectionEnabled(isAutocorrectEnabled);
        return loader;
    }

    @Override
    public String getFragmentTag() {
        return TAG11;
    }
}
