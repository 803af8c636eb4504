/*
 * Shows the Groups results of a community search, paging through a SearchGroupsLoader and building
 * its adapter with a click listener. A tap records the result position and opens the group's link.
 * Unlike the Discussions tab, the tracking section, screen and sub-source are passed one by one
 * from inherited getters rather than by handing over the fragment. Ads are reported as disabled,
 * and onCreate and the item decorations defer entirely to the base class.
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

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.loaders.SearchGroupsLoader;
import com.zennezo.net.loaders.SearchPageLoader;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.SearchGroupsAdapter;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UriOpenHelper;

/**
 * Groups tab of Community Search
 */
public class CommunitySearchGroupsFragment extends CommunitySearchBaseFragment<Group, SearchGroupsAdapter> {

    public static final String TAG9 = CommunitySearchGroupsFragment.class.getName();

    public final EntryClickListener<Group> entryClickListener = this::onGroupClicked;

    private void onGroupClicked(View view, Group model) {
        trackTapSearchResults(model.getPosition());
        openGroup(model);
    }

    public final void openGroup(@NonNull Group group) {
        // requireContext throws IllegalStateException if the fragment is not attached, so
        // openGroup must only be called while it is.
        Context context = requireContext();
        Intent intent = UriOpenHelper.getInstance()
                .uri(group.getLink())
                .trackingSection(getTrackingSection())
                .trackingScreen(getTrackingScreen())
                .trackingSubSource(getSubSource())
                .build(context);
        // A null intent from build leaves the tap with no effect.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Group>>> onCreateLoader(
            @NonNull Context context,
            @Nullable Account userAccount,
            @NonNull String searchText,
            int page,
            Bundle extras,
            boolean isAutocorrectEnabled) {
        SearchPageLoader<Group> loader = new SearchGroupsLoader(context, userAccount, searchText, page);
        // The autocorrect flag is applied after construction, as in the other search tabs.
        loader.setAutocorrectionEnabled(isAutocorrectEnabled);
        return loader;
    }

    @Override
    public @NonNull SearchGroupsAdapter onCreateAdapter(@NonNull Context context) {
        SearchGroupsAdapter d = new SearchGroupsAdapter(context);
        d.setEntryClickListener(entryClickListener);
        return d;
    }

    @Override
    public String getFragmentTag() {
        return TAG9;
    }

    @Override
    public boolean isAdsEnabled() {
        // Fixed to false for this tab, whatever the inherited setting is.
        return false;
    }

    @Override
    public String getTrackingSearchResultType() {
        return "Groups";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        // Only the inherited decorations apply; none of the Discussions tab's dividers are added
        // here.
        super.onCreateItemDecorations(recyclerView);
    }
}
