/*
 * Discussion tab of the search results, built on SearchResultsFragment2. The base class's
 * createLoader(Bundle) unpacks the query, page and autocorrect flag and calls the createLoader
 * here, which returns a paged list loader. createAdapter wires the shared click listener into each
 * new adapter. decorateRecyclerView replaces the base version entirely, without calling super, and
 * adds its own margins and decorations. The remaining getters supply fixed tracking strings, and
 * onScreenTracked sends a Snowplow screen view filled with this fragment's page fields.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup.MarginLayoutParams;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.VisibilityAdapter;
import com.zennezo.R;
import com.zennezo.ui.ScrollOffsetProvider;
import androidx.core.content.ContextCompat;
import app.decor.SpacingItemDecoration;
import app.decor.ViewTypeDividerDecoration;
import app.feed.model.Discussion;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.loaders.AbstractPagedLoader;
import app.loaders.PagedListLoader;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;

public class SearchDiscussionsFragment
        extends SearchResultsFragment2<Discussion, VisibilityAdapter>
        implements ScrollOffsetProvider {

    public static final int DEFAULT_PAGE = 0;

    /**
     * Shared by every adapter createAdapter returns, so all discussion item clicks reach the same
     * listener.
     */
    public final LinearDuration listener = new LinearDuration(this, 6);

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "search";
        return context;
    }

    @NonNull
    @Override
    public final Loader createLoader(@NonNull FragmentActivity activity,
                                     Account account,
                                     @NonNull String query,
                                     int page,
                                     boolean autocorrectEnabled) {
        AbstractPagedLoader loader
                = new PagedListLoader(activity, account, query,
                page, 10, 1);
        // The autocorrect flag arrives from SearchActivity through the base class's bundle and is
        // stored as the loader's forceRefresh.
        loader.forceRefresh = autocorrectEnabled;
        return loader;
    }

    @Override
    @NonNull
    public final VisibilityAdapter createAdapter(@NonNull Context context) {
        ImageLoader imageLoader = BitmapShaders.get(this);
        VisibilityAdapter adapter = new VisibilityAdapter(context, imageLoader);
        adapter.clickListener = listener;
        return adapter;
    }

    @LayoutRes
    @Override
    public final int getLayoutId() {
        return R.layout.fragment_search_result_discussions;
    }

    @Override
    public final void decorateRecyclerView(@NonNull RecyclerView recyclerView) {
        // The adapter must already be set on the RecyclerView before decoration, and it must be a
        // VisibilityAdapter, because this cast and the DividerDecoration depend on it.
        VisibilityAdapter adapter = (VisibilityAdapter) recyclerView.getAdapter();

        Resources res = recyclerView.getResources();
        int width = res.getDimensionPixelSize(R.dimen.feed_paging_padding);
        // Side margins are changed only for a non-zero padding. The cast needs the parent's layout
        // params to extend MarginLayoutParams, and setLayoutParams makes the new margins take
        // effect.
        if (width != 0) {
            MarginLayoutParams params = (MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(width, params.topMargin, width, params.bottomMargin);
            recyclerView.setLayoutParams(params);
        }

        // The same padding dimension is read again for the spacing decoration, which is added even
        // when the value is 0.
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                recyclerView.getResources().getDimensionPixelSize(R.dimen.feed_paging_padding))
        );
        Context context = recyclerView.getContext();
        // Decorations are applied in the order added: spacing, the view-type dividers,
        // adapter-driven dividers, inset dividers and then the daily-deals spacing.
        recyclerView.addItemDecoration(new ViewTypeDividerDecoration(context, 3, 4, 5));
        recyclerView.addItemDecoration(new DividerDecoration(context, adapter, 1));
        recyclerView.addItemDecoration(new InsetDividerDecoration(context, recyclerView.getAdapter()));
        recyclerView.addItemDecoration(new app.dailydeals.SpacingItemDecoration(context, 6));
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "6f5f1e9cb4954688a63dcac259bae0be";
    }

    @NonNull
    @Override
    public final String getDescription() {
        return "Search";
    }

    @NonNull
    @Override
    public final String getLink() {
        return "discussion_results";
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        // The map starts empty and is filled only by putPageFields from this fragment; no extra
        // page data is sent.
        LinkedHashMap map = new LinkedHashMap<>();
        TrackingManager.putPageFields(map, this);
        tracker.sendSnowplowEvent("snowplow_stage_detail_search_discussion_results_screen_view", map, null);
    }

    @Nullable
    @Override
    public final String getImageUrl() {
        return "search";
    }

    @NonNull
    @Override
    public final String getResultType() {
        return "Discussions";
    }

    @Override
    public final String getCacheKey() {
        return "com.zennezo.ui.fragment.p0";
    }

    @Nullable
    @Override
    public final String getSubtitle() {
        return "Search";
    }

    @Override
    public final int getScrollOffset() {
        return ContextCompat.getColor(requireContext(), R.color.tracker_background);
    }
}
