/*
 * Connects a loader manager to a HealingFeedFragment for loader 104. onCreateLoader builds a
 * JournalModeLoader from the Account in the args, and onLoadFinished copies the loaded mode and
 * target into the fragment's FeedAdapter, rebuilding its items only when either value changed. The
 * two ItemCallback methods pass listeners to the fragment's lifecycleTracker: selection registers
 * a listener and update unregisters it.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.adapter2.FeedAdapter;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.ad.webbridge.WebBridgeHelper;
import app.breastfeeding.JournalModeLoader;
import app.breastfeeding.JournalModeResponse;
import app.breastfeeding.Target;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class AccountLoaderCallbacks implements LoaderCallbacks, ItemCallback {

    public final HealingFeedFragment fragment;

    public AccountLoaderCallbacks(HealingFeedFragment feedFragment) {
        this.fragment = feedFragment;
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener listener) {
        this.fragment.lifecycleTracker.register(listener);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The account is read before the id is checked, so it is fetched even when the id is then
        // rejected.
        Account account =
                AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        switch (id) {
            case 104: {
                return new JournalModeLoader(fragment.requireContext(),
                        account, new WebBridgeHelper(2));
            }
            default:
                // Unlike the other callbacks here, an unknown id throws instead of returning null.
                throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        int loaderId = loader.getId();
        if (loaderId == 104) {
            HealingFeedFragment fragment = this.fragment;
            // A result that arrives after the fragment has lost its host is dropped, and the
            // adapter is left untouched.
            if (fragment.getHost() != null) {
                // On error the loader is destroyed and the value is not read.
                if (outcome.getException() != null) {
                    NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), loader.getId());
                    return;
                }
                FeedAdapter adapter = fragment.adapter;
                int selectedIndex = ((JournalModeResponse)outcome.getValue()).getMode();
                Target selectedItem = ((JournalModeResponse)outcome.getValue()).getTarget();
                // The target is compared by reference, so an equal but distinct Target object
                // still counts as a change and triggers a rebuild.
                boolean unchanged = adapter.selectedIndex == selectedIndex && adapter.selectedItem == selectedItem;
                if (!unchanged) {
                    adapter.selectedIndex = selectedIndex;
                    adapter.selectedItem = selectedItem;
                    adapter.buildItems();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    @Override
    public void onItemUpdated(FragmentLifecycleListener listener) {
        // Counterpart of onItemSelected: a listener registered there is removed here.
        this.fragment.lifecycleTracker.unregister(listener);
    }
}
