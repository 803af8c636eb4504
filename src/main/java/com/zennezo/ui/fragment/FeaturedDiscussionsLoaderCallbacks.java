package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.Outcome;

import java.util.Objects;

import app.adapter2.ModuleAdapter;
import app.ads2.ItemList;
import app.consent.util.IntentActions;
import app.helpers.AppHelpers;
import app.loaders.AccountKeyLoader;

/**
 * Loader 11 of ParentingFeedFragment: the featured discussions of one community group (the group
 * guid under communityFeaturedDiscussionsGroupGuidKey), for the feed's featured discussions row.
 * The pregnancy summary loads its featured discussions with the same loader.
 */
public final class FeaturedDiscussionsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {

    public final ParentingFeedFragment fragment;

    public FeaturedDiscussionsLoaderCallbacks(@NonNull ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (id != 11) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        String groupGuid = args.getString(ParentingFeedFragment.communityFeaturedDiscussionsGroupGuidKey);
        return (Loader<Object>) (Loader<?>) new AccountKeyLoader(fragment.requireContext(), account, groupGuid);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        final ParentingFeedFragment fragment = this.fragment;
        if (loader.getId() != 11 || fragment.getHost() == null) {
            return;
        }
        Outcome outcome = (Outcome) data;
        // On failure the loader is destroyed so the next request loads again; the (missing)
        // discussions still reach the row.
        if (outcome.getException() != null) {
            LoaderUtils.destroyLoader(fragment.getLoaderManagerHelper(), loader.getId());
        }
        ItemList discussions = (ItemList) outcome.getValue();
        ModuleAdapter adapter = fragment.feedAdapter;
        if (adapter != null && !Objects.equals(adapter.featuredDiscussions, discussions)) {
            adapter.featuredDiscussions = discussions;
            adapter.rebuildItems();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }
}
