/*
 * Shows article search results on top of CommunitySearchBaseFragment. It supplies a
 * SearchArticlesNewsLoader for the query, page and autocorrect flag, and an adapter whose entry
 * clicks are tracked and opened as links. It also adds the item decorations for the result list
 * and returns the tracking labels that the base class sends with its events. Clicks flow from the
 * adapter through entryClickListener to onArticleClick.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Article;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.net.loaders.SearchArticlesNewsLoader;
import com.zennezo.net.loaders.SearchPageLoader;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.SearchArticlesNewsAdapter;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.decoration.SearchArticlesDiscussionsDividerDecoration;
import com.zennezo.ui.decoration.SearchResultTopRoundedDecoration;
import com.zennezo.tracking.Trackable;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

public class CommunitySearchArticlesFragment extends CommunitySearchBaseFragment<Article, SearchArticlesNewsAdapter> implements Trackable {
    public static final String FRAGMENT_TAG = CommunitySearchArticlesFragment.class.getName();

    public final EntryClickListener<Article> entryClickListener = this::onArticleClick;

    /**
     * Tracks the tap first, then lets UriOpenHelper build an intent for the article link; when it
     * returns null, nothing is started.
     */
    private void onArticleClick(View view, Article article) {
        trackTapSearchResults(article.getPosition());

        Intent intent = UriOpenHelper.getInstance()
                .uri(article.getLink())
                .trackingProvider(this)
                .build(requireContext());

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return "Search";
    }

    @Override
    @Nullable
    public String getTrackingSubSource() {
        return "search";
    }

    @Override
    public String getTrackingSearchResultType() {
        return "Top_stories";
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        // Replaces the base decorations without calling super, so the rounded-corner ads divider
        // below is used instead of the plain one.
        final SearchArticlesNewsAdapter adapter = (SearchArticlesNewsAdapter) recyclerView.getAdapter();
        final Resources res = recyclerView.getResources();

        setContentWidth(recyclerView);

        recyclerView.addItemDecoration(
                new MaxWidthDecoration(res.getDimensionPixelSize(R.dimen.feed_content_max_width)));

        recyclerView.addItemDecoration(new SearchResultTopRoundedDecoration(
                3,
                4,
                5));

        recyclerView.addItemDecoration(new SearchArticlesDiscussionsDividerDecoration(
                recyclerView.getContext(),
                R.color.divider_color5,
                R.dimen.list_divider_height) {
            @Override
            public boolean applyDivider(int viewType, int position) {
                // Divides entry rows except at the last two positions: with 10 items, positions 0
                // to 7 qualify and 8 and 9 do not.
                return adapter.isEntry(viewType) && (position < adapter.getItemCount() - 2);
            }
        });

        // Ad dividers are added last and only while ads are enabled; this variant insets the line
        // by the card corner radius.
        if (isAdsEnabled()) {
            recyclerView.addItemDecoration(new AdsDividerSearchResultDecoration(
                    recyclerView.getContext(), recyclerView.getAdapter()));
        }
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Article>>> onCreateLoader(@NonNull Context context,
                                                                    @Nullable Account account,
                                                                    @NonNull String text,
                                                                    int page,
                                                                    Bundle args,
                                                                    boolean autocorrectEnabled) {
        // The autocorrect flag is applied after construction, before the loader is handed to the
        // loader manager.
        SearchPageLoader<Article> loader = new SearchArticlesNewsLoader(context, account,
                text, page);
        loader.setAutocorrectionEnabled(autocorrectEnabled);
        return loader;
    }

    @Override
    @NonNull
    public SearchArticlesNewsAdapter onCreateAdapter(@NonNull Context context) {
        SearchArticlesNewsAdapter adapter = new SearchArticlesNewsAdapter(context);
        // The click listener is set before the adapter is returned, so rows are clickable from
        // their first bind.
        adapter.setEntryClickListener(entryClickListener);
        return adapter;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_search_result;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
