/*
 * Shows topic search results, optionally within a group passed in the fragment arguments, and
 * loads ignored-user status so the adapter can apply it. onCreate reads the group, and
 * onCreateLoader passes it to each SearchTopicsLoader page request. After the view exists, an
 * ignored-users loader starts for an authorized cached user, and its result is stored and pushed
 * into the adapter. Tapping a topic opens its link in CommunityActivity, and all search-result
 * tracking hooks are left empty.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.loaders.IgnoredUserStatus;
import com.zennezo.content.loaders.IgnoredUsersStatusLoader;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.SearchPageLoader;
import com.zennezo.net.loaders.SearchTopicsLoader;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.SearchTopicsAdapter;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

public class CommunitySearchTopicsFragment extends CommunitySearchBaseFragment<Topic, SearchTopicsAdapter> {

    public static final String TAG10 = CommunitySearchTopicsFragment.class.getName();

    public static final String EXTRA_GROUP = TAG10 + ".GROUP";

    /**
     * Set in onCreate and passed to SearchTopicsLoader; it stays null when the arguments hold no
     * group under EXTRA_GROUP.
     */
    public Group group;

    public final EntryClickListener<Topic> entryClickListener = this::onTopicClicked;

    private void onTopicClicked(View view, Topic model) {
        // This click records no tap position and starts CommunityActivity directly with the topic
        // link.
        Intent intent = CommunityActivity.createIntent(view.getContext(), model.getLink());
        CommunityActivity.putViewExtras(intent, true, false);
        startActivity(intent);
    }

    /**
     * Last status delivered by the ignored-users loader; null until that load finishes.
     */
    public IgnoredUserStatus ignoredUserStatus;

    public Bundle buildUserArgs(long userLocalId) {
        // Capacity 1 fits the single user-id entry that the loader callbacks read back.
        Bundle b = new Bundle(1);
        b.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
        return b;
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<IgnoredUserStatus>> loaderCallbacks2 =
            new LoaderManager.LoaderCallbacks<LoaderResponse<IgnoredUserStatus>>() {
                @Override
                public Loader<LoaderResponse<IgnoredUserStatus>> onCreateLoader(int id, Bundle extras) {
                    // Only loader id 1 is handled, matching the id used in initIgnoredUsersLoader;
                    // any other id yields no loader.
                    return id == 1 ? new IgnoredUsersStatusLoader(requireContext(),
                            extras.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID)) : null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<IgnoredUserStatus>> loader,
                                           LoaderResponse<IgnoredUserStatus> data) {
                    // The result is dropped if the adapter does not exist yet. Otherwise it is
                    // both kept in the field and handed to the adapter.
                    if (loader.getId() == 1 && getAdapter() != null) {
                        getAdapter().setIgnoredUsersStatus(ignoredUserStatus = data.getData());
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<IgnoredUserStatus>> loader) {
                }
            };

    public final void initIgnoredUsersLoader(LoaderManager loaderManager) {
        UserDataCache cache = getCached();
        // Without an authorized cached user no loader starts, and the adapter never receives an
        // ignored-users status.
        if (cache.isAuthorized()) {
            // initLoader reuses an existing loader with id 1 if there is one, so a recreated view
            // gets the earlier result instead of starting a new load.
            loaderManager.initLoader(1,
                    buildUserArgs(cache.getLocalUserId()), loaderCallbacks2);
        }
    }

    /**
     * All four tracking hooks are overridden with empty bodies, so these calls record nothing here
     * or in the similar-topics subclass.
     */
    @Override
    public void trackViewSearchResults() {
    }

    @Override
    public void trackTapSearchResults(int position) {
    }

    @Override
    public void trackSearchOverrideAutocorrect() {
    }

    @Override
    public void trackSearchAutocorrected() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateLoader, which passes this group to the loader.
        group = getArguments().getParcelable(EXTRA_GROUP);
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        super.onCreateItemDecorations(recyclerView);
        // Add margin to the top and horizontal sides of the header items
        int margin2 = recyclerView.getResources().getDimensionPixelSize(R.dimen.default_vertical_margin_between_fields2_small);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Rows of view type 6 or 8 get the margin on top, left and right; other rows get
                // no offset from this decoration.
                if (parent.getChildViewHolder(view).getItemViewType() == 6
                        || parent.getChildViewHolder(view).getItemViewType() == 8) {
                    outRect.top += margin2;
                    outRect.left += margin2;
                    outRect.right += margin2;
                }
            }
        });
        // Added after the margin decoration, with the same view type value 6 that is checked
        // above.
        recyclerView.addItemDecoration(new CommunityTopicsFragment.PinDecoration(recyclerView.getContext(), 6));
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Topic>>> onCreateLoader(
            @NonNull Context context,
            @Nullable Account userAccount,
            @NonNull String searchText,
            int page,
            Bundle extras,
            boolean isAutocorrectEnabled) {
        SearchPageLoader<Topic> loader = new SearchTopicsLoader(context, userAccount, group, searchText, page);
        loader.setAutocorrectionEnabled(isAutocorrectEnabled);
        return loader;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only after super.onViewCreated has run.
        initIgnoredUsersLoader(LoaderManager.getInstance(this));
    }

    @Override
    public @NonNull SearchTopicsAdapter onCreateAdapter(@NonNull Context context) {
        SearchTopicsAdapter d = new SearchTopicsAdapter(context);
        d.setEntryClickListener(entryClickListener);
        return d;
    }

    @Override
    public String getFragmentTag() {
        return TAG10;
    }

    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public String getTrackingSearchResultType() {
        return null;
    }

    @Override
    public @Nullable String getTrackingSection() {
        return "Community";
    }

    @Override
    public @Nullable String getTrackingScreen() {
        return "Group_detail";
    }
}
