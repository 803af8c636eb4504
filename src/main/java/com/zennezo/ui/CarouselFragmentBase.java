/*
 * Base for a paged carousel. bindCarousel wires a RecyclerView to an endless-scroll helper and a
 * loader-callbacks object, restores any cached pages and the layout state, then asks the helper to
 * load the current page. Subclasses supply the loader, the arguments for each position, the cache
 * key and how results are bound. Page requests come in through isItemEnabled, which restarts the
 * loader with this instance's loaderId. The callbacks then write the adapter's page cache into
 * scrollStates under getCarouselKey, and the next bindCarousel reads it back.
 */
package com.zennezo.ui;

import app.adapter2.SectionedAdapter;
import cache.KeyValueStore;
import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.helpers.AppHelpers;
import app.loaders.LocationLoader;
import app.consent2.CommonUtils;
import com.zennezo.ui.fragment.EndlessScrollHelper;
import com.zennezo.ui.fragment.SelectionListener;
import com.zennezo.ui.fragment.IndexListener;
import com.zennezo.ui.fragment.IntPairFunction;
import com.zennezo.ui.fragment.ItemFilter;
import com.zennezo.ui.fragment.ViewStateListener;
import com.zennezo.utils.Outcome;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public abstract class CarouselFragmentBase<L> implements ItemFilter {
    public static final String CONTENT_STATE_KEY = CarouselFragmentBase.class.getName() + ".CAROUSEL_CONTENT_STATE";
    public static final String KEY_LAYOUT_STATE = CarouselFragmentBase.class.getName() + ".CAROUSEL_VIEW_STATE";

    public final int loaderId;
    /**
     * Shared store of page caches, keyed by getCarouselKey. It is written after each loaded result
     * and read back when the carousel is bound again.
     */
    public final KeyValueStore scrollStates;
    public EndlessScrollHelper presenter;
    public CarouselLoaderCallbacks adapter;
    /**
     * Bundle read during binding for layout and scroll state. The loader callbacks also write the
     * last page into it, so it must be set before results arrive.
     */
    public Bundle savedState;
    public CommunityDiscoverFragment loaderManager;

    public View rootView;

    public CarouselFragmentBase(
            CommunityDiscoverFragment manager,
            KeyValueStore scrollStates,
            int loaderId) {
        loaderManager = manager;
        this.scrollStates = scrollStates;
        this.loaderId = loaderId;
    }

    public void bindCarousel(
            View rootView,
            RecyclerView view,
            View emptyView,
            SectionedAdapter dataSource) {
        this.rootView = rootView;
        EndlessScrollHelper presenter = this.presenter;
        ViewStateListener mode;
        Parcelable viewState;
        String stateKey;
        // The first bind creates the helper and callbacks once. Later binds only attach the new
        // view's adapter and a fresh scroll listener.
        if (presenter == null) {
            stateKey = EndlessScrollHelper.LAST_PAGE_KEY;
            // The view's adapter must implement both IndexListener and SelectionListener, because
            // it is cast to each.
            RecyclerView.Adapter<?> adapter = view.getAdapter();
            mode = new ViewStateListener((IndexListener) adapter, emptyView);
            presenter = new EndlessScrollHelper((SelectionListener) adapter, mode, this);
            presenter.loadingState = CommonUtils.attachScrollListener(view, presenter.scrollListener, IntPairFunction.DEFAULT);
            this.presenter = presenter;
            presenter.itemsPerPage = 10;
            this.adapter = new CarouselLoaderCallbacks(this, loaderManager, dataSource, presenter, dataSource);
        } else {
            stateKey = EndlessScrollHelper.LAST_PAGE_KEY;
            presenter.adapter = (SelectionListener) view.getAdapter();
            presenter.loadingState = CommonUtils.attachScrollListener(view, presenter.scrollListener, IntPairFunction.DEFAULT);
        }

        stateKey = getCarouselKey();
        FeedPageCache cache = (FeedPageCache) scrollStates.get(stateKey);
        // Pages cached earlier under this carousel's key are put back into the adapter before the
        // layout state is restored.
        if (cache != null) {
            dataSource.setSelected(cache);
        }
        // Restore view state
        viewState = AppHelpers.getParcelableCompat(savedState, KEY_LAYOUT_STATE, Parcelable.class);
        if (viewState != null) {
            view.getLayoutManager().onRestoreInstanceState(viewState);
        }
        // Restore carousel scroll state
        presenter.restoreState(savedState);
        // Load data
        presenter.loadCurrentPage();
    }

    public abstract LocationLoader createLoader(Context context, Bundle args);
    public abstract Bundle createLoaderArgs(int position);
    public abstract String getCarouselKey();
    public abstract void bindLoadedData(SectionedAdapter dataSource, L loader, Outcome outcome);

    @Override
    public final boolean isItemEnabled(int position) {
        // Without a fragment there is no loader manager, so the position is refused. Otherwise the
        // loader is restarted with this position's arguments and true is returned.
        if (loaderManager == null) {
            return false;
        }

        Bundle args = createLoaderArgs(position);
        loader2.LoaderManager2 manager = loader2.LoaderManager.getInstance(this.loaderManager);
        CarouselLoaderCallbacks adapter = this.adapter;
        manager.restartLoader(loaderId, args, adapter);
        return true;
    }

    public void restoreScrollPosition(SectionedAdapter dataSource, L loader, Outcome outcome, FeedPage fp) {
        if (fp != null) {
            FeedPageCache cache = dataSource.items;
            if (cache.pages.size() > 0) {
                // Page not adjacent to the loaded ones, drop the items
                int pageNumber = fp.pageNumber;
                // Example: with pages 3 to 5 loaded, a page of 2 or 6 keeps the items, while page
                // 7 clears them.
                if (pageNumber < (cache.getFirstPageNumber() - 1)
                        || pageNumber > (cache.getLastPageNumber() + 1)) {
                    dataSource.setItems(Collections.emptyList());
                }
            }
        }

        // The page details are applied even when fp is null or the items were cleared.
        dataSource.setDetails(fp);
    }

    public abstract void setCarouselLoading(boolean isLoading);
}
