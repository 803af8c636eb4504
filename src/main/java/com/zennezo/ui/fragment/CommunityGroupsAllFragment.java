/*
 * Shows a paged list of popular community groups for the current account and adds a filter menu
 * entry that leads into search. Paging comes from the base list fragment: onViewCreated starts the
 * page helper, and the helper calls onLoad with a page number. onLoad packs the account and page
 * into a Bundle for loadPage, and onCreateLoader unpacks that Bundle into a GroupsLoader. The
 * filter goes through two screens: the prompt is opened for a result, and its text and search
 * method are forwarded to the search screen. Tapping a group opens it in the community screen, and
 * an account change reloads the list.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.GroupsLoader;
import com.zennezo.tracking.TrackingAction;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.GroupsAllAdapter;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class CommunityGroupsAllFragment extends CommunityListFragment<Group, GroupsAllAdapter> {
    /**
     * The class name is the storage key for the saved feed and the tag returned by getFragmentTag.
     */
    public static final String fragmentTag =
            CommunityGroupsAllFragment.class.getName();
    /**
     * Bundle key for the page number, for example
     * "com.zennezo.ui.fragment.CommunityGroupsAllFragment.PAGE". onLoad writes it and
     * onCreateLoader reads it back.
     */
    public static final String pageArgKey =
            fragmentTag + ".PAGE";
    /**
     * Created in onCreate and passed to the prompt both from the menu handler and from the result
     * handler; it is null until onCreate has run.
     */
    public TrackingAction filterAction;
    public final EntryClickListener<Group> groupClickListener;

    public CommunityGroupsAllFragment() {
        // Bound in the constructor, so the same listener instance is handed to each adapter in
        // onAdapterCreated.
        groupClickListener = this::openGroup;
    }

    private void openGroup(View view, Group group) {
        // Starts CommunityActivity for the group's link, using the tapped view's context.
        startActivity(CommunityActivity.createIntent(view.getContext(), group.getLink()));
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo,
                                 @NonNull UserDataCache userDataCache) {
        // Reloads only while attached to a host; a change that arrives while detached is ignored
        // here.
        if (getHost() != null) {
            reloadPages();
        }
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code used when opening the filter prompt
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful prompt result starts the search screen and carries over the
                    // entered text and the chosen search method from the result data.
                    Intent searchIntent = new Intent(getContext(), SearchActivity.class);
                    searchIntent.putExtra(
                            SearchActivity.QUERY_TEXT,
                            data.getStringExtra(SearchPromptActivity.TEXT_KEY)
                    );
                    searchIntent.putExtra(
                            SearchActivity.SEARCH_METHOD_EXTRA,
                            data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY)
                    );
                    searchIntent.putExtra(
                            SearchActivity.EXTRA_TYPE,
                            64
                    );
                    // The nested Bundle repeats the prompt settings used in onOptionsItemSelected:
                    // autocomplete off, the all-groups filter hint and the same tracking action.
                    Bundle args = new Bundle();
                    args.putBoolean(SearchPromptActivity.EXTRA_AUTOCOMPLETE_ENABLED, false);
                    args.putString(
                            SearchPromptActivity.EXTRA_SEARCH_HINT,
                            getString(R.string.hint_filter_all_groups)
                    );
                    args.putParcelable(
                            SearchPromptActivity.EXTRA_TRACKING_ACTION,
                            filterAction
                    );
                    searchIntent.putExtra(SearchActivity.EXTRA_SEARCH_PROMPT_CONFIG, args);
                    startActivity(searchIntent);
                }
                break;
            }
            default:
                // Any other request code is handled by the base class.
                super.onActivityResultCompat(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter item never appears.
        setHasOptionsMenu(true);
        filterAction = new CommunityGroupsAllFragment.FilterAction();
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        // super is not called, so these two decorations replace the base ones: items are capped at
        // the feed content width, and the first item gets extra space on top.
        recyclerView.addItemDecoration(new MaxWidthDecoration(
                recyclerView.getResources().getDimensionPixelSize(R.dimen.feed_content_max_width)));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       RecyclerView.State state) {
                // Only the item at binding adapter position 0 gets the def_margin added to its top
                // offset, so later items keep their normal spacing.
                if (parent.getChildViewHolder(view).getBindingAdapterPosition() == 0) {
                    Context context = view.getContext();
                    Resources res = context.getResources();
                    outRect.top += res.getDimensionPixelSize(R.dimen.def_margin);
                }
            }
        });
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Group>>> onCreateLoader(int id, Bundle args) {
        // Reads back the account and page that onLoad put into args, so the keys here must match
        // onLoad. The loader always asks for popular groups.
        return new GroupsLoader.Builder((Account) args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT))
                .popular(true)
                .page(args.getInt(pageArgKey))
                .build(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.community_filter, menu);
        // The filter icon is tinted white after inflation.
        UIUtils.setTint(Color.WHITE, menu.findItem(R.id.filter));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onLoad(int page) {
        // Returns false when detached, which tells the caller that no load was started.
        if (getHost() != null) {
            Bundle args = new Bundle(2);
            // The account comes from getCached() on each load, so pages reloaded after an account
            // change use the new account.
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
            args.putInt(pageArgKey, page);
            return loadPage(args);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            // Opened for a result with request code 0, which is the case onActivityResultCompat
            // matches.
            Intent promptIntent = new Intent(getContext(), SearchPromptActivity.class);
            promptIntent.putExtra(SearchPromptActivity.EXTRA_AUTOCOMPLETE_ENABLED, false);
            promptIntent.putExtra(
                    SearchPromptActivity.EXTRA_SEARCH_HINT,
                    getString(R.string.hint_filter_all_groups)
            );
            promptIntent.putExtra(
                    SearchPromptActivity.EXTRA_TRACKING_ACTION,
                    filterAction
            );
            startActivityForResultCompat(promptIntent, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTrackingAllowed()) {
            // A screen view is recorded on resume only when tracking is allowed and the last
            // recorded screen is either missing or has an id other than the fixed one compared
            // here.
            if (getTrackingManager().getLastSnowplowScreen() == null
                    || !getTrackingManager().getLastSnowplowScreen().getId().equals("e8c261b5769e4a17bcc8b54720554ee6")) {
                trackScreen();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come after super, because the base onViewCreated creates the page load helper
        // and the loader callbacks that load() relies on.
        getPageLoadHelper().load();
    }

    @Override
    public void onAdapterCreated(@NonNull GroupsAllAdapter adapter) {
        super.onAdapterCreated(adapter);
        // Connects group taps to openGroup once the base class has created the adapter.
        adapter.setEntryClickListener(groupClickListener);
    }

    @NonNull
    @Override
    public GroupsAllAdapter onCreateAdapter(@NonNull Context context) {
        return new GroupsAllAdapter(context);
    }

    /**
     * Screen tracking used by onResume; onTrackPage makes a separate call, trackScreenAllGroups,
     * with the same section.
     */
    public final void trackScreen() {
        getTrackingManager().trackScreenSnowPlowAllGroups(getTrackingSection());
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "All_groups";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Community";
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenAllGroups(getActivity(), getTrackingSection());
    }

    /**
     * Parcelable tracking action handed to the search prompt; when executed, it records a filter
     * event on the all-groups list.
     */
    public static class FilterAction extends TrackingAction {
        /**
         * FilterAction has no fields, so createFromParcel reads nothing and builds a fresh
         * instance each time.
         */
        public static final Parcelable.Creator<FilterAction> CREATOR =
                new Parcelable.Creator<FilterAction>() {
                    @Override
                    public FilterAction createFromParcel(Parcel source) {
                        return new FilterAction();
                    }

                    @Override
                    public FilterAction[] newArray(int size) {
                        return new FilterAction[size];
                    }
                };

        public FilterAction() {
        }

        @Override
        public void execute(TrackingManager2 tm) {
            tm.trackFilterCommunityAllGroupsList();
        }

        /**
         * Writes nothing, which matches the CREATOR reading nothing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
