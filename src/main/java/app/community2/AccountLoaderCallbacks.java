/*
 * Bridges CommunityDiscoverFragment's account-scoped carousel and its feed loader. The item-event
 * methods work on the fragment's accountSessionStore. onItemClick saves the carousel's layout
 * state. onItemChildClick dismisses a pending dialog registered under the store's loaderId and
 * then hands the bind to the store. The loader methods build a SwitchableLoader for id 3 from the
 * Account in the args Bundle. When its Outcome arrives, they copy the FeedPage into the fragment's
 * feedAdapter and recompute hasFeedItems before updateAdsVisibility runs.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import app.adapter2.SectionedAdapter;
import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.consent.util.IntentActions;
import app.consent2.CommonUtils;
import app.feed.model.FeedPage;
import app.helpers.AppHelpers;
import app.loaders.SwitchableLoader;
import app.taskloader.Loader;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.CarouselFragmentBase;
import com.zennezo.ui.ItemEventListener;
import com.zennezo.utils.Outcome;

import loader2.LoaderCallbacks;
import com.zennezo.utils.network.NetworkUtils;

public final class AccountLoaderCallbacks implements LoaderCallbacks, ItemEventListener {

    public final CommunityDiscoverFragment fragment;

    public AccountLoaderCallbacks(@NonNull CommunityDiscoverFragment host) {
        this.fragment = host;
    }

    @Override
    public void onItemClick(View view, RecyclerView recyclerView, SectionedAdapter adapter) {
        // DiscoveryViewHolder.recycle calls this. The horizontal list's scroll position is stored
        // under KEY_LAYOUT_STATE in the store's savedState bundle, and the adapter selection is
        // then cleared with null.
        CarouselFragmentBase sessionStore = this.fragment.accountSessionStore;
        Parcelable layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        sessionStore.savedState.putParcelable(CarouselFragmentBase.KEY_LAYOUT_STATE, layoutState);
        if (sessionStore.listener != null) {
            // The running scroll is cancelled only when the store has a listener set.
            CommonUtils.cancelScroll(recyclerView);
        }
        adapter.setSelected(null);
    }

    @Override
    public void onItemChildClick(View view, RecyclerView recyclerView, View v, SectionedAdapter adapter) {
        CommunityDiscoverFragment host = this.fragment;
        // network connected.
        if (NetworkUtils.hasInternetCapability(host.requireContext())) {
            // have pending dialogs.
            int accountCommunityLoaderId = host.accountSessionStore.loaderId;
            ActivityRegistry pendingDialogs = host.pendingDialogs;
            // The registry is keyed by the store's loaderId, and a null result means nothing is
            // pending for it.
            PendingDialog popup = (PendingDialog) ActivityPayloadRegistry.find(pendingDialogs, accountCommunityLoaderId);
            // have popup.
            if (popup != null) {
                // dismiss.
                popup.dialog.dismiss();
                // clean stack.
                pendingDialogs.remove(accountCommunityLoaderId);
            }
        }
        host.accountSessionStore.bindCarousel(view, recyclerView, v, adapter);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        // Only id 3 is handled here; any other id returns null.
        if (id == 3) {
            return new SwitchableLoader(fragment.requireContext(), account);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        if (loader.getId() == 3) {
            CommunityDiscoverFragment host = this.fragment;
            // Without an adapter the result is dropped and hasFeedItems keeps its old value.
            if (host.feedAdapter != null) {
                FeedPage discussions = (FeedPage) outcome.getValue();
                FeedAdsAdapter adapter = host.feedAdapter;
                // set feed.
                if (discussions != null) {
                    adapter.feedItems = discussions.toFeedItems();
                    adapter.notifyFeedChanged();
                }
                // set visibility.
                host.hasFeedItems = discussions != null && discussions.entries.size() > 0;
                host.updateAdsVisibility();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // No op
    }
}
