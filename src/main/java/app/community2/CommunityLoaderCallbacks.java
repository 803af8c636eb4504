/*
 * Gives the Discover fragment the set of item keys for the current user and handles taps on group
 * items. Loader id 2 queries GuidItemLoader for the user's rows with state in [16, 32), throttled
 * to 500 ms. Each result is stored as the fragment's onPageSelected and the feed adapter's
 * loadState, then pushed as a filter into the top and bottom carousels' item adapters. Action taps
 * depend on that stored set: until it arrives they do nothing, and afterwards they either show an
 * error or start request 1/4 with the tapped group.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import app.adapter2.ClickableObjectListener;
import app.adapter2.ItemAdapter;
import app.feed.model.Group2;
import app.consent.util.IntentActions;
import app.loaders2.GuidItemLoader;
import app.loaders2.ItemKeySet2;
import app.taskloader.Loader;
import app.taskloader.TaskLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.CommunityActivity;
import com.zennezo.utils.Outcome;

import java.util.Objects;

import loader2.LoaderCallbacks;

public final class CommunityLoaderCallbacks
        implements LoaderCallbacks, ClickableObjectListener {

    public final CommunityDiscoverFragment fragment;

    public CommunityLoaderCallbacks(@NonNull CommunityDiscoverFragment host) {
        this.fragment = host;
    }

    @Override
    public void onItemClick2(View view, Object item) {
        // View details.
        Group2 group = (Group2) item;
        CommunityDiscoverFragment host = this.fragment;
        // Builds the same intent as ActionClickHandler's default case, from the group's iconUrl.
        host.startActivity(CommunityActivity.createIntent(view.getContext(), group.iconUrl));
    }

    @Override
    public void onItemAction(View view, Object item) {
        Group2 topic = (Group2) item;
        CommunityDiscoverFragment host = this.fragment;
        // onPageSelected is filled by onLoadFinished below, so action taps before the first load
        // are ignored.
        if (host.onPageSelected != null) {
            // When getAuthState().shouldSync(2) is true, the tap shows an error for the topic
            // instead of sending a request.
            if (host.presenter.getAuthState().shouldSync(2)) {
                host.showDiscoverError(topic);
            } else {
                // The capacity 2 is only a size hint. The one entry is the tapped group under
                // EXTRA_PENDING_ITEM.
                Bundle args = new Bundle(2);
                args.putParcelable(CommunityDiscoverFragment.EXTRA_PENDING_ITEM, topic);
                host.executeRequest(1, 4, args);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == 2) {
            Context context = fragment.requireContext();
            String[] selectionArgs = new String[3];
            // A missing user id reads as 0, per Bundle.getLong.
            long userId = args.getLong(IntentActions.EXTRA_USER_ID);
            // Items of this user whose state is in [16, 32).
            selectionArgs[0] = String.valueOf(userId);
            selectionArgs[1] = String.valueOf(16);
            selectionArgs[2] = String.valueOf(32);
            TaskLoader loader = new GuidItemLoader(context, GuidItemLoader.CONTENT_URI, GuidItemLoader.PROJECTION,
                    "user_id=? AND state>=? AND state<?", selectionArgs, null);
            // Bursts of content changes are delivered at most once per 500 ms.
            loader.setUpdateThrottle(500L);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        if (loader.getId() == 2) {
            FeedAdsAdapter adapter = fragment.feedAdapter;
            if (adapter != null) {
                // The value may be null. It is still stored, and the carousel checks below use
                // Objects.equals, which handles null.
                ItemKeySet2 pageItems = (ItemKeySet2) outcome.getValue();
                fragment.onPageSelected = pageItems;
                // state.
                adapter.loadState = pageItems;
                // top section has its own adapter.
                DiscoveryViewHolder topHolder = adapter.topHolder;
                if (topHolder != null) {
                    ItemAdapter itemAdapter = topHolder.adapter;
                    // Re-filtering and setSelected(entries) run only when the key set changed, so
                    // a reload with an equal set leaves the carousel alone.
                    if (!Objects.equals(itemAdapter.filter, pageItems)) {
                        itemAdapter.filter = pageItems;
                        itemAdapter.setSelected(itemAdapter.entries);
                    }
                }
                // bottom section has its own adapter.
                DiscoveryViewHolder bottomHolder = adapter.bottomHolder;
                if (bottomHolder != null) {
                    ItemAdapter itemAdapter = bottomHolder.adapter;
                    // Reading loadState back gives the same set as pageItems, which was assigned
                    // just above.
                    ItemKeySet2 pageItems1 = adapter.loadState;
                    if (!Objects.equals(itemAdapter.filter, pageItems1)) {
                        itemAdapter.filter = pageItems1;
                        itemAdapter.setSelected(itemAdapter.entries);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // NO OP
    }
}
