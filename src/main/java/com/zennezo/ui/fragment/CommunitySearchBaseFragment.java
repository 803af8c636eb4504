/*
 * Shared base for community search result lists. It listens for queries from a SearchQueryProvider
 * found through CallbackUtils and turns each query and page number into a loader argument bundle,
 * while subclasses create the actual loader and adapter. Beside the result pages it runs a
 * separate native ad loader under LOADER_ID_NATIVE_ADS, places the first returned entry into the
 * adapter, and restarts that loader when connectivity returns. onFeed sets the result header from
 * the response, then fires view and autocorrect tracking once per query. The query, header state
 * and view-event flag are kept across recreation in the saved instance state.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.Correlator;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.tracking.SearchInfoProvider;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.SearchQueryProvider;
import com.zennezo.ui.adapter.SearchProgressAdapter;
import com.zennezo.ui.decoration.ItemDividerDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.SearchPagedLoaderResponse;
import com.zennezo.utils.network.NetworkStateChangeManager;
import com.qualalia.view.R;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class CommunitySearchBaseFragment<Data extends Parcelable,
        Adapter extends SearchProgressAdapter<Data>>
        extends CommunityListFragment<Data, Adapter>
        implements SearchQueryProvider.QueryListener,
        SearchProgressAdapter.OnQueryCorrectedListener {

    public static final String TAG = FragmentUtils.getTag(CommunitySearchBaseFragment.class);

    /**
     * Every ads loader callback ignores loaders with any other id.
     */
    public static final int LOADER_ID_NATIVE_ADS = 160;

    public static final String KEY_PAGE =
            TAG + ".PAGE";
    public static final String KEY_TEXT =
            TAG + ".TEXT";
    public static final String KEY_AUTOCORRECT_ENABLED =
            TAG + ".AUTOCORRECT_ENABLED";
    public static final String KEY_HEADER_STATE =
            TAG + ".HEADER_STATE";
    public static final String KEY_IS_SEARCH_VIEW_EVENT_FIRED =
            TAG + ".IS_SEARCH_VIEW_EVENT_FIRED";

    public SearchInfoProvider searchInfoProvider;
    public SearchQueryProvider searchQueryProvider;

    /**
     * Last query handled; onQuery compares new queries with it, and onSaveInstanceState stores it
     * for onViewCreated to compare.
     */
    public String query;

    /**
     * Set when results-view tracking fires and cleared only when a different query arrives, so the
     * same query is not reported twice.
     */
    public boolean searchViewEventFired;

    /**
     * Created in onViewCreated and registered only between onStart and onStop.
     */
    public NetworkStateChangeManager.Receiver networkStateReceiver;

    public CorrelatorProvider correlatorProvider;

    /**
     * Ad divider variant whose line stops short of both ends by the big card corner radius.
     */
    public static class AdsDividerSearchResultDecoration extends AdsDividerDecoration {

        public final int cornerRadius;

        public AdsDividerSearchResultDecoration(@NonNull Context context,
                                                @NonNull RecyclerView.Adapter<?> adapter) {
            super(context, adapter);

            cornerRadius = (int) context.getResources().getDimension(R.dimen.card_corner_radius_big);
        }

        @Override
        public void onDrawDividerHorizontal(Canvas c, View child, float left, float top, float width,
                                            Paint paint, RecyclerView.ViewHolder holder, RecyclerView parent) {
            // Example: left 0, width 400 and a radius of 16 draw the line from 16 to 384.
            c.drawLine(left + cornerRadius, top, left + width - cornerRadius, top, paint);
        }
    }

    public static class AdsDividerDecoration extends ItemDividerDecoration {

        public final RecyclerView.Adapter<?> adapter;

        public AdsDividerDecoration(@NonNull Context context, @NonNull RecyclerView.Adapter<?> adapter) {
            super(context, R.color.divider_color5, R.dimen.list_divider_height);
            this.adapter = adapter;
        }

        @Override
        public boolean applyDivider(int viewType, int position) {
            // Applies only under native ad rows and never at the last two positions; with 6 items,
            // only positions 0 to 3 qualify.
            return NativeAdFactory.isNativeAdViewType(viewType) && (position < adapter.getItemCount() - 2);
        }
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> ADS_LOADER_CALLBACKS =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>() {

                @Override
                public Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> onCreateLoader(int id, Bundle args) {
                    if (id == LOADER_ID_NATIVE_ADS) {
                        // Each generated position gets its own slot parameters below, keyed by its
                        // index in the array.
                        int[] positions = AdUtils.generatePositions(1);

                        AdOptions.Builder adOptionsBuilder = new AdOptions.Builder(Ad.SEARCH_AD_UNIT)
                                .setExpectedPositions(positions)
                                .setLocation(getLocationProvider().getLocation())
                                .setContentUrl(AdManager.getContentUrlSearch())
                                .setCorrelator(getAdsCorrelator())
                                .setTrackingAllowed(isDisplayable());

                        Bundle params = new Bundle(1);
                        params.putString("ugc", "1");
                        adOptionsBuilder.setExtraParams(params);

                        for (int i = 0; i < positions.length; i++) {
                            final int position = positions[i];
                            adOptionsBuilder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(position));
                        }

                        return new NativeAdLoader(getActivity(), adOptionsBuilder.build());
                    }
                    // Any other id yields no loader.
                    return null;
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader) {
                    // The host check skips adapter updates once the fragment is no longer
                    // attached.
                    if (loader.getId() == LOADER_ID_NATIVE_ADS && getHost() != null) {
                        setNativeAd(null);
                    }
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader, LoaderResponse<List<PregnancyFeed.DFPAdEntry>> data) {
                    final int loaderId = loader.getId();
                    if (loaderId == LOADER_ID_NATIVE_ADS && getHost() != null) {
                        // The ad is set even when loading failed, so a null result clears the
                        // current ad.
                        setNativeAd(data.getData());
                        if (data.getException() != null) {
                            // Destroying a failed loader lets a later non-forced restartAdsLoader
                            // create a new one, since that path starts a loader only when none
                            // exists.
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(CommunitySearchBaseFragment.this),
                                    loaderId);
                        }
                    }
                }
            };


    public final OnNativeAdCloseListener adCloseListener = new OnNativeAdCloseListener() {
        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry entry) {
            trackCloseAd();
        }
    };

    void restartAdsLoader(LoaderManager loaderManager, boolean force) {
        // With force, the loader restarts unconditionally; without it, a loader starts only if
        // none is registered, so a connectivity change keeps an already loaded ad.
        if (isAdsEnabled() && (force || loaderManager.getLoader(LOADER_ID_NATIVE_ADS) == null)) {
            loaderManager.restartLoader(LOADER_ID_NATIVE_ADS, null, ADS_LOADER_CALLBACKS);
        }
    }

    void setNativeAd(@Nullable List<PregnancyFeed.DFPAdEntry> items) {
        // Only the first entry is used; a null or empty list clears the ad.
        PregnancyFeed.AbstractAdEntry adGridItem = (items == null || items.isEmpty()) ? null : items.get(0);
        //noinspection ConstantConditions
        getAdapter().setAd(adGridItem);
    }

    public final Bundle createSearchArguments(@NonNull String text, int page, boolean autocorrectEnabled) {
        // These four values are read back by onCreateLoader(int, Bundle), and the account comes
        // from the cached state.
        Bundle args = new Bundle(4);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_PAGE, page);
        args.putBoolean(KEY_AUTOCORRECT_ENABLED, autocorrectEnabled);
        return args;
    }

    @Nullable
    public Correlator getAdsCorrelator() {
        // Resolved on first use and reused for later ad requests.
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        return correlatorProvider.get();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks are resolved here because onViewCreated and the tracking methods use
        // them.
        searchInfoProvider = CallbackUtils.getCallback(this, SearchInfoProvider.class);
        searchQueryProvider = CallbackUtils.getCallback(this, SearchQueryProvider.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the flag keeps a recreated fragment from reporting the same results view
            // again.
            searchViewEventFired = savedInstanceState.getBoolean(KEY_IS_SEARCH_VIEW_EVENT_FIRED);
        }
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        if (isAdsEnabled()) {
            recyclerView.addItemDecoration(new AdsDividerDecoration(
                    recyclerView.getContext(), recyclerView.getAdapter()));
        }
        recyclerView.addItemDecoration(new MaxWidthDecoration(recyclerView.getResources()
                .getDimensionPixelSize(R.dimen.feed_content_max_width)));
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Data>>> onCreateLoader(int id, Bundle args) {
        Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
        String text = args.getString(KEY_TEXT);
        int page = args.getInt(KEY_PAGE);
        boolean autocorrectEnabled = args.getBoolean(KEY_AUTOCORRECT_ENABLED);
        // Unpacks the bundle built by createSearchArguments and passes the values, together with
        // the raw args, to the subclass overload.
        return onCreateLoader(getActivity(), account, text, page, args, autocorrectEnabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        searchQueryProvider.unregisterQueryListener(this);
    }

    @Override
    public boolean onLoad(int page) {
        final String query = searchQueryProvider.getQuery();
        // With an empty or null query, nothing is loaded and false is returned.
        if (!TextUtils.isEmpty(query)) {
            final Bundle args = createSearchArguments(query, page,
                    searchQueryProvider.isAutocorrectEnabled());
            return loadPage(args);
        }
        return false;
    }

    @Override
    public void onQuery(@NonNull String text) {
        // Only a changed query re-arms results-view tracking.
        if (!TextUtils.equals(query, text)) {
            searchViewEventFired = false;
        }
        query = text;
        Adapter adapter = getAdapter();
        // Emptying the adapter first removes the previous query's pages before loader 159 is
        // destroyed and the page helper is reset and told to load.
        adapter.setPages(Collections.emptyList());

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        LoaderUtils.destroyLoader(loaderManager, 159);
        BasicPageLoadHelper helper = getPageLoadHelper();
        helper.reset();
        helper.load();

        // Ads are force-restarted, so each new query makes a fresh ad request.
        restartAdsLoader(loaderManager, true);
    }

    @Override
    public void onQueryCorrected(String text) {
        trackSearchOverrideAutocorrect();
        // Resubmits the chosen text through the query provider, with false as the second argument.
        searchQueryProvider.submitQuery(text, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TEXT, query);
        Adapter adapter = getAdapter();
        outState.putParcelable(KEY_HEADER_STATE, adapter.getState());
        outState.putBoolean(KEY_IS_SEARCH_VIEW_EVENT_FIRED, searchViewEventFired);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is already set here because onViewCreated runs before onStart.
        NetworkStateChangeManager.register(getActivity(), networkStateReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkStateChangeManager.unregister(getActivity(), networkStateReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchQueryProvider.registerQueryListener(this);

        AdUtils.addDebugInfo(getRecyclerView());

        // When connectivity returns, ads restart without force, which starts a loader only if none
        // is registered.
        networkStateReceiver = NetworkStateChangeManager.newReceiver(new NetworkStateChangeManager.Callback() {
            @Override
            public void onConnectivityChanged(boolean connected) {
                if (connected) {
                    restartAdsLoader(LoaderManager.getInstance(CommunitySearchBaseFragment.this), false);
                }
            }
        });
        // Obtain the location provider up front so it is ready when ads are requested
        getLocationProvider();

        String savedQuery = (savedInstanceState != null) ?
                savedInstanceState.getString(KEY_TEXT) : null;
        String providerQuery = searchQueryProvider.getQuery();

        // Equal queries, including both null, let loading resume without a reset while ads are
        // force-restarted; a different non-empty provider query goes through onQuery, and
        // otherwise nothing loads.
        if (TextUtils.equals(savedQuery, providerQuery)) {
            query = providerQuery;
            getPageLoadHelper().load();

            restartAdsLoader(LoaderManager.getInstance(this), true);
        } else if (!TextUtils.isEmpty(providerQuery)) {
            onQuery(providerQuery);
        }
    }

    public void setContentWidth(@NonNull RecyclerView recyclerView) {
        final Resources res = recyclerView.getResources();
        final int width = res.getDimensionPixelSize(R.dimen.feed_content_max_width);
        // A zero dimension leaves the layout params untouched; otherwise the list's own width is
        // fixed to the max content width.
        if (width != 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.width = width;
            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void setMenuVisibility(boolean v) {
        super.setMenuVisibility(v);
        // Fires view tracking when the page becomes visible with results already present, unless
        // it has already fired for this query.
        if (v && !searchViewEventFired && !(getAdapter() == null || getAdapter().getFeed().isEmpty())) {
            trackViewSearchResults();
        }
    }

    public boolean isAdsEnabled() {
        // Overridable switch; as shown it is always true, so ad loading and ad decorations run.
        return true;
    }

    public void trackCloseAd() {
        getTrackingManager().trackTapHideAd("Search", "Search");
    }

    public void trackSearchAutocorrected() {
        // Marking the event on the provider stops onFeed from reporting autocorrection again while
        // that flag stays set.
        searchInfoProvider.setAutocorrectTrackingEventFired(true);
        getTrackingManager().trackSearchAutocorrect(searchInfoProvider.getSearchMethod());
    }

    public void trackSearchOverrideAutocorrect() {
        getTrackingManager().trackSearchOverrideAutocorrect(searchInfoProvider.getSearchMethod());
    }

    public void trackTapSearchResults(int entryPosition) {
        getTrackingManager().trackSearchTapResult(searchInfoProvider.getSearchMethod(),
                getTrackingSearchResultType(), entryPosition + 1);
    }

    public void trackViewSearchResults() {
        searchViewEventFired = true;
        getTrackingManager().trackSearchViewResults(searchInfoProvider.getSearchMethod(),
                getTrackingSearchResultType());
    }

    @Override
    public void onAdapterCreated(@NonNull Adapter adapter) {
        super.onAdapterCreated(adapter);
        // The adapter reports corrected-query taps to onQueryCorrected and ad closes to
        // adCloseListener.
        adapter.setQueryCorrectedListener(this);
        adapter.setOnAdCloseListener(adCloseListener);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onFeed(@NonNull Adapter adapter,
                       @NonNull Loader<LoaderResponse<FeedPage<Data>>> loader,
                       @NonNull LoaderResponse<FeedPage<Data>> response,
                       @Nullable FeedPage<Data> feed) {
        // Adjust adapter first
        if (response instanceof SearchPagedLoaderResponse) {
            SearchPagedLoaderResponse feedResponse = (SearchPagedLoaderResponse) response;
            final int headerType;
            // The header type comes from the response: a default response gives 3, a non-empty
            // corrected query gives 5, and anything else gives 4. For example, a non-default
            // response that carries corrected text yields 5, which then triggers autocorrect
            // tracking below.
            if (feedResponse.isDefaultResponse()) {
                headerType = 3;
            } else {
                if (!TextUtils.isEmpty(feedResponse.getCorrectedQueryText())) {
                    headerType = 5;
                } else {
                    headerType = 4;
                }
            }
            adapter.setHeader(headerType, feedResponse.getQueryText(), feedResponse.getCorrectedQueryText());
        }
        super.onFeed(adapter, loader, response, feed);
        // Without a feed, no tracking fires.
        if (feed == null) {
            return;
        }
        // Complements setMenuVisibility: whichever sees visible results first fires the view
        // event, and the flag stops the other.
        if (!searchViewEventFired && isMenuVisible()) {
            trackViewSearchResults();
        }
        if (!searchInfoProvider.isAutocorrectTrackingEventFired() &&
                adapter.getHeaderType() == 5) {
            trackSearchAutocorrected();
        }
    }

    @Override
    public void onRestoreFeed(@NonNull Adapter adapter, @NonNull MergedFeed<Data> feed,
                              @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The header state is restored before super applies the restored feed.
            adapter.restoreState(savedInstanceState.getParcelable(KEY_HEADER_STATE));
        }
        super.onRestoreFeed(adapter, feed, savedInstanceState);
    }

    @NonNull
    public LocationProvider getLocationProvider() {
        return LocationProviderFragment.get(this);
    }

    /**
     * Label sent with tap and view tracking events.
     */
    public abstract String getTrackingSearchResultType();

    /**
     * Called with the values unpacked from the argument bundle, and returns the loader for that
     * query and page.
     */
    public abstract Loader<LoaderResponse<FeedPage<Data>>> onCreateLoader(@NonNull Context context,
                                                                          @Nullable Account account,
                                                                          @NonNull String text,
                                                                          int page,
                                                                          Bundle args,
                                                                          boolean autocorrectEnabled);
}
