/*
 * Search results screen for community groups. For each query and page it builds a
 * SearchGroupsLoader for the given account, with autocorrection and default results switched off.
 * Its adapter's entry clicks record the tapped result's position for search tracking and then open
 * the group's link in CommunityActivity. The first result gets an extra top margin on top of the
 * decorations the base class adds. Ads are turned off, and results are tracked under the type
 * "Groups".
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.loaders.SearchGroupsLoader;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.FilterGroupsAdapter;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class CommunityFilterGroupsFragment extends CommunitySearchBaseFragment<Group, FilterGroupsAdapter> {
    public static final String FRAGMENT_TAG = CommunityFilterGroupsFragment.class.getName();

    /**
     * Kept in a field so that every adapter made by onCreateAdapter receives the same listener
     * instance.
     */
    public final EntryClickListener<Group> groupClickListener = this::onGroupClicked;

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        // The base class decorations stay, and the first-item margin is added after them.
        super.onCreateItemDecorations(recyclerView);
        recyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, RecyclerView.State state) {
                        // Binding adapter position 0 is the first item of this adapter. Only that
                        // item gets def_margin pixels added above it, so the spacing does not
                        // repeat down the list.
                        if (parent.getChildViewHolder(view).getBindingAdapterPosition() == 0) {
                            Context context = view.getContext();
                            Resources res = context.getResources();
                            outRect.top += res.getDimensionPixelSize(R.dimen.def_margin);
                        }
                    }
                }
        );
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Group>>> onCreateLoader(@NonNull Context context,
                                                                      @Nullable Account account,
                                                                      @NonNull String query,
                                                                      int page,
                                                                      Bundle params,
                                                                      boolean hasAutocorrectedQuery) {
        // Only the context, account, query and page reach the loader; the account may be null.
        SearchGroupsLoader loader = new SearchGroupsLoader(context, account, query, page);
        loader.setAutocorrectionEnabled(false);
        loader.setSupportDefaultResults(false);
        return loader;
    }

    private void onGroupClicked(View v, Group group) {
        // Records the clicked group's own position in the results before the link opens.
        trackTapSearchResults(group.getPosition());
        // Opens the group from its link in a new CommunityActivity, started from the clicked
        // view's context.
        startActivity(CommunityActivity.createIntent(v.getContext(),
                group.getLink()));
    }

    @NonNull
    @Override
    public FilterGroupsAdapter onCreateAdapter(@NonNull Context context) {
        FilterGroupsAdapter adapter = new FilterGroupsAdapter(context);
        // Every new adapter gets the click listener, so clicks keep working after the adapter is
        // recreated.
        adapter.setEntryClickListener(groupClickListener);
        return adapter;
    }

    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public String getTrackingSearchResultType() {
        return "Groups";
    }
}
