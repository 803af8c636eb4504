/*
 * Builds a paged list loader for the given account and language, stored under a fixed cache key.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;

import androidx.fragment.app.FragmentActivity;
import app.taskloader.Loader;

import app.loaders.AbstractPagedLoader;
import app.loaders.PagedListLoader;

public class AccountLoaderFragment extends GroupDetailFragment {

    @Override
    public final String getCacheKey() {
        return "com.zennezo.ui.fragment.t0";
    }

    @Override
    public final Loader createLoader(final FragmentActivity activity, final Account account,
            final String lang, final int timeOffsetHours, final boolean silentLoading) {
        AbstractPagedLoader loader = new PagedListLoader(activity, account, lang);
        // A silent load is passed on as the loader's forceRefresh flag, so silentLoading true also
        // forces a refresh.
        loader.forceRefresh = silentLoading;
        return loader;
    }
}
