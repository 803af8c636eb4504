/*
 * Shows a paginated list of community groups and sends the toolbar search through a prompt screen
 * to the search screen. A page is requested in isItemSelectable, which puts the account and the
 * page number into a Bundle and starts a loader; createLoader reads the same two keys back to
 * build a LocationLoader for that page. Search is a two-step path: onMenuItemSelected opens the
 * prompt with request code 0, and onChildActivityResult turns its OK result into a SearchActivity
 * launch. screenEvent, built in onCreate, goes to both screens as the tracking action.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.SearchPromptActivity;

import app.account.AccountProfile;
import app.adapter2.SimpleMessageAdapter;
import app.helpers.AppHelpers;
import app.decor.SpacingItemDecoration;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.consent.util.IntentActions;
import app.loaders.LocationLoader;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.tracking4.TrackingManager;

public class AllGroupsFragment extends SnackbarListFragment<Group2, SimpleMessageAdapter> {

    /**
     * Installed as the adapter's listener in onAdapterAttached, so every adapter attached to this
     * fragment shares this one instance.
     */
    public final LinearDuration multiTypeDelegate = new LinearDuration(this, 0);

    /**
     * Prefixed with the class name so it cannot clash with the other key in the same loader args,
     * IntentActions.EXTRA_ACCOUNT.
     */
    public static final String ARG_PAGE = AllGroupsFragment.class.getName() + ".PAGE";

    /**
     * Null until onCreate runs. It is parceled into both the prompt intent and the prompt config
     * bundle, so it has to stay a Parcelable TrackableAction.
     */
    public CommunityScreenEvent screenEvent;

    @Override
    public final void onAccountValidated(@NonNull AccountProfile p, @NonNull AccountSettings s) {
        // Pagination starts over only while the fragment has a host; a detached fragment ignores
        // the event.
        if (getHost() != null) {
            this.restartPagination();
        }
    }

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the search prompt opened in onMenuItemSelected; every other code goes
        // to the superclass.
        if (requestCode != 0) {
            super.onChildActivityResult(requestCode, resultCode, data);
            return;
        }

        // A cancelled prompt ends here; the result intent is read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The typed text and the search method move from the prompt's result keys to
        // SearchActivity's own extra keys.
        Intent intent = new Intent(getContext(), SearchActivity.class);
        intent.putExtra(SearchActivity.QUERY_TEXT, data.getStringExtra(SearchPromptActivity.TEXT_KEY));
        intent.putExtra(SearchActivity.SEARCH_METHOD_EXTRA, data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY));
        intent.putExtra(SearchActivity.PZN_ENTRY_TYPE, 64);
        // The nested config repeats the settings onMenuItemSelected gives the prompt: autocomplete
        // off, the community hint and the same tracking action.
        Bundle navigationConfig = new Bundle();
        navigationConfig.putBoolean(SearchPromptActivity.AUTOCOMPLETE_ENABLED_KEY, false);
        navigationConfig.putString(SearchPromptActivity.SEARCH_HINT_KEY, getString(R.string.search_prompt_view_community_hint));
        navigationConfig.putParcelable(SearchPromptActivity.TRACKING_ACTION_KEY, this.screenEvent);
        intent.putExtra(SearchActivity.SEARCH_PROMPT_CONFIG, navigationConfig);
        startActivity(intent);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Category and screen name that CommunityScreenEvent.execute passes to buildScreenParams.
        this.screenEvent = new CommunityScreenEvent("Community", "All_groups");
    }

    @Override
    public final void onCreateMenuItems(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.all_communities_menu, menu);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(getContext(), SearchPromptActivity.class);
            intent.putExtra(SearchPromptActivity.AUTOCOMPLETE_ENABLED_KEY, false);
            intent.putExtra(SearchPromptActivity.SEARCH_HINT_KEY, getString(R.string.search_prompt_view_community_hint));
            intent.putExtra(SearchPromptActivity.TRACKING_ACTION_KEY, screenEvent);
            // Code 0 is how onChildActivityResult recognises this prompt's result; returning true
            // marks the item as handled.
            handleActivityResult(0, intent);
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "All_groups";
    }

    @Override
    public final void onFirstScreenView() {
        TrackingManager trackingManager = getTracker();
        // The first view is reported with the subtitle as screen name and the description as its
        // category.
        trackingManager.trackScreenView(getActivity(), getSubtitle(), getDescription(), null);
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager trackingManager = getTracker();
        trackingManager.sendSnowplowEvent("community_all_groups_screen_view", TrackingManager.buildPageViewParams(this), null);
    }

    @NonNull
    @Override
    public final String getDescription() {
        return "Community";
    }

    @NonNull
    @Override
    public final String getImageUrl() {
        return "community";
    }

    @Override
    public final String getCacheKey() {
        return "com.zennezo.ui.fragment.Z";
    }

    @Override
    public final boolean isItemSelectable(int position) {
        if (getHost() != null) {
            Bundle args = new Bundle(2);
            args.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
            args.putInt(ARG_PAGE, position);
            this.startLoader(args);
            return true;
        }
        return false;
    }

    @Override
    public final void onAdapterAttached(SimpleMessageAdapter adapter) {
        adapter.listener = multiTypeDelegate;
    }

    @Override
    public final SimpleMessageAdapter createAdapter(@NonNull Context context) {
        ImageLoader imageLoader = BitmapShaders.forFragment(this);
        return new SimpleMessageAdapter(context, imageLoader);
    }

    @Override
    public final void decorateRecyclerView(RecyclerView list) {
        Resources res = list.getResources();
        // The horizontal activity margin is reused as item spacing, and the top spacing decoration
        // is added after it.
        int padding = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        list.addItemDecoration(new SpacingItemDecoration(padding));
        list.addItemDecoration(new TopSpacingDecoration(1));
    }

    @Override
    public final Loader createLoader(@NonNull Bundle args) {
        // Reads back the two keys isItemSelectable wrote; a missing page key gives 0 from getInt.
        // Only the context, account and page vary from call to call, and every other argument is a
        // constant.
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        int page = args.getInt(ARG_PAGE);
        Context context = requireContext();
        return new LocationLoader(context, account, Boolean.TRUE, Double.MIN_VALUE, Double.MIN_VALUE, false, null, page, 0);
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "e8c261b5769e4a17bcc8b54720554ee6";
    }

    @Override
    public final String getLink() {
        return "all_groups_list";
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu provider is turned on so onCreateMenuItems adds the search item, and then the
        // paginator's current page loads at once.
        this.toggleMenuProvider(true);
        paginator.loadCurrentPage();
    }

}
