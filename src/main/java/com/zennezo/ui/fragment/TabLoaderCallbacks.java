/*
 * Serves two roles chosen by type. Type 0 creates loader 103, a GuidItemLoader for the user id and
 * Group2 in the args, and stores its ItemKeySet2 as the adapter's mUserProfile. Any other type
 * builds an AccountKeyLoader for the account and featured group guid and stores its ItemList as
 * mFeedConfig. When that list has an entity and shouldSync(1) holds, it starts loader 103 on the
 * fragment's tabLoaderCallbacks. Each adapter update calls buildItems only when the new value
 * differs by equals.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.adapter2.FeedAdapter;
import app.helpers.AppHelpers;
import app.loaders.AccountKeyLoader;
import app.consent.util.IntentActions;
import app.ads2.ItemList;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.loaders2.GuidItemLoader;
import app.loaders2.ItemKeySet2;

import java.util.Objects;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class TabLoaderCallbacks implements LoaderCallbacks {

    public final HealingFeedFragment fragment;
    public final int type;

    public TabLoaderCallbacks(HealingFeedFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Only type 0 checks the id. Every other type builds an AccountKeyLoader for any id it is
        // given.
        switch (type) {
            case 0:
                if (id == 103) {
                    return new GuidItemLoader(fragment.requireContext(),
                            args.getLong(IntentActions.EXTRA_USER_ID),
                            AppHelpers.getParcelableCompat(args, HealingFeedFragment.GROUP_KEY, Group2.class));
                }
                // Type 0 gives no loader for ids other than 103.
                return null;
            default:
                Account account =
                        AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                String groupGuid = args.getString(HealingFeedFragment.FEATURED_GROUP_GUID_KEY);
                return new AccountKeyLoader(fragment.requireContext(), account, groupGuid);
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        switch (type) {
            case 0:
                Outcome outcome = (Outcome) data;
                switch (loader.getId()) {
                    case 103: {
                        ItemKeySet2 itemKeys = (ItemKeySet2) outcome.getValue();
                        FeedAdapter adapter = fragment.adapter;
                        // Objects.equals means two nulls, or equal key sets, skip the rebuild.
                        if (!Objects.equals(adapter.mUserProfile, itemKeys)) {
                            adapter.mUserProfile = itemKeys;
                            adapter.buildItems();
                        }
                    }
                    break;
                    default:
                }
                break;
            default:
                Outcome o = (Outcome) data;
                Exception ex = o.getException();
                HealingFeedFragment fragment = this.fragment;
                if (ex != null) {
                    // On error the loader is destroyed, but the method does not return: the
                    // Outcome's value is still copied into the adapter below.
                    NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), loader.getId());
                }
                ItemList list = (ItemList) o.getValue();
                FeedAdapter adapter = fragment.adapter;
                if (!Objects.equals(adapter.mFeedConfig, list)) {
                    adapter.mFeedConfig = list;
                    adapter.buildItems();
                }
                // A null list or a list without an entity starts no follow-up load.
                Group2 entity = (list != null) ? list.entity : null;
                if (entity != null) {
                    loader2.LoaderManager2 loaderManager = loader2.LoaderManager.getInstance(fragment);
                    AccountSettings sDetails = fragment.presenter.getAuthState();
                    boolean hasStatus = sDetails.shouldSync(1);
                    if (hasStatus) {
                        // The fragment's own arguments are copied, then the user id and the entity
                        // group are added, so loader 103 gets both keys its type-0 onCreateLoader
                        // reads.
                        Bundle args = new Bundle(fragment.requireArguments());
                        args.putLong(IntentActions.EXTRA_USER_ID, sDetails.userId);
                        args.putParcelable(HealingFeedFragment.GROUP_KEY, entity);
                        // Loader 103 is this class's type 0 (the fragment's tabLoaderCallbacks).
                        loaderManager.initLoader(103, args, fragment.tabLoaderCallbacks);
                    }
                }
        }
    }

    private void handleLoadStarted(Loader loader) {
    }

    private void handleLoadReset(Loader loader) {
    }

    /**
     * A reset leaves the adapter unchanged for both types.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
        switch (this.type) {
            default:
        }
    }
}
