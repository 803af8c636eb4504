/*
 * Loader callbacks for one carousel. Creating the loader and binding results are handed to the
 * owning CarouselFragmentBase. Each applyResult also saves the adapter's page cache into the
 * owner's scrollStates and the helper's current page into its savedState.
 */
package com.zennezo.ui;

import app.adapter2.SectionedAdapter;
import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import com.zennezo.ui.fragment.BaseLoaderCallbacks;
import com.zennezo.ui.fragment.EndlessScrollHelper;
import com.zennezo.ui.fragment.SelectionListener;
import com.zennezo.utils.Outcome;

import app.taskloader.Loader;

import android.content.Context;
import android.os.Bundle;

public final class CarouselLoaderCallbacks extends BaseLoaderCallbacks {
    public final CarouselFragmentBase holder;
    public final SectionedAdapter dataSource;
    public final EndlessScrollHelper contentHost;

    public CarouselLoaderCallbacks(
            CarouselFragmentBase holder,
            CommunityDiscoverFragment carouselFragment,
            SectionedAdapter adapter,
            EndlessScrollHelper contentHost,
            SectionedAdapter dataSource) {
        super(carouselFragment, adapter);
        this.holder = holder;
        this.contentHost = contentHost;
        this.dataSource = dataSource;
    }

    @Override
    public final EndlessScrollHelper createResultHolder(Loader loader) {
        // The same scroll helper is returned for every loader, so all results go to one holder.
        return contentHost;
    }

    @Override
    public final Loader createLoader(Context context, int id, Bundle args) {
        return holder.createLoader(context, args);
    }

    @Override
    public final void deliverResult(Loader loader, Outcome outcome) {
        CarouselFragmentBase holder = this.holder;
        FeedPage page = (FeedPage) outcome.getValue();
        // Loading is reported as true when the adapter already has data or the new page has items.
        // A null page with empty data gives false.
        holder.setCarouselLoading(!dataSource.data.isEmpty()
                || page != null && page.items.size() > 0);
        holder.bindLoadedData((SectionedAdapter) (SelectionListener) listener, loader, outcome);
    }

    @Override
    public final void applyResult(SelectionListener data, Loader loader, Outcome outcome, FeedPage fp) {
        // The listener is actually a SectionedAdapter
        SectionedAdapter dataSource = (SectionedAdapter)data;
        CarouselFragmentBase helper = holder;
        FeedPage page = (FeedPage) outcome.getValue();
        helper.setCarouselLoading(!dataSource.data.isEmpty()
                || page != null && page.items.size() > 0);
        helper.restoreScrollPosition(dataSource, loader, outcome, fp);
        FeedPageCache cache = dataSource.items;
        String key = helper.getCarouselKey();
        // Caching under the carousel key lets a later bindCarousel put these pages back into its
        // adapter.
        helper.scrollStates.put(key, cache);
        if (contentHost != null) {
            // savedState must already be set here, since the page number is written straight into
            // it.
            helper.savedState.putInt(EndlessScrollHelper.LAST_PAGE_KEY, contentHost.page);
        }
    }
}
