/*
 * Search results screen that lists Article items in a ContentAdapter, loaded page by page through
 * PagedListLoader for an account and query. It supplies the adapter, list decoration and loader
 * hooks of SearchResultsFragment2, plus fixed tracking strings and a tracking context marked with
 * the search sub source.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.ScrollOffsetProvider;

import app.adapter2.ContentAdapter;
import app.decor.SpacingItemDecoration;
import app.decor.ViewTypeDividerDecoration;
import app.ads2.Article;
import app.loaders.PagedListLoader;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;

public class SearchResultsFragment
        extends SearchResultsFragment2<Article, ContentAdapter>
        implements ScrollOffsetProvider {

    public static final int DEFAULT_TYPE = 0;

    /**
     * Shared click listener, set on each adapter made by createAdapter.
     */
    public final LinearDuration itemListener = new LinearDuration(this, 5);

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // The parent tracking info is copied, and only subSource is changed.
        ScreenSourceContext t = new ScreenSourceContext(getParentTrackingInfo());
        t.subSource = "search";
        return t;
    }

    @Override
    public final int getScrollOffset() {
        return ContextCompat.getColor(requireContext(), R.color.search_clearall_background);
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        // This fragment's page fields fill the map before the screen-view event is sent.
        LinkedHashMap map = new LinkedHashMap<>();
        TrackingManager.putPageFields(map, this);
        tracker.sendEvent("snowplow_stage_detail_search_content_results_screen_view", map, null);
    }

    @Override
    @NonNull
    public final String getDescription() {
        return "Search";
    }

    @Override
    @NonNull
    public final String getImageUrl() {
        return "search";
    }

    @Override
    @NonNull
    public final String getResultType() {
        return "Top_stories";
    }

    @Override
    public final String getLabel() {
        return "b0622e581e36438783a07a2f2add1a48";
    }

    @Override
    @NonNull
    public final String getLink() {
        return "content_results";
    }

    @Override
    public final String getCacheKey() {
        return "com.zennezo.ui.fragment.k0";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_search_results;
    }

    @Override
    public final ContentAdapter createAdapter(
            Context context) {
        ContentAdapter adapter = new ContentAdapter(context);
        adapter.clickListener = itemListener;
        return adapter;
    }

    @Override
    public final void decorateRecyclerView(@NonNull RecyclerView list) {
        // The list's adapter must already be the ContentAdapter from createAdapter, since it is
        // passed to DividerDecoration.
        ContentAdapter adapter = (ContentAdapter) list.getAdapter();
        Resources res = list.getResources();

        int widthDivisor = res.getDimensionPixelSize(R.dimen.web_view_divisor);
        // A zero dimension leaves the layout width as defined; otherwise the width is replaced by
        // the dimension in pixels.
        if (widthDivisor != 0) {
            ViewGroup.MarginLayoutParams lParams =
                    (ViewGroup.MarginLayoutParams) list.getLayoutParams();
            lParams.width = widthDivisor;
            list.setLayoutParams(lParams);
        }

        // The same dimension is also used as item spacing.
        list.addItemDecoration(new SpacingItemDecoration(
                res.getDimensionPixelSize(R.dimen.web_view_divisor)));

        Context context = list.getContext();

        // RecyclerView adds up the item offsets from all decorations and draws them in the order
        // added, so reordering these changes spacing and divider layering.
        list.addItemDecoration(new ViewTypeDividerDecoration(
                context,
                3,
                4,
                5
        ));

        list.addItemDecoration(new DividerDecoration(context, adapter, 0));

        list.addItemDecoration(new InsetDividerDecoration(
                context,
                list.getAdapter()));

        list.addItemDecoration(new app.dailydeals.SpacingItemDecoration(
                context,
                6));
    }

    @Override
    public final Loader createLoader(
            @NonNull androidx.fragment.app.FragmentActivity activity,
            @NonNull Account account,
            @NonNull String query,
            int page,
            boolean forceRefresh) {
        // The page number comes from the caller, while the other two numeric arguments are the
        // same for every query.
        PagedListLoader loader = new PagedListLoader(
                activity,
                account,
                query,
                page,
                10,
                0
        );
        // Set after construction, because the constructor takes no refresh flag.
        loader.forceRefresh = forceRefresh;
        return loader;
    }
}
