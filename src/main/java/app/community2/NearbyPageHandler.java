/*
 * Sends each loaded feed page to CommunityDiscoverFragment.showAdDialog along with the column from
 * the fragment's sessionStore. After a scroll restore, it records whether the adapter holds any
 * items in the fragment's bottomAdsLoaded flag and then asks the fragment to refresh ad
 * visibility.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter2.SectionedAdapter;

import com.zennezo.ui.PagedAccountFragment;
import com.zennezo.utils.Outcome;

import app.taskloader.Loader;
import app.feed.model.FeedPage;
import cache.KeyValueStore;

public final class NearbyPageHandler extends PagedAccountFragment<Loader<Outcome<FeedPage>>> {
    public final CommunityDiscoverFragment fragment;

    public NearbyPageHandler(CommunityDiscoverFragment fragment, @NonNull CommunityDiscoverFragment delegate, @Nullable KeyValueStore store) {
        super(delegate, store, 5);
        this.fragment = fragment;
    }

    @Override
    public final void bindLoadedData(@NonNull SectionedAdapter adapter,
                        @NonNull Loader<Outcome<FeedPage>> loader,
                        @NonNull Outcome<FeedPage> data) {
        // Both handlers share this static call; this one passes sessionStore.column, while
        // NearbyPageLoader passes accountSessionStore.column.
        CommunityDiscoverFragment.showAdDialog(fragment, loader, data, fragment.sessionStore.column);
    }

    @Override
    public final void restoreScrollPosition(@NonNull SectionedAdapter adapter,
                               @NonNull Loader<Outcome<FeedPage>> loader,
                               @NonNull Outcome<FeedPage> data,
                               @NonNull FeedPage page) {
        // The base restore runs first, so the item count read below reflects the adapter after
        // restoring.
        super.restoreScrollPosition(adapter, loader, data, page);
        final CommunityDiscoverFragment f = fragment;
        // An empty adapter sets the flag to false, so the bottom ad state follows the current item
        // count rather than staying set once true.
        f.bottomAdsLoaded = adapter.items.size() > 0;
        f.updateAdsVisibility();
    }
}
