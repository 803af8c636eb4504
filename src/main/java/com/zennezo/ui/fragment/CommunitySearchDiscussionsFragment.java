/*
 * Shows the Discussions results of a community search. The adapter is built with a click listener.
 * Each page comes from a SearchDiscussionsLoader with the autocorrect flag applied. The list gets
 * width, rounded-top and divider decorations, plus an ad divider when ads are enabled. A tap
 * records the result's position through the inherited tracking hook, then opens the discussion
 * link through UriOpenHelper, with this fragment supplying the tracking values returned below.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.Discussion;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.net.loaders.SearchDiscussionsLoader;
import com.zennezo.net.loaders.SearchPageLoader;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.SearchDiscussionsAdapter;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.decoration.SearchArticlesDiscussionsDividerDecoration;
import com.zennezo.ui.decoration.SearchResultTopRoundedDecoration;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.tracking.Trackable;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

/**
 * Discussions tab of Community Search
 */
public class CommunitySearchDiscussionsFragment extends CommunitySearchBaseFragment<Discussion, SearchDiscussionsAdapter> implements Trackable {

    public static final String TAG8 = FragmentUtils.getTag(CommunitySearchDiscussionsFragment.class);

    /**
     * Kept as a field so the same listener instance goes to every adapter that onCreateAdapter
     * builds.
     */
    public final EntryClickListener<Discussion> entryClickListener = this::onDiscussionClicked;

    private void onDiscussionClicked(View view, Discussion model) {
        trackTapSearchResults(model.getPosition());
        openUrl(view.getContext(), model.getTitle(), model.getLink());
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        // Read before any decoration is added and captured by the divider below. The RecyclerView
        // must already have a SearchDiscussionsAdapter attached when this runs, because the cast
        // fails for any other adapter type.
        final SearchDiscussionsAdapter adapter = (SearchDiscussionsAdapter)recyclerView.getAdapter();

        setContentWidth(recyclerView);

        recyclerView.addItemDecoration(new MaxWidthDecoration(recyclerView.getResources()
                .getDimensionPixelSize(R.dimen.feed_content_max_width)));

        recyclerView.addItemDecoration(new SearchResultTopRoundedDecoration(3, 4, 5));

        // Articles and Discussions dividers
        SearchArticlesDiscussionsDividerDecoration discussionsDividerDecoration =
                new SearchArticlesDiscussionsDividerDecoration(
                        recyclerView.getContext(), R.color.divider_color5, R.dimen.list_divider_height) {
                    @Override
                    public boolean applyDivider(int beforePos, int afterPos) {
                        // A divider goes between two rows only when the upper row is an entry and
                        // the lower row is not one of the last two positions; with 10 items,
                        // afterPos must be below 8, so no divider is drawn above positions 8 or 9.
                        return adapter.isEntry(beforePos) && afterPos < adapter.getItemCount() - 2;
                    }
                };
        recyclerView.addItemDecoration(discussionsDividerDecoration);

        // isAdsEnabled is not overridden in this class, so the inherited value decides whether the
        // ad divider is added.
        if (isAdsEnabled()) {
            recyclerView.addItemDecoration(new AdsDividerSearchResultDecoration(recyclerView.getContext(), recyclerView.getAdapter()));
        }
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Discussion>>> onCreateLoader(
            @NonNull Context context,
            @Nullable Account userAccount,
            @NonNull String searchText,
            int page,
            Bundle extras,
            boolean isAutocorrectEnabled) {
        SearchPageLoader<Discussion> loader = new SearchDiscussionsLoader(context, userAccount, searchText, page);
        // The page number goes to the loader constructor, while autocorrection is set afterwards
        // from the caller's flag.
        loader.setAutocorrectionEnabled(isAutocorrectEnabled);
        return loader;
    }

    public void openUrl(@NonNull Context context, @NonNull CharSequence title, @NonNull String href) {
        // Passing this fragment as the tracking provider lets the opened screen use the section,
        // sub-source and screen values this class returns.
        Intent intent = UriOpenHelper.getInstance()
                .uri(href)
                .title(title.toString())
                .trackingProvider(this)
                .build(context);
        // build can return null, and in that case the tap starts no activity.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public @NonNull SearchDiscussionsAdapter onCreateAdapter(@NonNull Context context) {
        SearchDiscussionsAdapter d = new SearchDiscussionsAdapter(context);
        d.setEntryClickListener(entryClickListener);
        return d;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_search_result;
    }

    @Override
    public String getFragmentTag() {
        return TAG8;
    }

    @Override
    public @Nullable String getTrackingSection() {
        return "Search";
    }

    @Override
    public @Nullable String getTrackingSubSource() {
        return "search";
    }

    @Override
    public @Nullable String getTrackingScreen() {
        return "Search";
    }

    @Override
    public String getTrackingSearchResultType() {
        return "Discussions";
    }
}
