/*
 * Routes ad and account-key loader results from the feed fragment's loaders into its FeedAdapter4.
 * onLoaded and onUpdated replace the adapter's placed or ordered ad list, reset and refill the
 * shared adSlots array, and rebuild items only when the list differs from the cached one; any
 * non-empty list schedules a fragment refresh. onSelectionChanged starts the display-ad loader (id
 * 5) or the native-ad loader (id 103) for the expected positions, and getAdOptions reads the
 * options back from whichever of the two the same flag selects. onLoadFinished stores the loaded
 * item list and, when it carries a group and sync is allowed, starts loader 6.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;

import app.adapter2.FeedAdapter4;
import app.adapter2.PregnancyModeAdapter;
import app.ads2.ItemList;
import content.articles.Article;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import app.loaders.AccountKeyLoader;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;
import java.util.Objects;

public final class AdsLoaderCallbacks implements ItemCallback, AdsCallback, LoaderCallbacks {

    /**
     * Owning feed fragment; every callback reads and mutates its adapter, loaders and views
     * directly.
     */
    public final TtcFeedFragment fragment;

    @Override
    public void onLoaded(List placed) {
        TtcFeedFragment f = this.fragment;
        FeedAdapter4 a = f.adapter;
        // Objects.equals treats two nulls as equal, so a repeated or identical list skips the slot
        // reset and the rebuild entirely.
        boolean adsNotSame = !Objects.equals(a.pendingList, placed);
        if (adsNotSame) {
            a.pendingList = placed;
            int[] positions = a.pendingIds;
            Object[] slots = a.adSlots;
            // The slots listed in pendingIds are reset before fillPlacedItems writes the new list
            // into the same adSlots array.
            PregnancyModeAdapter.clearSlots(slots, positions);
            PregnancyModeAdapter.fillPlacedItems(placed, slots);
            a.rebuildItems();
        }
        // The refresh is scheduled even when the list was unchanged, as long as it is non-empty.
        if (!placed.isEmpty()) {
            f.scheduleRefresh();
        }
    }

    @Override
    public void onUpdated(List ordered) {
        TtcFeedFragment f = this.fragment;
        // Sampled before the rebuild: false means the list was at the top, and it is pinned back
        // to position 0 afterwards so newly inserted rows don't push the view down.
        boolean hasMoreUp = f.recyclerView.canScrollVertically(-1);
        FeedAdapter4 a = f.adapter;
        boolean adsNotSame = !Objects.equals(a.cachedList, ordered);
        if (adsNotSame) {
            a.cachedList = ordered;
            int[] positions = a.cachedIds;
            Object[] slots = a.adSlots;
            PregnancyModeAdapter.clearSlots(slots, positions);
            // Unlike onLoaded, this path also recycles the adapter's state pool between clearing
            // and refilling the slots.
            a.statePool.recycle();
            PregnancyModeAdapter.fillAdSlots(ordered, slots);
            a.rebuildItems();
        }
        if (!hasMoreUp) {
            f.layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (!ordered.isEmpty()) {
            f.scheduleRefresh();
        }
    }

    @Override
    public void onSelectionChanged(int[] positions, boolean immediate) {
        TtcFeedFragment f = this.fragment;
        Article article = f.article;
        // With no article, no ad request is made and adapter views are cleared; with an article
        // but an empty positions array nothing happens.
        if (article != null) {
            if (positions.length > 0) {
                LoaderManager manager = f.getLoaders();
                int id;
                LoaderCallbacks callbacks;
                // The flag chooses both loader id and callbacks; getAdOptions uses the same 5/103
                // mapping, so the two must change together.
                if (f.secondaryAdsEnabled) {
                    callbacks = f.displayAdsCallbacks;
                    id = 5;
                } else {
                    callbacks = f.nativeAdsCallbacks;
                    id = 103;
                }
                Bundle args = new Bundle(2);
                args.putParcelable(TtcFeedFragment.ARTICLE, article);
                args.putIntArray(TtcFeedFragment.EXPECTED_ADS_POSITIONS, positions);
                // Immediate selections go through restartLoader so the new args are applied;
                // otherwise initLoader is called with the same id and args.
                if (immediate) {
                    manager.restartLoader(id, args, callbacks);
                } else {
                    manager.initLoader(id, args, callbacks);
                }
            }
        } else {
            f.clearAdapterViews();
        }
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener item) {
        TtcFeedFragment f = this.fragment;
        f.requestActions.register(item);
    }

    @Override
    public AdOptions getAdOptions() {
        String traceTag = TtcFeedFragment.TAG;
        TtcFeedFragment f = this.fragment;
        LoaderManager manager = f.getLoaders();
        // The cast below depends on this id mapping: id 5 must hold a DisplayAdRequestsLoader and
        // id 103 a NativeAdLoader.
        int id = f.secondaryAdsEnabled ? 5 : 103;
        Loader loader = manager.getLoader(id);
        if (loader != null) {
            if (f.secondaryAdsEnabled) {
                return ((DisplayAdRequestsLoader) loader).getOptions();
            }
            return ((NativeAdLoader) loader).getOptions();
        }
        // Null when no loader has been started yet for the current mode.
        return null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Builds an AccountKeyLoader for any id, reading the account and group guid from the args.
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT,
                Account.class);
        String code = args.getString(TtcFeedFragment.COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID);
        return new AccountKeyLoader(this.fragment.requireContext(), account, code);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        Exception error = outcome.getException();
        TtcFeedFragment f = this.fragment;
        // On error the loader is destroyed, but the outcome's value is still applied below.
        if (error != null) {
            String traceTag = TtcFeedFragment.TAG;
            NavigationUtils.destroyLoader(f.getLoaders(), loader.getId());
        }

        ItemList adEntries = (ItemList) outcome.getValue();
        FeedAdapter4 a = f.adapter;
        boolean adsNotSame = !Objects.equals(a.itemList, adEntries);
        if (adsNotSame) {
            a.itemList = adEntries;
            a.rebuildItems();
        }
        // A null item list still replaces a non-null one above; only the follow-up load is
        // skipped.
        if (adEntries != null) {
            Group2 group = adEntries.entity;
            if (group != null) {
                LoaderManager manager = f.getLoaders();
                AccountSettings d = f.presenter.getAuthState();
                // shouldSync(1) gates the follow-up; the account id and GROUP keys match what
                // TrackerClickLoaderCallbacks reads for loader id 6.
                if (d.shouldSync(1)) {
                    // Copies the fragment arguments so adding keys doesn't modify the fragment's
                    // own bundle.
                    Bundle args = new Bundle(f.requireArguments());
                    args.putLong(IntentActions.EXTRA_ACCOUNT_ID, d.userId);
                    args.putParcelable(TtcFeedFragment.GROUP, group);
                    manager.initLoader(6, args, f.adCallbacks);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Undoes the registration made in onItemSelected.
     */
    @Override
    public void onItemUpdated(FragmentLifecycleListener item) {
        TtcFeedFragment f = this.fragment;
        f.requestActions.unregister(item);
    }

    public AdsLoaderCallbacks(TtcFeedFragment fragment) {
        this.fragment = fragment;
    }
}
