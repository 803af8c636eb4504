/*
 * Base for search result tabs hosted by SearchActivity, tying the activity's current query to
 * paged loading, an ad loader and search tracking events. onAttach takes the host as both
 * TrackedScreen and MarkerInterface, and most methods cast those to SearchActivity, so the host
 * must be one. isItemSelectable packs the account, query, page and autocorrect flag into a bundle
 * for startLoader, and createLoader(Bundle) unpacks it for the subclass's createLoader.
 * onPageLoaded turns coded message results into adapter header state and fires the results-viewed
 * and autocorrect events. onSaveInstanceState, onCreate, restoreCachedData and onViewCreated carry
 * the query, the header state and the results-viewed flag across recreation.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.BaseFeedAdapter;
import adapter.SavedAdapterState;
import com.zennezo.R;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.CorrelatorProvider;
import app.adapter2.LinkClickListener;
import com.zennezo.ui.MarkerInterface;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.SearchActivity;
import com.zennezo.utils.CodedMessageResult;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;
import app.consent.util.IntentActions;
import app.decor.SpacingItemDecoration;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.helpers.AppHelpers;
import app.stories.InstallerLoaderCallbacks;
import app.tracking4.TrackedScreen;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;

import java.util.Collections;
import java.util.LinkedHashMap;
import loader2.LoaderCallbacks;

public abstract class SearchResultsFragment2<Data extends Parcelable, Adapter extends BaseFeedAdapter>
        extends SnackbarListFragment<Data, Adapter> implements LinkClickListener {

    /**
     * Each key is prefixed with the class name, so it does not clash with other entries in the
     * same bundle.
     */
    public static final String PAGE_KEY = SearchResultsFragment2.class.getName() + ".PAGE";
    public static final String TEXT_KEY = SearchResultsFragment2.class.getName() + ".TEXT";
    public static final String HEADER_STATE_KEY = SearchResultsFragment2.class.getName() + ".HEADER_STATE";
    public static final String IS_SEARCH_VIEW_EVENT_FIRED_KEY = SearchResultsFragment2.class.getName() + ".IS_SEARCH_VIEW_EVENT_FIRED";
    public static final String AUTOCORRECT_ENABLED_KEY = SearchResultsFragment2.class.getName() + ".AUTOCORRECT_ENABLED";

    /**
     * Both tracker and host are cast to SearchActivity wherever they are used, so they refer to
     * the hosting activity.
     */
    public TrackedScreen tracker;
    public MarkerInterface host;
    /**
     * The query whose results are shown; it is saved under TEXT_KEY and compared with the
     * activity's query in onViewCreated.
     */
    public String query;

    /**
     * Makes Search_view_results fire once per query; it is reset only when startSearch gets a
     * different query and it survives recreation.
     */
    public boolean resultsViewTracked;

    public final SearchAdCloseListener viewHolderListener = new SearchAdCloseListener(this);

    /**
     * Created in onViewCreated and registered in onStart, so it is non-null by the time it is
     * registered; onStop unregisters it.
     */
    public InstallerLoaderCallbacks viewabilityTracker;

    public CorrelatorProvider correlatorProvider;

    /**
     * Callbacks for ad loader 160, started in maybeInitLoader.
     */
    public final AdLoaderCallbacks3 loaderCallbacks = new AdLoaderCallbacks3(this);

    @NonNull
    @Override
    public final Loader createLoader(@NonNull Bundle bundle) {
        // Reads back the bundle built in isItemSelectable. A missing page key gives 0 and a missing
        // autocorrect key gives false.
        Account account = AppHelpers.getParcelableCompat(bundle, IntentActions.INTENT_EXTRA_ACCOUNT, Account.class);
        String text = bundle.getString(TEXT_KEY);
        int page = bundle.getInt(PAGE_KEY);
        boolean autocorrectEnabled = bundle.getBoolean(AUTOCORRECT_ENABLED_KEY);
        return createLoader(requireActivity(), account, text, page, autocorrectEnabled);
    }

    @Override
    public final boolean isItemSelectable(int page) {
        String text = ((SearchActivity) host).query;
        // A null or empty query starts no loader and returns false. For the query "crib" and page
        // 2, the bundle holds "crib" under TEXT_KEY and 2 under PAGE_KEY.
        if (!TextUtils.isEmpty(text)) {
            boolean autocorrectEnabled = ((SearchActivity) host).autocorrectEnabled;
            Account account = presenter.getAuthState().account;
            Bundle bundle = new Bundle(4);
            bundle.putParcelable(IntentActions.INTENT_EXTRA_ACCOUNT, account);
            bundle.putString(TEXT_KEY, text);
            bundle.putInt(PAGE_KEY, page);
            bundle.putBoolean(AUTOCORRECT_ENABLED_KEY, autocorrectEnabled);
            startLoader(bundle);
            return true;
        }
        return false;
    }

    @Override
    public final void onLinkClicked(@NonNull String link) {
        sendOverrideAutocorrectEvent();
        SearchActivity activity = (SearchActivity) host;
        // Autocorrect is turned off before the link is applied as the new query, so the next load
        // keeps the chosen text; the override event is sent before the change.
        activity.autocorrectEnabled = false;
        activity.applyQuery(link);
    }

    public void sendOverrideAutocorrectEvent() {
        TrackingManager tracker = getTracker();
        LinkedHashMap<String, String> eventData
                = tracker.buildSearchParams(((SearchActivity) this.tracker).searchMethod);
        tracker.dispatchEvent(null, "Search_override_autocorrect", eventData);
    }

    public final void trackResultTap(int position) {
        TrackingManager tracker = getTracker();
        String searchMethod = ((SearchActivity) this.tracker).searchMethod;
        String resultType = getResultType();

        LinkedHashMap<String, String> eventData = tracker.buildSearchParams(searchMethod);
        TrackingHelper.putIfNotEmpty("Result_type", resultType, eventData);
        // Positions are sent 1-based: adapter position 0 goes out as "1".
        eventData.put("Result_position", String.valueOf(position + 1));

        tracker.dispatchEvent(null, "Search_tap_result", eventData);
    }

    public abstract Loader createLoader(@NonNull FragmentActivity activity, Account account,
                                        @NonNull String query, int page, boolean autocorrectEnabled);

    @Override
    public void decorateRecyclerView(RecyclerView recyclerView) {
        // A subclass that overrides this without calling super, such as SearchDiscussionsFragment,
        // gets none of these decorations.
        if (hasItemDecorations()) {
            Context context = recyclerView.getContext();
            recyclerView.addItemDecoration(
                    new InsetDividerDecoration(context, recyclerView.getAdapter()));
            recyclerView.addItemDecoration(new app.dailydeals.SpacingItemDecoration(context, 6));
        }
        Resources res = recyclerView.getResources();
        // The spacing decoration is added for every subclass, GroupsFragment included.
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                res.getDimensionPixelSize(R.dimen.feed_paging_padding))
        );
    }

    /**
     * GroupsFragment gets neither the divider and padding decorations nor loader 160 in
     * maybeInitLoader.
     */
    public boolean hasItemDecorations() {
        return !(this instanceof GroupsFragment);
    }

    @Override
    public void onPageLoaded(@NonNull Adapter adapter, @NonNull Loader loader,
                             @NonNull Outcome outcome, @Nullable FeedPage feedPage) {
        if (outcome instanceof CodedMessageResult) {
            CodedMessageResult codedMessageResult = (CodedMessageResult) outcome;
            String title = codedMessageResult.title;
            String description = codedMessageResult.body;
            // notifyUser gives 3; otherwise a non-empty body gives 5 and an empty body gives 4.
            // For example, notifyUser false with body "x" gives 5, which is the type that triggers
            // the autocorrect event below.
            int feedType = codedMessageResult.notifyUser
                    ? 3
                    : !TextUtils.isEmpty(description)
                    ? 5
                    : 4;
            adapter.setSearchParams(feedType, title, description);
        }

        // The header is set before super runs, so the base handling already sees the new search
        // params.
        super.onPageLoaded(adapter, loader, outcome, feedPage);
        if (feedPage != null) {
            // The results view is tracked only for a non-null page, only once, and only while the
            // tab is visible; a hidden tab tracks it later in setMenuVisibility.
            if (!resultsViewTracked && isMenuVisible()) {
                trackResultsViewed();
            }
            // autocorrectFired lives on the activity, so it is shared by every tab; only the first
            // tab that sees type 5 sends the event.
            if (!((SearchActivity) tracker).autocorrectFired && adapter.getFeedType() == 5) {
                sendAutocorrectEvent();
            }
        }
    }

    public void sendAutocorrectEvent() {
        ((SearchActivity) tracker).autocorrectFired = true;
        TrackingManager tracker = getTracker();
        LinkedHashMap<String, String> eventData
                = tracker.buildSearchParams(((SearchActivity) this.tracker).searchMethod);
        tracker.dispatchEvent(null, "Search_autocorrect", eventData);
    }

    public abstract String getResultType();

    public void trackResultsViewed() {
        // The flag is set first, so onPageLoaded and setMenuVisibility cannot both send the event
        // for the same query.
        resultsViewTracked = true;
        TrackingManager tracker = getTracker();
        String searchMethod = ((SearchActivity) this.tracker).searchMethod;
        String resultType = getResultType();
        LinkedHashMap<String, String> eventData = tracker.buildSearchParams(searchMethod);
        TrackingHelper.putIfNotEmpty("Result_type", resultType, eventData);
        tracker.dispatchEvent(null, "Search_view_results", eventData);
    }

    public final void maybeInitLoader(@NonNull loader2.LoaderManager2 loaderManager, boolean forceRefresh) {
        // The ad loader's callbacks (AdLoaderCallbacks3, a LoaderCallbacks) destroy it on the same manager.
        if (hasItemDecorations()
                && (forceRefresh || loaderManager.getLoader(160) == null)) {
            // restartLoader discards any existing loader 160 and starts a new one with no
            // arguments. Without forceRefresh, it starts only when no loader 160 exists yet.
            loaderManager.restartLoader(160, null, loaderCallbacks);
        }
    }

    @CallSuper
    @Override
    public void onAdapterAttached(@NonNull Adapter adapter) {
        // The adapter gets this fragment as its helper and the shared close listener; subclasses
        // overriding this must call super.
        adapter.fragmentAdapterHelper = this;
        adapter.adCloseListener = viewHolderListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        tracker = CommonUtils.requireCallbackHost(this, TrackedScreen.class);
        host = CommonUtils.requireCallbackHost(this, MarkerInterface.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the results-viewed flag is restored here; the query and header come back in
        // onViewCreated and restoreCachedData.
        if (savedInstanceState != null) {
            resultsViewTracked = savedInstanceState.getBoolean(IS_SEARCH_VIEW_EVENT_FIRED_KEY);
        }
    }

    @Override
    public void restoreCachedData(@NonNull Adapter adapter, @NonNull FeedPageCache cache,
                                    @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Parcelable state = AppHelpers.getParcelableCompat(savedInstanceState,
                    HEADER_STATE_KEY, Parcelable.class);
            // A missing key or a value of another type leaves the adapter header unchanged.
            if (state instanceof SavedAdapterState) {
                SavedAdapterState headerState = (SavedAdapterState) state;
                adapter.setSearchParams(headerState.feedType, headerState.searchTerm, headerState.locationName);
            }
        }
        // The cache is applied whether or not there is saved state.
        adapter.setSelected(cache);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SearchActivity) host).fragmentRegistry.register(this);
        AdUtils.addDebugInfo(recyclerView);
        // Gets its own SearchAdCloseListener instance, separate from viewHolderListener.
        viewabilityTracker = new InstallerLoaderCallbacks(new SearchAdCloseListener(this));

        String text = savedInstanceState != null
                ? savedInstanceState.getString(TEXT_KEY)
                : null;
        String activityQuery = ((SearchActivity) host).query;
        // TextUtils.equals treats two nulls as equal. A matching query reloads the current page
        // and restarts the ad loader without clearing results. For saved "crib" and activity
        // "stroller", startSearch("stroller") runs instead; an empty activity query loads nothing.
        if (TextUtils.equals(text, activityQuery)) {
            query = activityQuery;
            paginator.loadCurrentPage();
            maybeInitLoader(loader2.LoaderManager.getInstance(this), true);
        } else {
            if (!TextUtils.isEmpty(activityQuery)) {
                startSearch(activityQuery);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AbstractEncoder.registerNetworkCallback(requireActivity(), viewabilityTracker);
    }

    @Override
    public final void onStop() {
        super.onStop();
        AbstractEncoder.unregisterNetworkCallback(requireActivity(), viewabilityTracker);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // query may be null when no search has run; onViewCreated then compares null with the
        // activity's query.
        outState.putString(TEXT_KEY, query);
        Adapter adapter = this.adapter;
        // Snapshot of the adapter header, read back in restoreCachedData.
        Parcelable snapshot = new SavedAdapterState(
                adapter.feedType, adapter.searchTerm, adapter.locationName);
        outState.putParcelable(HEADER_STATE_KEY, snapshot);
        outState.putBoolean(IS_SEARCH_VIEW_EVENT_FIRED_KEY, resultsViewTracked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((SearchActivity) host).fragmentRegistry.unregister(this);
    }

    public final void startSearch(@NonNull String text) {
        // Rerunning the same query keeps the flag, so no second results-viewed event is sent.
        if (!TextUtils.equals(this.query, text)) {
            resultsViewTracked = false;
        }
        this.query = text;
        Adapter adapter = this.adapter;
        // Old results are cleared before the new search, so stale items are not shown while page 1
        // loads.
        adapter.setItems(Collections.emptyList());
        // The page loader runs on the project's manager (SnackbarListFragment.startLoader).
        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(this), 159);
        EndlessScrollHelper paginator = this.paginator;
        // Every new search restarts paging from page 1, whatever page the paginator had reached.
        paginator.page = 1;
        paginator.loadCurrentPage();
        maybeInitLoader(loader2.LoaderManager.getInstance(this), true);
    }

    @CallSuper
    @Override
    public final void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The adapter is null until the list is set up, and this can be called before that, so the
        // null check is needed.
        BaseFeedAdapter adapter = (BaseFeedAdapter) this.adapter;
        if (menuVisible && adapter != null) {
            // Rebinds the rows when the tab becomes visible, then tracks the results view if this
            // query has not been tracked yet.
            adapter.notifyDataSetChanged();
            if (!resultsViewTracked) {
                trackResultsViewed();
            }
        }
    }
}
