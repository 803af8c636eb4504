/*
 * Runs the baby feed screen for one age stage. It turns the account's due date and active child
 * into a screen id. It then loads that screen's article summary through the fragment's
 * LoaderManager. Once the summary arrives, it starts the loaders for recommended products, ads,
 * the video playlist, daily reads and the promo widget. Each result goes into the shared
 * TodayAdapter, mostly through updateLayout, so a list resting at the top stays there.
 * onViewCreated must run initAdsConfig before initUI and create the video helpers before
 * updateScreen, because the adapter and loaders read those fields. Clicks from the list come back
 * through weekByWeekCallback, feedingTrackerCallback and joinGroupClickListener.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ZenneZoConfig;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.Correlator;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.NativeProduct;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.AddShallowEntryCommand;
import com.zennezo.content.commands.CommunityGroupActionCommand;
import com.zennezo.content.commands.RemoveShallowEntryCommand;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.loaders.GroupStatusLoader;
import com.zennezo.content.loaders.ShallowEntriesLoader;
import com.zennezo.content.loaders.VideoStatusLoader;
import com.zennezo.content.model.DailyFeedMode;
import app.ads2.AdPlacement;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.ShallowEntry;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapper;
import com.zennezo.feeding.FeedingToolNewBadgeDecoration;
import com.zennezo.feeding.NewBadgeManager;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.BottleActivity;
import com.zennezo.net.loaders.ChildWeekSummaryLoader;
import com.zennezo.net.loaders.GlobalLinkListWidgetLoader;
import com.zennezo.net.loaders.GroupCommunityFeaturedGroupsLoader;
import com.zennezo.net.loaders.PregnancyServerContentFeedV2Loader;
import com.zennezo.net.loaders.RecommendedProductsArticleLoader;
import com.zennezo.net.loaders.VideoPlaylistLoader;
import com.zennezo.promomodule.FeedPromoModule;
import com.zennezo.promomodule.FeedPromoModuleLoader;
import com.zennezo.promomodule.ModuleMatcher;
import com.zennezo.promomodule.RecommendedProductsShoppingLinksModule;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.ProductTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.AppBarProvider;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.DailyReadsActivity;
import com.zennezo.ui.DeepDailyTipsActivity;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.WeakSnackbarCallback;
import com.zennezo.ui.WebViewActivity;
import com.zennezo.ui.adapter.BabyFeedingTrackerCallback;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.TodayAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.decoration.DailyReadsItemDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.decoration.MyPregnancyAdsItemDecoration;
import com.zennezo.ui.feeding.FeedingActivity;
import com.zennezo.ui.feeding.GetLastFeedingsLoader;
import com.zennezo.ui.feeding.TickCallback;
import com.zennezo.ui.feeding.Ticker;
import com.zennezo.ui.fragment.dialogs.WelcomeGroupDialog;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.Observer;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * screenId chooses the stage on display, which may differ from the stage matching today's date.
 * isCurrentScreen compares the two, and several loaders run only when they match.
 */
public class TodayFragment extends BaseAccountFragment {

    /**
     * Each Bundle key below is this tag with a suffix appended, so they share one prefix.
     */
    public static final String TAG = FragmentUtils.getTag(TodayFragment.class);

    public static final String TAG_DIALOG_WELCOME = TAG.concat(".TAG_DIALOG_WELCOME");

    /**
     * Used in three places: the fragment arguments from getInstance, the saved instance state, and
     * the loader args built in loadContent.
     */
    public static final String SCREEN_ID = TAG.concat(".SCREEN_ID");

    public static final String GROUP = TAG.concat(".GROUP");

    public static final String ARTICLE = TAG.concat(".ARTICLE");

    public static final String ADAPTER_STATE = TAG.concat(".ADAPTER_STATE");

    public static final String PRODUCT_URL = TAG.concat(".PRODUCT_URL");

    public static final String DAILY_TIP_ORDER_POSITION = TAG.concat(".DAILY_TIP_ORDER_POSITION");

    public static final String PLAYLIST_ID = TAG.concat(".PLAYLIST_ID");

    public static final String VIDEO_SHARE_URL = TAG.concat(".VIDEO_SHARE_URL");

    /**
     * Carries the value computed in updateScreen into the summary loader's args.
     */
    public static final String MAX_DAILY_TIP_ORDER = TAG.concat(".MAX_DAILY_TIP_ORDER");

    /**
     * Also compared against the running link list loader's widget id in loadPromoWidget to decide
     * whether to restart it.
     */
    public static final String PROMO_WIDGET_ID = TAG.concat(".PROMO_WIDGET_ID");

    /**
     * Read by the last feedings loader; loadContent fills it from activeChildLocalId.
     */
    public static final String ACTIVE_LOCAL_CHILD_ID = TAG.concat(".ACTIVE_LOCAL_CHILD_ID");

    /**
     * Holds the group guid sent to the featured discussions loader; loadFeaturedDiscussions always
     * puts the same literal value here.
     */
    public static final String COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID =
        TAG.concat(".COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID");

    //
    // Loader Ids
    //
    private static final int LOADER_ID_PREGNANCY_SUMMARY = 0;
    /**
     * Daily reads feed; loadDailyReads starts it only after the summary has loaded, and only for
     * the current screen.
     */
    private static final int LOADER_ID_CONTENT_FEED = 1;
    private static final int LOADER_ID_VIDEO_PLAYLIST = 2;
    /**
     * Used by videoStatusHelper; loadVideoStatus destroys it when there are no video ids or no
     * local user.
     */
    private static final int LOADER_ID_VIDEO_STATUS = 3;
    private static final int LOADER_ID_SHALLOW_ENTRIES = 4;
    private static final int LOADER_ID_RECOMMENDED_PRODUCTS = 5;
    /**
     * Restarted each time the adapter accepts a new recommended products article, and destroyed
     * when that article is null.
     */
    private static final int LOADER_ID_RECOMMENDED_PRODUCT_ADS = 6;
    /**
     * Native ads and display ads use the same args. loadAds restarts only one of them, depending
     * on bannerNativeDesignAdsEnabled.
     */
    private static final int LOADER_ID_NATIVE_ADS = 7;
    private static final int LOADER_ID_LINK_LIST = 8;
    private static final int LOADER_ID_PROMO_MODULE = 9;
    private static final int LOADER_ID_LAST_FEEDING = 10;
    private static final int LOADER_ID_FEATURED_DISCUSSIONS = 11;
    private static final int LOADER_ID_DISPLAY_ADS = 12;
    /**
     * Started with initLoader. An existing loader under this id is reused and keeps its first args
     * until it is destroyed.
     */
    private static final int LOADER_ID_JOIN_GROUP = 13;

    //
    // Auth prompt request codes
    //
    private static final int REQUEST_AUTH_EDIT_PROFILE = 1;
    private static final int REQUEST_AUTH_JOIN_GROUP = 2;

    /**
     * Every activity started from this fragment uses this one request code; onActivityResultCompat
     * only hands results to the superclass.
     */
    private static final int REQUEST_CODE_OPEN = 49374;

    /**
     * Clamped to zero in updateAccountFields, so a negative value from the controller never
     * reaches the adapter.
     */
    public int childPassedDays;
    /**
     * Unlike childPassedDays, this is stored without clamping.
     */
    public int childPassedMonths;
    public View progressView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TodayAdapter adapter;
    /**
     * Restored from saved state in restoreState, handed to the adapter in initUI, and cleared
     * before each screen move.
     */
    public MyPregnancyAdapterState adapterState;
    /**
     * Starts from the arguments or the saved state. updateAccountFields replaces it when the child
     * or due date changes, or when the current value is not a valid screen id.
     */
    public int screenId;
    /**
     * Reset to null by ErrorSnackbarCallback once this exact snackbar is dismissed.
     */
    public CustomSnackbar errorSnackbar;
    /**
     * Null until the summary loader delivers, and again after a failed load. Tracking, ads and
     * several click handlers branch on it.
     */
    public NativeArticleContentWrapper articleContent;
    public ChromeCustomTabs customTabs;
    /**
     * Created in onAttach so that onCreate and the lifecycle forwards below can use it.
     */
    public FeedScrollTracker scrollTracker;
    /**
     * Set to null when the screen is not the current one; loadVideoStatus reads it to collect
     * video ids.
     */
    public List<PregnancyFeed.Entry> dailyReads;
    public List<PregnancyFeed.VideoEntry> videos;
    @Nullable
    public CustomSnackbar undoSnackbar;
    public VideoStatusLoader.Helper videoStatusHelper;
    public LocationProvider locationProvider;
    public RecommendedProductAdLoaderCallback recommendedProductAdCallback;
    /**
     * Generated in initAdsConfig with one entry per content position from remote config, so its
     * length matches adsSkipModulesNumbers.
     */
    public int[] adsPositions;
    /**
     * Remote config content positions. Ads are requested only when this array and adsPositions are
     * both non-empty.
     */
    public int[] adsSkipModulesNumbers;
    public NativeAdStrategy nativeAdStrategy;
    /**
     * When true, loadAds uses the display ads loader; when false, it uses the native ads loader.
     */
    public boolean bannerNativeDesignAdsEnabled;
    /**
     * Created lazily by getAdsCorrelatorProvider and refreshed whenever the article content object
     * changes.
     */
    public CorrelatorProvider correlatorProvider;
    public AppBarProvider appBarProvider;
    /**
     * Created in onCreateView, attached in onViewCreated and detached in onDestroyView. It
     * receives the screen id and the title.
     */
    public TodayFragmentNavigationCollapseListener navigationListener;
    /**
     * Built in onCreate. tickCallback starts it when a callback registers and stops it when the
     * last one unregisters.
     */
    public Ticker ticker;
    public VideoPlaylistLoader.Helper videoPlaylistHelper;
    /**
     * Recomputed in updateScreen before loadContent copies it into the summary loader args.
     */
    public int maxDailyTipOrder;
    // Promo module waiting for the article content to load
    public FeedPromoModule pendingPromoModule;
    /**
     * Rebuilt from the due date on every updateAccountFields call; the day, month and screen id
     * values come from it.
     */
    public PregnancyController pregnancyController;
    /**
     * Long.MIN_VALUE marks an unknown due date, so the first real value is not treated as a
     * change.
     */
    public long dueDate = Long.MIN_VALUE;
    public long expectedDueDate = Long.MIN_VALUE;
    /**
     * -1 means no account. The same sentinel is used for the local id below, and
     * updateAccountFields skips child change detection while it is -1.
     */
    public long activeChildServerId = -1L;
    public long activeChildLocalId = -1L;
    /**
     * Holds view lifecycle listeners from the adapter; onDestroyView notifies them and then drops
     * them.
     */
    public final LifecycleListenerObserver lifecycleObserver = new LifecycleListenerObserver();
    /**
     * Starts at the same fallback used when reading the account setting; onViewCreated and
     * onAccountDataChanged refresh it.
     */
    public String measurementSystem = "i";
    /**
     * Ticker callbacks registered through tickCallback; each tick fans out to all of them.
     */
    public final Observer<Ticker.Callback> tickObservers = new Observer<>(Ticker.Callback.class);
    /**
     * Reused for every calculateMaxAvailableDailyTipOrder call instead of creating a new Calendar
     * each time.
     */
    public final Calendar calendar = Calendar.getInstance();

    /**
     * Handles taps on a community group in the feed: the card opens the community screen, and the
     * action button joins.
     */
    public final EntryClickListener2<Group> joinGroupClickListener = new EntryClickListener2<Group>() {
        @Override
        public void onEntryClick(View view, Group group) {
            final Intent intent = CommunityActivity.createIntent(view.getContext(), group.getLink());
            startActivity(intent);
        }

        @Override
        public void onActionClick(View view, Group item) {
            // A signed-out user gets an auth prompt with the group in its extras. After sign-in,
            // onAuthorizationComplete reads the group back and joins.
            if (getCached().isAuthorized()) {
                joinGroup(item);
            } else {
                Bundle args = new Bundle(1);
                args.putParcelable(TodayFragment.GROUP, item);
                requestAuthPrompt(REQUEST_AUTH_JOIN_GROUP, args);
            }
        }
    };

    /**
     * Loads the join status for the featured discussions group; the result becomes the adapter's
     * group status.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>>
        groupStatusCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>>() {
        @Override
        public @NonNull
        Loader<LoaderResponse<GroupStatus>> onCreateLoader(int id, Bundle args) {
            Loader<LoaderResponse<GroupStatus>> loader = null;
            if (id == LOADER_ID_JOIN_GROUP) {
                // The args come from buildGroupStatusArgs, which adds the local user id and the
                // group to a copy of the fragment arguments.
                long userId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                loader = new GroupStatusLoader(requireContext(), userId,
                    (Group) args.getParcelable(GROUP));
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<GroupStatus>> loader,
                                   LoaderResponse<GroupStatus> data) {
            if (loader.getId() == LOADER_ID_JOIN_GROUP) {
                setGroupStatus(data.getData());
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<GroupStatus>> loader) {
        }
    };

    /**
     * Loads the article summary for screenId. Its result drives every other content loader through
     * onArticleContentLoaded.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticleContentWrapper>>
        articleContentCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticleContentWrapper>>() {
        @Override
        public Loader<LoaderResponse<NativeArticleContentWrapper>>
        onCreateLoader(int id, Bundle args) {
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            int screenId = args.getInt(SCREEN_ID);
            int maxDailyTipOrder = args.getInt(MAX_DAILY_TIP_ORDER);
            // Falls back to the same Long.MIN_VALUE sentinel the fragment uses for an unknown due
            // date.
            long dueDate = args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, Long.MIN_VALUE);
            Loader<LoaderResponse<NativeArticleContentWrapper>> loader = null;
            if (id == LOADER_ID_PREGNANCY_SUMMARY) {
                loader = new ChildWeekSummaryLoader(requireContext(), account, screenId,
                    maxDailyTipOrder, dueDate);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<NativeArticleContentWrapper>> loader,
                                   LoaderResponse<NativeArticleContentWrapper> response) {
            // Skips delivery once the fragment has no host, because the steps below need the
            // LoaderManager, the adapter and a context.
            if (loader.getId() == LOADER_ID_PREGNANCY_SUMMARY && getHost() != null) {
                NativeArticleContentWrapper data = response.getData();
                // On failure the loader is destroyed, so the next initLoader creates a new one
                // instead of re-delivering the failed result. A snackbar then offers a retry.
                if (response.getException() != null || data == null) {
                    final LoaderManager loaderManager = LoaderManager.getInstance(TodayFragment.this);
                    LoaderUtils.destroyLoader(loaderManager, loader.getId());
                    showErrorSnackbar(response.getMessage());
                }
                // Runs on success and failure alike. A null wrapper clears the adapter's article
                // content and makes the dependent loaders clear or destroy their data.
                onArticleContentLoaded(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<NativeArticleContentWrapper>> loader) {
        }
    };

    /**
     * Loads the daily reads for the active child. Only loadDailyReads starts it, and only for the
     * current screen.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>
        contentFeedCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>() {
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.Entry>>>
            onCreateLoader(int id, Bundle args) {
            Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader = null;
            if (id == LOADER_ID_CONTENT_FEED) {
                Context context = requireContext();
                Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                long userId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, -1);
                long childId = args.getLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, -1);
                long dueDate = args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE);
                // Missing tracking consent defaults to allowed here; the other loaders below read
                // the flag the same way.
                boolean trackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
                loader = new PregnancyServerContentFeedV2Loader(context, DailyFeedMode.CHILD,
                    account, userId, childId, dueDate, trackingAllowed);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader,
                                   LoaderResponse<List<PregnancyFeed.Entry>> response) {
            if (loader.getId() == LOADER_ID_CONTENT_FEED && getHost() != null) {
                // On error the adapter keeps its last daily reads. Destroying the loader makes the
                // next load start fresh.
                if (response.getException() == null) {
                    onDailyReadsLoaded(response.getData());
                } else {
                    final LoaderManager loaderManager = LoaderManager.getInstance(TodayFragment.this);
                    LoaderUtils.destroyLoader(loaderManager, loader.getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) {
        }
    };

    /**
     * Loads the recommended products article and its shopping links module for the URL found in
     * the summary.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>>
        recommendedProductsCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>>() {
        @Override
        public @NonNull
        Loader<LoaderResponse<NativeArticle>> onCreateLoader(int id,
            @Nullable Bundle args) {
            Loader<LoaderResponse<NativeArticle>> loader = null;
            if (id == LOADER_ID_RECOMMENDED_PRODUCTS) {
                Context context = requireContext();
                Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                String productsUrl = args.getString(PRODUCT_URL);
                boolean trackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
                // The parenting matcher is handed to the loader, so the shopping links module is
                // chosen with the same rules as the feed promo.
                ModuleMatcher.Matcher matcher = ModuleMatcher.newParentingMatcher(requireContext());
                loader = new RecommendedProductsArticleLoader(context, account, productsUrl,
                    trackingAllowed, null, matcher);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<NativeArticle>> loader,
                                   LoaderResponse<NativeArticle> response) {
            // Only the extended response type carries the shopping links module; any other
            // response is ignored and leaves the adapter unchanged.
            if (loader.getId() == LOADER_ID_RECOMMENDED_PRODUCTS
                && response instanceof RecommendedProductsArticleLoader.ExtendedLoaderResponse) {
                RecommendedProductsArticleLoader.ExtendedLoaderResponse extendedResponse =
                    (RecommendedProductsArticleLoader.ExtendedLoaderResponse) response;
                onRecommendedProductsLoaded(response.getData(),
                    extendedResponse.getRecommendedProductsShoppingLinksModule());
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<NativeArticle>> loader) {
        }
    };

    /**
     * Loads the candidate promo modules; at most one of them becomes the feed's link list widget.
     */
    public final LoaderManager.LoaderCallbacks<List<FeedPromoModule>>
        promoModuleCallbacks = new LoaderManager.LoaderCallbacks<List<FeedPromoModule>>() {
        @Override
        public Loader<List<FeedPromoModule>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_PROMO_MODULE) {
                Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                return new FeedPromoModuleLoader(requireContext(), account);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<List<FeedPromoModule>> loader, List<FeedPromoModule> modules) {
            // The matcher picks one module from the list. With no match, the promo slot is
            // cleared.
            ModuleMatcher.Matcher matcher = ModuleMatcher.newParentingMatcher(requireContext());
            FeedPromoModule module = (FeedPromoModule) matcher.match(modules);
            if (module != null) {
                loadPromoWidget(module);
                return;
            }
            adapter.setPromo(null);
        }

        @Override
        public void onLoaderReset(Loader<List<FeedPromoModule>> loader) {

        }
    };

    /**
     * Loads the link list widget for the promo module picked above.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>
        linkListWidgetCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>() {
        @Override
        public Loader<LoaderResponse<LinkListWidget>> onCreateLoader(int id, @Nullable Bundle args) {
            String playlistOrWidgetId = args.getString(PROMO_WIDGET_ID);
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            boolean trackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
            if (id == LOADER_ID_LINK_LIST) {
                return new GlobalLinkListWidgetLoader(requireContext(), account, playlistOrWidgetId,
                    trackingAllowed);
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<LinkListWidget>> loader,
                                   LoaderResponse<LinkListWidget> response) {
            // The data may be null, and then setPromo clears the promo card. updateLayout keeps a
            // top-resting list pinned.
            updateLayout(() -> adapter.setPromo(response.getData()));
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<LinkListWidget>> loader) {
        }
    };

    /**
     * Loads the signed-in user's recently viewed history entries from the history content URI.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<ShallowEntry>>>
        shallowEntriesCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<List<ShallowEntry>>>() {
        @Override
        public Loader<LoaderResponse<List<ShallowEntry>>> onCreateLoader(int id, Bundle args) {
            Loader<LoaderResponse<List<ShallowEntry>>> loader = null;
            if (id == LOADER_ID_SHALLOW_ENTRIES) {
                // The user id comes from loadContent, which starts this loader only when the local
                // user id is positive.
                loader = new ShallowEntriesLoader(getActivity(), WTEContract.History.CONTENT_URI,
                    args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID));
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<ShallowEntry>>> loader,
                                   LoaderResponse<List<ShallowEntry>> data) {
            // A null response is ignored, but a response holding null data still reaches
            // onRecentlyViewedLoaded.
            if (loader.getId() == LOADER_ID_SHALLOW_ENTRIES && data != null) {
                onRecentlyViewedLoaded(data.getData());
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<ShallowEntry>>> loader) {
        }
    };

    /**
     * Requests native ads for the feed's ad positions. Every position gets its own slot
     * parameters, and cover media is added only when the strategy supports it.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>
        nativeAdsCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>() {
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>
        onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_NATIVE_ADS) {
                final Context context = getContext();
                AdOptions.Builder aob = createAdOptionsBuilder(args);

                // The expected positions are the adsPositions from initAdsConfig, so the adapter
                // and the loader agree on where ads go.
                aob.setExpectedPositions(adsPositions);
                aob.setAdChoicesPosition(AdUtils.getAdChoices(requireContext()));
                putAdsSlotParams(aob);

                if (nativeAdStrategy.isCoverSupported()) {
                    aob.setCoverMediaEnabledPositions(adsPositions);
                }
                return new NativeAdLoader(context, aob.build());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader,
                                   LoaderResponse<List<PregnancyFeed.DFPAdEntry>> data) {
            final int loaderId = loader.getId();

            if (loaderId == LOADER_ID_NATIVE_ADS) {
                // An error clears the native ads in the adapter. The loader is destroyed only
                // while the fragment is still hosted.
                if (data.getException() == null) {
                    List<PregnancyFeed.DFPAdEntry> ads = data.getData();
                    onNativeAdsLoaded(ads);
                } else {
                    onNativeAdsLoaded(null);
                    if (getHost() != null) {
                        final LoaderManager loaderManager = LoaderManager.getInstance(TodayFragment.this);
                        LoaderUtils.destroyLoader(loaderManager, loaderId);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader) {
            // A reset also clears the ads, so the adapter never keeps entries from a discarded
            // loader.
            onNativeAdsLoaded(null);
        }
    };

    /**
     * Requests banner ads that use the native design at the same positions. It is used instead of
     * the native ads loader when that setting is on.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>
        displayAdsCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {

        @Override
        @NonNull
        public Loader<LoaderResponse<List<BannerAdRequest>>>
        onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_DISPLAY_ADS) {
                AdOptions.Builder aob = createAdOptionsBuilder(args);
                aob.setBannerNativeDesignPositions(adsPositions);
                putAdsSlotParams(aob);
                return new DisplayAdRequestsLoader(requireContext(), aob.build());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<BannerAdRequest>>> loader,
                                   LoaderResponse<List<BannerAdRequest>> data) {
            final int loaderId = loader.getId();

            if (loaderId == LOADER_ID_DISPLAY_ADS) {
                // Whatever data came back is applied even on error, and only afterwards is the
                // loader destroyed.
                List<BannerAdRequest> ads = data.getData();
                onBannerAdsLoaded(ads);

                if (data.getException() != null) {
                    final LoaderManager loaderManager = LoaderManager.getInstance(TodayFragment.this);
                    LoaderUtils.destroyLoader(loaderManager, loaderId);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
            int loaderId = loader.getId();
            if (loaderId == LOADER_ID_DISPLAY_ADS) {
                onBannerAdsLoaded(null);
            }
        }
    };

    /**
     * Loads recent feeding activities for the active child. It also decides whether the featured
     * discussions card is shown.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<Activity>>>
        lastFeedingsCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<List<Activity>>>() {

        @Override
        @NonNull
        public Loader<LoaderResponse<List<Activity>>> onCreateLoader(int id, @Nullable Bundle args) {
            if (id == LOADER_ID_LAST_FEEDING && args != null) {
                long localUserId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                long activeChildId = args.getLong(ACTIVE_LOCAL_CHILD_ID);
                return new GetLastFeedingsLoader(requireContext(), localUserId, activeChildId);
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<List<Activity>>> loader,
            LoaderResponse<List<Activity>> data) {
            List<Activity> activities = data.getData();
            final List<Activity> feedingActivities = new ArrayList<>();

            // Both cutoffs below are measured back from the end of today, not from the current
            // time.
            final Calendar today = Calendar.getInstance();
            DateTrimmer.toEndDay(today);
            // Two weeks back from the end of today
            long lastFeedingTimeout = today.getTimeInMillis() - 1209600000L;
            Activity lastFeeding = null;

            // One pass builds the displayed list and finds a qualifying feeding. lastFeeding ends
            // as the last match in list order, not necessarily the newest one. For example, a type
            // 3 activity started ten days before the end of today is left out of
            // feedingActivities, since it is older than a week. It still counts as lastFeeding
            // because it falls within two weeks.
            for (Activity activity : activities) {
                // Activities of type 3 are kept for one week only
                if (activity.getActivityType() != 3
                    || activity.getStartDate() > today.getTimeInMillis() - 604800000L) {
                    feedingActivities.add(activity);
                }
                if ((activity.getActivityType() == 3 || activity.getActivityType() == 1)
                    && lastFeedingTimeout < activity.getStartDate()) {
                    lastFeeding = activity;
                }
            }

            // The adapter may not exist yet, so this update is skipped until the view is built.
            if (adapter != null) {
                updateLayout(() -> adapter.setFeedingActivities(feedingActivities));
            }

            // With a qualifying feeding, the scroll tracker is told and the discussions are
            // fetched. Without one, both are turned off and the card is cleared, but only when the
            // adapter exists.
            if (lastFeeding != null) {
                setFeaturedDiscussionsEnabled(true);
                loadFeaturedDiscussions();
            } else if (adapter != null) {
                setFeaturedDiscussionsEnabled(false);
                adapter.setFeaturedDiscussions(null);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<List<Activity>>> loader) {

        }
    };

    /**
     * Loads featured community discussions; a group found in the result then triggers a group
     * status load.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>>
        featuredDiscussionsCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>>() {

        @Override
        @NonNull
        public Loader<LoaderResponse<FeaturedDiscussions>> onCreateLoader(int id,
            @Nullable Bundle args) {
            // This ignores the loader id. The only caller is loadFeaturedDiscussions, with
            // LOADER_ID_FEATURED_DISCUSSIONS.
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            String groupGuid = args.getString(COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID);
            return new GroupCommunityFeaturedGroupsLoader(requireContext(), account, groupGuid);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader,
                                   LoaderResponse<FeaturedDiscussions> data) {

            // The loader is destroyed on error, but the data is still applied below, which is
            // usually null and so clears the card.
            if (data.getException() != null) {
                LoaderUtils.destroyLoader(LoaderManager.getInstance(TodayFragment.this),
                    loader.getId());
            }
            FeaturedDiscussions discussions = data.getData();

            adapter.setFeaturedDiscussions(discussions);
            if (discussions != null) {
                Group group = discussions.getGroup();
                // If group exist we may load status of the group
                if (group != null) {
                    LoaderManager manager = LoaderManager.getInstance(TodayFragment.this);
                    // loadGroupStatus does nothing for a signed-out user, so the join button shows
                    // no status.
                    loadGroupStatus(manager, group);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader) {

        }
    };

    /**
     * Receives recommended product ads from recommendedProductAdCallback. Results go to the
     * adapter, and an error only destroys the loader, leaving the current ads as they are.
     */
    public final RecommendedProductAdLoaderCallback.Listener recommendedProductAdsListener =
        new RecommendedProductAdLoaderCallback.Listener() {
        @Override
        public void onAds(int loaderId, @Nullable List<PregnancyFeed.DFPAdEntry> data) {
            adapter.setRecommendedProductAds(data);
        }

        @Override
        public void onError(int loaderId, @NonNull Exception e) {
            final LoaderManager loaderManager = LoaderManager.getInstance(TodayFragment.this);
            LoaderUtils.destroyLoader(loaderManager, loaderId);
        }
    };

    /**
     * Lets adapter items share one ticker. It starts when a callback registers while it is
     * stopped, and stops when the observer set becomes empty.
     */
    public final TickCallback tickCallback = new TickCallback() {
        @Override
        public void registerTickCallback(@NonNull Ticker.Callback callback) {
            tickObservers.addObserver(callback);
            if (ticker != null && !ticker.isStarted()) {
                ticker.start(1000L, 1000L);
            }
        }

        @Override
        public void unregisterTickCallback(@NonNull Ticker.Callback callback) {
            tickObservers.deleteObserver(callback);
            if (tickObservers.size() == 0 && ticker != null && ticker.isStarted()) {
                ticker.stop();
            }
        }
    };

    /**
     * Opens the feeding screens from the feeding tracker card and records the matching tracking
     * events.
     */
    public final BabyFeedingTrackerCallback feedingTrackerCallback = new BabyFeedingTrackerCallback() {
        @Override
        public void onOpenFeeding(int feedingType, @Nullable Activity activity) {
            // The return value is discarded. The call only makes sure the fragment is attached,
            // throwing before any intent is built.
            requireContext();
            Intent intent;

            // Each feedingType is mapped to a selection value for the feeding screen, with unknown
            // types falling to the default selection. Only type 2 reads the activity, casting it
            // to BottleActivity to preset the liquid type, so callers must pass a BottleActivity
            // or null for that type.
            switch (feedingType) {
                case 2: {
                    intent = buildFeedingIntent(2);
                    if (activity != null) {
                        BottleActivity bottleActivity = (BottleActivity) activity;
                        FeedingActivity.setInitialLiquidType(intent, bottleActivity.getType());
                    }
                    startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
                    break;
                }
                case 3: {
                    intent = buildFeedingIntent(4);
                    startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
                    break;
                }
                case 4: {
                    intent = buildFeedingIntent(256);
                    intent.putExtra(FeedingActivity.EXTRA_TYPE, 256);
                    startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
                    break;
                }
                default: {
                    intent = buildFeedingIntent(1);
                    startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
                    break;
                }
            }
            // The add feeding event is tracked after every launch, whatever the feeding type.
            if (isTrackingAllowed()) {
                getTrackingManager().trackAddFeeding(weekByWeekCallback.getSection(),
                    weekByWeekCallback.getScreen());
            }
        }

        @Override
        public void onAddMoreClick() {
            Intent intent = buildFeedingIntent(1024);
            intent.putExtra(FeedingActivity.EXTRA_TYPE, 1024);
            startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
            // Records that the add more screen was entered; the new badge decoration reads this
            // state.
            NewBadgeManager.getInstance(getContext()).setEnteredAddMoreScreen();
        }

        @Override
        public void onOpenHistoryClick() {
            // History is opened for the local user and the active local child. The child id stays
            // -1 when there is no account.
            long userId = getCached().getLocalUserId();
            Intent intent = FeedingActivity.buildHistoryIntent(requireContext(),
                userId, activeChildLocalId);
            startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
            if (isTrackingAllowed()) {
                getTrackingManager().trackFeedingHistoryTap(weekByWeekCallback.getSection(),
                    weekByWeekCallback.getScreen());
            }
        }

        @Override
        public String getMeasurementSystem() {
            return measurementSystem;
        }

        @Override
        public String getBabyName() {
            return getAccountInfo().getBabyName();
        }

        @Override
        public void onCardClicked(@NonNull Activity activity) {
            Intent editIntent = FeedingActivity.buildEditIntent(requireContext(), activity);
            startActivityForResultCompat(editIntent, REQUEST_CODE_OPEN);
        }
    };

    /**
     * Handles the feed adapter's callbacks: navigation between screens, opening content, products
     * and videos, and tracking of module taps.
     */
    public final WeekByWeekBuilder.Callback weekByWeekCallback = new WeekByWeekBuilder.CallbackAdapter() {

        // Tries a custom tab first. Only when that launch reports failure does it open the in-app
        // web view with this fragment's tracking values.
        public final void openLink(String title, String link) {
            if (!customTabs.launchUrl(link)) {
                WebViewActivity.newIntentBuilder()
                    .setTrackingSection(TodayFragment.this.getTrackingSection())
                    .setTrackingPage(TodayFragment.this.getTrackingScreen())
                    .setTrackingSubSource(TodayFragment.this.getTrackingSubSource())
                    .setTitle(title)
                    .setLink(link)
                    .start(requireContext());
            }
        }

        @Override
        public long getActiveChildId() {
            return activeChildLocalId;
        }

        @Override
        public String getScreen() {
            return getTrackingScreen();
        }

        @Override
        public String getSection() {
            return getTrackingSection();
        }

        @Override
        public boolean isTrackingAllowed() {
            return TodayFragment.this.isTrackingAllowed();
        }

        @Override
        public void onBabyNameClick(@NonNull View view) {
            TodayFragment.this.openChildDetails();
        }

        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry entry) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackTapHideAd(getSection(), getScreen());
            }
        }

        @Override
        public void onDailyReadsSeeMore(@NonNull View view) {
            Context context = view.getContext();

            String screenTitle = MonthByMonthUtils.getScreenTitle(context, pregnancyController);
            // Article ad extras are attached only when the summary has loaded; otherwise the daily
            // reads screen gets null.
            Bundle adsBundle = articleContent == null ? null
                : AdManager.buildNativeArticleAdExtras(articleContent.getArticle());
            UserDataCache cached = getCached();
            DailyReadsActivity.start(context, cached.getAccount(), AdPlacement.CHILD,
                screenTitle, dueDate, -1, cached.getLocalUserId(), cached.getUserId(), activeChildServerId,
                adsBundle, isTrackingAllowed());

            if (isTrackingAllowed()) {
                getTrackingManager().trackDailyReadsViewMore(getSection(), getScreen());
            }
        }

        @Override
        public void onDailyTipClick(@NonNull View view, @NonNull PregnancyFeed.Entry dailyTip) {
            // A wrapped daily tip is stored by its inner entry, so recently viewed keeps the
            // underlying feed entry. -1 is passed as the timestamp here and in onEntryClick, while
            // the undo path passes the original one.
            if (dailyTip instanceof DailyTipEntryWrapper) {
                TodayFragment.this.addToRecentlyViewed(((DailyTipEntryWrapper) dailyTip).getWrapped(), -1L);
            } else {
                TodayFragment.this.addToRecentlyViewed(dailyTip, -1L);
            }

            if (isTrackingAllowed()) {
                getTrackingManager().trackDailyTipTap(getSection(), getScreen());
            }

            // The tip is saved to recently viewed and tracked before this check, so a tip with no
            // link still counts as viewed.
            if(dailyTip.getLink() == null) {
                return;
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Limiting the intent to this app's package keeps the deep link inside the app.
            intent.setPackage(requireContext().getPackageName());
            intent.setData(Uri.parse(dailyTip.getLink()));

            String articleLink = null;
            Bundle adsBundle = null;
            if (articleContent != null) {
                adsBundle = AdManager.buildNativeArticleAdExtras(articleContent.getArticle());
                articleLink = articleContent.getLink();
            }
            // The content stage is added under the same key that createAdOptionsBuilder uses, so
            // tip ads and feed ads share targeting.
            if (adsBundle != null) {
                int week = MonthByMonthUtils.getWeek(screenId);
                adsBundle.putString("csw",
                    AdManager.buildContentStageBaby(
                        MonthByMonthUtils.getMonth(screenId),
                        week));
            }
            Bundle extras = DeepDailyTipsActivity.prepareExtras(dailyTip, adsBundle, articleLink,
                articleContent == null ? null : articleContent.getArticle().getPageId(),
                AdManager.buildContentStageBabyJustMonth(
                    MonthByMonthUtils.getMonth(screenId),
                    MonthByMonthUtils.getWeek(screenId)));
            intent.putExtras(extras);
            startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
        }

        @Override
        public void onFeatureDiscussionTap(@NonNull View view, @NonNull String link) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackTodayFeatureDiscussionTap(getSection(), getScreen());
            }
            onContentUrlClick(view, link);
        }

        @Override
        public void onMoveNextBottom() {
            TodayFragment.this.moveToNextScreen(true);
            if (isTrackingAllowed()) {
                getTrackingManager().trackNextStageBottom();
            }
        }

        @Override
        public void onMoveNextTop() {
            TodayFragment.this.moveToNextScreen(false);
            if (isTrackingAllowed()) {
                getTrackingManager().trackNextStageTop();
            }
        }

        @Override
        public void onMovePreviousBottom() {
            TodayFragment.this.moveToPreviousScreen(true);
            if (isTrackingAllowed()) {
                getTrackingManager().trackPrevStateBottom();
            }
        }

        @Override
        public void onMovePreviousTop() {
            TodayFragment.this.moveToPreviousScreen(false);
            if (isTrackingAllowed()) {
                getTrackingManager().trackPrevStateTop();
            }
        }

        @Override
        public void onProductAddToRegistryClick(@NonNull View view,
                                                @NonNull NativeArticle article,
            @NonNull NativeProduct product,
            int position) {
            openLink(product.getTitle(), product.getAddToRegistryUrl());
        }

        @Override
        public void onProductClick(@NonNull View view,
                                   @NonNull NativeArticle article,
            @NonNull NativeProduct product,
            int position) {
            // Each level of the article chain may be null; without a summary the correlation id
            // stays null.
            String correlationId = articleContent == null ? null
                : articleContent.getArticle() == null ? null : articleContent.getArticle().getPageId();
            ProductTrackingInfo trackingInfo = new ProductTrackingInfo(product.getId(),
                position,
                correlationId,
                article.getPageId());

            // Tracking details are added to the product URL before openLink decides between a
            // custom tab and the web view.
            final String productUrl =
                RecommendedProductsTrackingManager.updateProductUrl(getContext(),
                    product.getUrl(), trackingInfo);

            openLink(product.getTitle(), productUrl);
        }

        @Override
        public void onProductSeeAll(@NonNull View view,
                                    @NonNull NativeArticle nativeArticle) {
            final Context context = view.getContext();
            final Intent intent = new Intent(context, ArticleActivity.class);
            intent.setData(Uri.parse(nativeArticle.getLink()));
            final Bundle extras = ArticleActivity.addTrackingData(new Bundle(3),
                    getSection(), null, getTrackingSubSource());
            intent.putExtras(extras);
            startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
        }

        @Override
        public void onPromoModuleClick(@NonNull String link) {
            TodayFragment.this.openUri(link, null, null);
        }

        @Override
        public void onRemoveRecentlyViewed(@NonNull View view, ShallowEntry entry) {
            TodayFragment.this.removeRecentlyViewed(entry);
        }

        @Override
        public void onResourceClick(@NonNull View view, @NonNull String link, @NonNull String title) {
            if (isTrackingAllowed()) {
                getTrackingManager()
                    .trackResourceTap(getSection(),
                        getScreen(),
                        title,
                        articleContent == null ? null : articleContent.getArticle());
            }

            onContentUrlClick(view, link);
        }

        @Override
        public void onSecondaryLinkClick(@NonNull View view, String link) {
            // The superclass runs first, and then the link opens here as well.
            super.onSecondaryLinkClick(view, link);
            TodayFragment.this.openUri(link, null, null);
        }

        @Override
        public void onContentUrlClick(@NonNull View view, @NonNull String contentUrl) {
            TodayFragment.this.openUri(contentUrl, null, null);
        }

        @Override
        public void onEntryClick(@NonNull View view, PregnancyFeed.Entry item) {
            // The entry is added to recently viewed before opening, using the signed-in local
            // user; nothing is added for a signed-out user.
            TodayFragment.this.addToRecentlyViewed(item, -1L);
            Bundle args = ArticleActivity.addTrackingData(new Bundle(3),
                getSection(), TrackingManager2Helper.getCurationSource(item), getTrackingSubSource());
            // Video entries also get video tracking params, so the video screen can attribute the
            // view to daily reads.
            if (EntryUtils.isVideoEntry(item)) {
                VideoActivity.putTrackingParams(args, getSection(), getScreen(), "Daily_reads");
            }
            TodayFragment.this.openUri(item.getLink(), item.getTitle(), args);
        }

        @Override
        public void onVideoClick(@NonNull View view, @NonNull ArrayList<PregnancyFeed.Entry> videos,
                                 int selectedPosition, boolean playlist) {
            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(context.getPackageName());
            // The playlist deep link plus the extras below carries the full video list and the
            // selected index, not just one video.
            intent.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);

            Bundle args = new Bundle();
            VideoActivity.putTrackingParams(args, getSection(), getScreen(), "Video_carousel");

            NativeArticle article = articleContent == null ? null : articleContent.getArticle();
            Bundle adsBundle = article != null ? AdManager.buildNativeArticleAdExtras(article) : null;
            VideoActivity.putAdsExtras(args, getAdUnitId(), adsBundle);
            VideoActivity.putPlaylist(args, selectedPosition, videos);
            intent.putExtras(args);

            startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
        }

        @Override
        public String getAdUnitId() {
            // A null article is passed along when there is no summary, so the unit id is built
            // without article data.
            return Ad.createNativeArticlesUnitId(articleContent != null
                ? articleContent.getArticle() : null);
        }

        @Override
        public void trackMilestonesReadMore() {
            if (isTrackingAllowed()) {
                getTrackingManager().trackMilestonesReadMore(getSection(), getScreen());
            }
        }

        @Override
        public void trackMilestonesViewDetails() {
            if (isTrackingAllowed()) {
                getTrackingManager().trackMilestonesExpand(getSection(), getScreen());
            }
        }

        @Override
        public void trackSymptomReadMore() {
            if (isTrackingAllowed()) {
                getTrackingManager().trackBabyHealthReadMore(getSection(), getScreen());
            }
        }

        @Override
        public void trackSymptomViewDetails() {
            if (isTrackingAllowed()) {
                getTrackingManager().trackBabyHealthExpand(getSection(), getScreen());
            }
        }

        @Override
        public void trackBabyGuideTap() {
            if (isTrackingAllowed()) {
                getTrackingManager().trackBabyGuideTap(getSection(), getScreen());
            }
        }

        @Override
        public @Nullable
        NativeArticle getNativeArticle() {
            return articleContent.getArticle();
        }
    };

    /**
     * Lets adapter items watch the view lifecycle; onDestroyView notifies every listener and then
     * removes them all.
     */
    public final ViewLifecycleProvider viewLifecycleProvider = new ViewLifecycleProvider() {
        @Override
        public void registerLifecycleListener(ViewLifecycleProvider.Listener listener) {
            lifecycleObserver.addObserver(listener);
        }

        @Override
        public void unregisterLifecycleListener(ViewLifecycleProvider.Listener listener) {
            lifecycleObserver.deleteObserver(listener);
        }
    };

    /**
     * Compares against the fragment's current snackbar before clearing it. showErrorSnackbar
     * dismisses the old snackbar and sets a new one, and without this check the old one's late
     * dismiss would clear the new one.
     */
    public static class ErrorSnackbarCallback extends WeakSnackbarCallback<TodayFragment> {

        public ErrorSnackbarCallback(TodayFragment tf) {
            super(tf);
        }

        @Override
        public void onDismissed(CustomSnackbar snackbar, int event,
            @NonNull TodayFragment tf) {
            if (tf.errorSnackbar == snackbar) {
                tf.errorSnackbar = null;
            }
        }
    }

    /**
     * Uses the same identity check as the error callback, so an old undo snackbar's dismiss never
     * clears a newer one.
     */
    public static class BookmarkUndoCallback extends WeakSnackbarCallback<TodayFragment> {

        @Override
        public void onDismissed(CustomSnackbar snackbar, int event,
            @NonNull TodayFragment tf) {
            if (tf.undoSnackbar == snackbar) {
                tf.undoSnackbar = null;
            }
        }

        public BookmarkUndoCallback(TodayFragment tf) {
            super(tf);
        }
    }

    public static class RetryClickListener extends WeakSnackbarActionClickListener<TodayFragment> {
        @Override
        public void onClick(View view, @NonNull TodayFragment tf) {
            // Retry runs only while the fragment is resumed, and it restarts the loaders instead
            // of reusing their cached results.
            if (tf.isResumed()) {
                tf.loadContent(true);
            }
        }

        public RetryClickListener(TodayFragment tf) {
            super(tf);
        }
    }

    public static class UndoRemoveClickListener extends WeakSnackbarActionClickListener<TodayFragment> {
        public final ShallowEntry entry;

        @Override
        public void onClick(View view, @NonNull TodayFragment tf) {
            // The tag marks the reload as an undo, so onRecentlyViewedLoaded can scroll the
            // restored section into view. The original timestamp is reused so the entry keeps its
            // place in the history order.
            if (tf.getHost() != null) {
                tf.recyclerView.setTag(R.id.tag_recently_viewed_undo, Boolean.TRUE);
                tf.addToRecentlyViewed(entry.getWrapped(), entry.getTimestamp());
            }
        }

        public UndoRemoveClickListener(@NonNull TodayFragment tf, @NonNull ShallowEntry entry) {
            super(tf);
            this.entry = entry;
        }
    }

    /**
     * A change to the adapter, run by updateLayout between checking and restoring the scroll
     * position.
     */
    public interface LayoutUpdate {
        void apply();
    }

    /**
     * Applies the update and keeps the list at the top if it was scrolled to the top before.
     */
    public final void updateLayout(LayoutUpdate updater) {
        // True when the list can still scroll up, meaning it is already away from the top.
        boolean firstItemExists = recyclerView.canScrollVertically(-1);
        updater.apply();
        if (!firstItemExists) {
            // Items inserted above the first visible one would otherwise push the view down. When
            // the list rested at the top, it is pinned back there after the change.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * True when the shown stage is the one the due date gives for today; the promo, feeding, daily
     * reads and tracker toggles depend on it.
     */
    public final boolean isCurrentScreen() {
        return screenId == MonthByMonthUtils.getScreenId(pregnancyController);
    }

    /**
     * Null safe: nothing happens before onAttach has created the tracker.
     */
    public final void setFeaturedDiscussionsEnabled(boolean state) {
        FeedScrollTracker tracker = scrollTracker;
        if (tracker != null) {
            tracker.setFeaturedDiscussionsEnabled(state);
        }
    }

    /**
     * Shared by the native and display ad loaders so both get the same unit id, extras, location,
     * correlator and tracking flag. The loader args must hold the article under ARTICLE, and each
     * caller then adds its own position options.
     */
    @NonNull
    public final AdOptions.Builder createAdOptionsBuilder(@NonNull Bundle loaderArgs) {
        NativeArticle article = loaderArgs.getParcelable(ARTICLE);
        Bundle extra = AdManager.buildNativeArticleAdExtras(article);

        int week = MonthByMonthUtils.getWeek(screenId);
        // The extras get the content stage built from the month and week of screenId, so ads
        // follow the shown stage rather than today's.
        extra.putString("csw",
            AdManager.buildContentStageBaby(MonthByMonthUtils.getMonth(screenId), week));

        AdOptions.Builder aob = new AdOptions.Builder(
            Ad.createNativeArticlesUnitId(article))
            .setLocation(locationProvider.getLocation())
            .setExtraParams(extra)
            .setContentUrl(AdManager.getContentUrlNativeArticle(article))
            .setCorrelator(getAdsCorrelator())
            .setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));
        return aob;
    }

    public final void dismissSnackbar(@Nullable BaseTransientBottomBar<?> snackbar) {
        // A snackbar that is neither shown nor queued is left alone; null is allowed.
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    public final void dismissSnackbars() {
        dismissSnackbar(errorSnackbar);
        dismissSnackbar(undoSnackbar);
    }

    @Nullable
    public Correlator getAdsCorrelator() {
        return getAdsCorrelatorProvider().get();
    }

    @NonNull
    public final CorrelatorProvider getAdsCorrelatorProvider() {
        // Created on first use, so the provider lookup only happens once the fragment needs it.
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        return correlatorProvider;
    }

    /**
     * The selection goes in first, and then all fragment arguments are merged into the same
     * extras.
     */
    @NonNull
    public final Intent buildFeedingIntent(int selection) {
        Intent intent = FeedingActivity.buildFeedingIntent(requireContext());
        intent.putExtra(FeedingActivity.EXTRA_SELECTION, selection);
        Bundle args = getArguments();
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    /**
     * Must run before initUI, which passes these arrays and the strategy to the adapter, and
     * before any ad loader reads them.
     */
    public final void initAdsConfig(@NonNull Context context) {
        adsSkipModulesNumbers = RemoteConfigReader.getProvider(context).getContentPositions();
        // One position is generated for each configured content position; ads are skipped when
        // there are none.
        adsPositions = AdUtils.generatePositions(adsSkipModulesNumbers.length);
        nativeAdStrategy = NativeAdStrategyProvider.getABTestVersion(context);
        bannerNativeDesignAdsEnabled = RemoteConfigReader.isSetting49Enabled(context);
    }

    /**
     * Copies account data into the fields and decides whether screenId must jump to today's stage.
     * On the first call, dueDate is still Long.MIN_VALUE and prevChildId is -1, so neither change
     * fires and a valid screenId from the arguments is kept. A later call with a different due
     * date or child resets screenId. Only the child change is returned, and it becomes the reset
     * position flag in onAccountDataUpdated.
     */
    public final boolean updateAccountFields(@NonNull AccountInfo info) {
        long dd = info.getDueDateSafe();

        long prevChildId = activeChildLocalId;
        boolean dueDateChanged = dueDate != dd && dueDate != Long.MIN_VALUE;

        activeChildLocalId = info.hasAccount() ? info.getActiveChildLocalId() : -1L;
        dueDate = dd;
        expectedDueDate = info.getExpectedDueDateSafe();

        pregnancyController = new PregnancyController(dd);

        childPassedDays = pregnancyController.getChildPassedDays();
        if (childPassedDays < 0) {
            childPassedDays = 0;
        }
        childPassedMonths = pregnancyController.getChildPassedMonths();

        boolean childChanged = prevChildId != activeChildLocalId && prevChildId != -1L;
        if (childChanged
            || !MonthByMonthUtils.isValidScreenId(screenId)
            || dueDateChanged) {
            // The jump to today's stage also happens when the restored or default screenId is not
            // valid.
            screenId = MonthByMonthUtils.getScreenId(pregnancyController);
        }
        activeChildServerId = info.hasAccount() ? info.getActiveChildServerId() : -1L;

        return childChanged;
    }

    public final void onAccountDataUpdated(@NonNull AccountInfo accountInfo) {
        // Account updates always reload the data, but scroll to the top only when the active child
        // changed.
        updateScreen(true, updateAccountFields(accountInfo));
    }

    /**
     * Distributes a new summary. isDifferent compares references and decides whether the dependent
     * loaders restart or reuse what they have.
     */
    public final void onArticleContentLoaded(@Nullable NativeArticleContentWrapper wrapper) {
        boolean isDifferent = articleContent != wrapper;

        articleContent = wrapper;
        if (scrollTracker != null) {
            boolean tipsAvailable = true;
            // Daily tips count as available only when there is at least one unlocked tip.
            if (wrapper == null || wrapper.getUnlockedDailyTips() == null
                || wrapper.getUnlockedDailyTips().isEmpty()) {
                tipsAvailable = false;
            }

            scrollTracker.setDailyTipsEnabled(tipsAvailable);
        }
        if (isDifferent) {
            // A new content object gets a new ads correlator, so ads for different content are not
            // grouped together.
            getAdsCorrelatorProvider().refresh();
        }

        updateLayout(() -> adapter.setArticleContent(articleContent));

        navigationListener.setTitle(screenId, wrapper == null ? null : wrapper.getTitle());

        // While the fragment is being removed, no new loaders are started, but the adapter and
        // title are still updated above.
        if (!isRemoving()) {
            loadRecommendedProducts(wrapper, isDifferent);
            loadAds(wrapper, isDifferent);
            loadVideoPlaylist(wrapper, isDifferent);
            loadDailyReads(wrapper, isDifferent);
            // Cleared before loading, so the module runs only once even if loadPromoWidget sets it
            // again.
            FeedPromoModule module = pendingPromoModule;
            if (module != null) {
                pendingPromoModule = null;
                loadPromoWidget(module);
            }
        }

        // Runs after articleContent is set, because isTrackPageAllowed requires it to be non-null.
        trackPageIfAllowed();
    }

    /**
     * Daily reads are kept only for the current screen. On any other stage, the adapter gets an
     * empty list and dailyReads becomes null, so loadVideoStatus ignores them.
     */
    public final void onDailyReadsLoaded(@Nullable List<PregnancyFeed.Entry> entryList) {
        boolean supported = isCurrentScreen();
        dailyReads = supported ? entryList : null;

        // The adapter gets a new list rather than the loader's list.
        final List<PregnancyFeed.Entry> items = new ArrayList<>();
        if (supported && entryList != null) {
            items.addAll(entryList);
        }

        updateLayout(() -> adapter.setDailyReads(items));
        loadVideoStatus();
    }

    public final void moveToNextScreen(boolean alsoSelectRoot) {
        // The expanded and collapsed state of the old stage does not carry over to the next one.
        adapterState.clear();
        int nextScreenId = MonthByMonthUtils.getNextScreenId(screenId);
        // At the last stage the next id is not valid, so screenId stays as it is and nothing
        // reloads.
        if (MonthByMonthUtils.isValidScreenId(nextScreenId)) {
            screenId = nextScreenId;
            updateScreen(true, alsoSelectRoot);
        }
    }

    public final void moveToPreviousScreen(boolean alsoSelectRoot) {
        adapterState.clear();
        int prevScreenId = MonthByMonthUtils.getPrevScreenId(screenId);
        if (MonthByMonthUtils.isValidScreenId(prevScreenId)) {
            screenId = prevScreenId;
            updateScreen(true, alsoSelectRoot);
        }
    }

    /**
     * Without a summary, null ids are passed with tracking allowed, which the helper receives as
     * the request for this screen.
     */
    public final void loadVideoPlaylist(@Nullable NativeArticleContentWrapper wrapper, boolean resetData) {
        String providerId = null;
        String playlistId = null;
        String articleLink = null;
        boolean isTrackingAllowed = true;
        if (wrapper != null) {
            playlistId = wrapper.getVideoPlaylistId();
            providerId = wrapper.getVideoPlaylistProvider();
            articleLink = wrapper.getLink();
            isTrackingAllowed = wrapper.isTrackingAllowed();
        }
        if (videoPlaylistHelper != null) {
            videoPlaylistHelper.load(providerId, playlistId, articleLink, resetData, isTrackingAllowed);
        }
    }

    public final void openChildDetails() {
        // Does nothing unless personalization is enabled; a signed-out user gets an auth prompt,
        // and onAuthorizationComplete calls this method again afterwards.
        if (adapter.getPersonalizationState().isPersonalizationEnabled()) {
            UserDataCache cached = getCached();
            if (cached.isAuthorized()) {
                Intent intent = SettingsActivity.getIntent(requireContext());
                intent.putExtras(SettingsActivity.preparePregnancyChildDetailsArgs());
                startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
            } else {
                requestAuthPrompt(REQUEST_AUTH_EDIT_PROFILE, Bundle.EMPTY);
            }
        }
    }

    /**
     * Builds the list, its decorations and the adapter. It needs navigationListener from
     * onCreateView and the ads config from initAdsConfig.
     */
    public final void initUI(View contentView) {
        navigationListener.setCallback(weekByWeekCallback);

        progressView = contentView.findViewById(android.R.id.progress);

        MyPregnancyFeedItemAnimator itemAnimator =
            new MyPregnancyFeedItemAnimator(contentView.getResources());
        Context context = contentView.getContext();
        recyclerView = contentView.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        // Lets the recycled views be reused once the list is detached from the window.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new FeedItemMaxWidthDecoration(context));
        recyclerView.addItemDecoration(new DailyReadsItemDecoration(context));
        recyclerView.addItemDecoration(FeedingToolNewBadgeDecoration.getTodayInstance(recyclerView, this));
        AdUtils.addDebugInfo(recyclerView);

        String[] moduleTypes = RemoteConfigReader.getProvider(context).getModuleNames();
        PersonalizationState personalizationState =
            PersonalizationState.getChildInstance(context, getAccountInfo());
        int experience = getAccountInfo().getBabyBirthExperience();
        // The ads divider decoration is added only when the native ad strategy supports dividers.
        if (nativeAdStrategy.isDividerSupported()) {
            recyclerView.addItemDecoration(new MyPregnancyAdsItemDecoration(context));
        }

        // The adapter gets the remote module names, the skip positions and the strategy up front;
        // the positions and callbacks are set just after.
        adapter = new TodayAdapter(context, viewLifecycleProvider, itemAnimator, adapterState, moduleTypes,
            adsSkipModulesNumbers, personalizationState, experience, nativeAdStrategy);
        adapter.setAdsPositions(adsPositions);
        adapter.setCallback(weekByWeekCallback);
        adapter.setTickCallback(tickCallback);
        adapter.setFeedingCallback(feedingTrackerCallback);
        adapter.setJoinGroupClickListener(joinGroupClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts the summary loader for screenId every time. The promo and last feeding loaders start
     * only on the current screen, and recently viewed only for a positive local user id.
     * reloadData picks restartLoader, which fetches again, over initLoader, which reuses an
     * existing result.
     */
    public final void loadContent(boolean reloadData) {
        Bundle args = new Bundle();
        UserDataCache cached = getCached();
        long localUserId = cached.getLocalUserId();
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);
        args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDate);
        args.putInt(SCREEN_ID, screenId);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cached.getAccount());
        args.putLong(ACTIVE_LOCAL_CHILD_ID, activeChildLocalId);
        args.putInt(MAX_DAILY_TIP_ORDER, maxDailyTipOrder);

        LoaderManager lm = LoaderManager.getInstance(this);
        if (reloadData) {
            lm.restartLoader(LOADER_ID_PREGNANCY_SUMMARY, args, articleContentCallbacks);
        } else {
            lm.initLoader(LOADER_ID_PREGNANCY_SUMMARY, args, articleContentCallbacks);
        }

        if (isCurrentScreen()) {
            if (reloadData) {
                lm.restartLoader(LOADER_ID_PROMO_MODULE, args, promoModuleCallbacks);
            } else {
                lm.initLoader(LOADER_ID_PROMO_MODULE, args, promoModuleCallbacks);
            }
            if (reloadData) {
                lm.restartLoader(LOADER_ID_LAST_FEEDING, args, lastFeedingsCallbacks);
            } else {
                lm.initLoader(LOADER_ID_LAST_FEEDING, args, lastFeedingsCallbacks);
            }
        }
        // Recently viewed always uses initLoader, so reloads keep the existing loader; a
        // signed-out user has it destroyed.
        if (localUserId > 0L) {
            lm.initLoader(LOADER_ID_SHALLOW_ENTRIES, args, shallowEntriesCallbacks);
        } else {
            LoaderUtils.destroyLoader(lm, LOADER_ID_SHALLOW_ENTRIES);
        }
    }

    /**
     * Runs only for the current screen, so other stages never fetch daily reads.
     */
    public final void loadDailyReads(@Nullable NativeArticleContentWrapper wrapper, boolean reloadData) {
        if (isCurrentScreen()) {
            Bundle args = new Bundle(5);
            UserDataCache cached = getCached();
            long localUserId = cached.getLocalUserId();
            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);
            args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDate);
            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, cached.getUserId());
            args.putLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, activeChildServerId);
            // Tracking consent comes from the summary, so the feed request follows the same rule
            // as the article.
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,
                TrackingManager2.isTrackingAllowed(wrapper));
            LoaderManager lm = LoaderManager.getInstance(this);
            if (reloadData) {
                lm.restartLoader(LOADER_ID_CONTENT_FEED, args, contentFeedCallbacks);
            } else {
                lm.initLoader(LOADER_ID_CONTENT_FEED, args, contentFeedCallbacks);
            }
        }
    }

    /**
     * An empty or missing products URL destroys the loader, so the products shown for the previous
     * summary do not carry over.
     */
    public final void loadRecommendedProducts(@Nullable NativeArticleContentWrapper wrapper, boolean resetData) {
        LoaderManager manager = LoaderManager.getInstance(this);
        if (wrapper != null && !TextUtils.isEmpty(wrapper.getRecommendedProductsUrl())) {
            Bundle args = new Bundle(3);

            UserDataCache cached = getCached();
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT,
                    cached.getAccount());
            args.putString(PRODUCT_URL, wrapper.getRecommendedProductsUrl());
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, wrapper.isTrackingAllowed());

            if (resetData) {
                manager.restartLoader(LOADER_ID_RECOMMENDED_PRODUCTS, args, recommendedProductsCallbacks);
            } else {
                manager.initLoader(LOADER_ID_RECOMMENDED_PRODUCTS, args, recommendedProductsCallbacks);
            }
        } else {
            LoaderUtils.destroyLoader(manager, LOADER_ID_RECOMMENDED_PRODUCTS);
        }
    }

    public final void onRecommendedProductsLoaded(@Nullable NativeArticle article,
                    @Nullable RecommendedProductsShoppingLinksModule module) {
        updateLayout(() -> applyRecommendedProducts(article, module));
    }

    /**
     * Product ads are requested again only when the adapter returns true for the new products and
     * the fragment is not being removed. A null article destroys the ads loader instead.
     */
    private void applyRecommendedProducts(NativeArticle article, RecommendedProductsShoppingLinksModule module) {
        if (adapter.setRecommendedProducts(article, module) && !isRemoving()) {
            LoaderManager lm = LoaderManager.getInstance(this);
            if (article == null) {
                LoaderUtils.destroyLoader(lm, LOADER_ID_RECOMMENDED_PRODUCT_ADS);
            } else {
                int week = MonthByMonthUtils.getWeek(screenId);
                int month = MonthByMonthUtils.getMonth(screenId);
                NativeArticle contentArticle = articleContent == null ? null : articleContent.getArticle();
                // The callback is set up with the summary article, the products article, location,
                // correlator, content stage and tracking flag before the restart, since the loader
                // is created from it.
                recommendedProductAdCallback.setArticle(contentArticle, article,
                    Ad.createNativeArticlesUnitId(contentArticle));
                recommendedProductAdCallback.setCorrelator(getAdsCorrelator());
                recommendedProductAdCallback.setLocation(locationProvider.getLocation());
                recommendedProductAdCallback.setContentStage(AdManager.buildContentStageBaby(month, week));
                recommendedProductAdCallback.setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));
                lm.restartLoader(LOADER_ID_RECOMMENDED_PRODUCT_ADS, null, recommendedProductAdCallback);
            }
        }
    }

    public final void loadFeaturedDiscussions() {
        Bundle args = new Bundle(2);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
        args.putString(COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID, "breastfeeding");
        LoaderManager manager = LoaderManager.getInstance(this);

        // An existing loader is restarted so repeated calls fetch again; otherwise it is created
        // with initLoader.
        boolean isAnActiveLoader = manager.getLoader(LOADER_ID_FEATURED_DISCUSSIONS) != null;
        if (isAnActiveLoader) {
            manager.restartLoader(LOADER_ID_FEATURED_DISCUSSIONS, args, featuredDiscussionsCallbacks);
        } else {
            manager.initLoader(LOADER_ID_FEATURED_DISCUSSIONS, args, featuredDiscussionsCallbacks);
        }
    }

    public final void loadGroupStatus(@NonNull LoaderManager loaderManager, @NonNull Group group) {
        UserDataCache cache = getCached();
        // Group status is only loaded for an authorized user; otherwise the adapter keeps whatever
        // status it had.
        if (cache.isAuthorized()) {
            loaderManager.initLoader(LOADER_ID_JOIN_GROUP,
                buildGroupStatusArgs(cache.getLocalUserId(), group), groupStatusCallbacks);
        }
    }

    @NonNull
    public final Bundle buildGroupStatusArgs(long userId, @NonNull Group group) {
        // Starts from a copy of the fragment arguments. requireArguments throws if the fragment
        // has none, as getInstance always sets them.
        Bundle args = new Bundle(requireArguments());
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userId);
        args.putParcelable(GROUP, group);
        return args;
    }

    public final void showErrorSnackbar(String message) {
        // The previous error snackbar is dismissed before the new one, so only one is visible at a
        // time.
        dismissSnackbar(errorSnackbar);

        CustomSnackbar snackbar =
            SnackbarUtil.makeWithAction(recyclerView, message,
                BaseTransientBottomBar.LENGTH_INDEFINITE,
                R.color.secondary4_5, R.string.retry, new RetryClickListener(this));
        setErrorSnackbar(snackbar);
        snackbar.show();
    }

    public final void setErrorSnackbar(@NonNull CustomSnackbar snackbar) {
        // The callback is attached before the field is set, so a dismissal is always reported
        // back.
        snackbar.addCallback(new ErrorSnackbarCallback(this));
        errorSnackbar = snackbar;
    }

    /**
     * Refreshes everything for screenId, but only when the controller reports a child stage.
     * reloadData restarts the loaders and starts a new tracker session. resetPosition scrolls to
     * the top, which happens only when data also reloads.
     */
    public final void updateScreen(boolean reloadData, boolean resetPosition) {
        dismissSnackbar(errorSnackbar);

        if (pregnancyController.isChild(getAccountInfo().hasReportedBirth())) {
            if (reloadData && resetPosition) {
                recyclerView.scrollToPosition(0);
            }

            navigationListener.setScreenId(screenId);

            // Computed before updateScreenInfo and loadContent, because both read
            // maxDailyTipOrder.
            maxDailyTipOrder = MonthByMonthUtils.calculateMaxAvailableDailyTipOrder(calendar, screenId, dueDate,
                System.currentTimeMillis());

            updateLayout(this::updateScreenInfo);

            FeedScrollTracker tracker = scrollTracker;
            if (tracker != null) {
                if (reloadData) {
                    tracker.onNewSession();
                }

                boolean currentScreen = isCurrentScreen();
                // Daily reads and baby feeding are tracked only on the current screen, matching
                // where those modules are loaded.
                scrollTracker.setDailyReadsEnabled(currentScreen);
                scrollTracker.setBabyFeedingEnabled(currentScreen);
            }

            loadContent(reloadData);
        }
    }

    /**
     * The only argument set is the screen id; restoreState reads it when there is no saved state.
     */
    public static TodayFragment getInstance(int screenId) {
        Bundle args = new Bundle(1);
        args.putInt(SCREEN_ID, screenId);

        TodayFragment fragment = new TodayFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void onNativeAdsLoaded(@Nullable List<PregnancyFeed.DFPAdEntry> ads) {
        updateLayout(() -> adapter.setNativeAds(ads));
    }

    public void onBannerAdsLoaded(@Nullable List<BannerAdRequest> ads) {
        updateLayout(() -> adapter.setBannerNativeDesignAds(ads));
    }

    /**
     * New videos are stored for loadVideoStatus, which then asks again for the watched status of
     * both videos and daily reads.
     */
    public final void onVideosLoaded(ArrayList<PregnancyFeed.VideoEntry> videos) {
        this.videos = videos;
        updateLayout(() -> adapter.setVideos(videos));
        loadVideoStatus();
    }

    public final void onVideoStatusLoaded(VideoStatus status) {
        adapter.setVideosStatus(status);
    }

    /**
     * After an undo re-adds an entry to an empty recently viewed section, the list scrolls that
     * section into view. This happens only when the list is already at the bottom. The tag is then
     * cleared. In every other case the data goes through updateLayout.
     */
    public final void onRecentlyViewedLoaded(List<ShallowEntry> data) {
        Boolean undoCompleted = (Boolean) recyclerView.getTag(R.id.tag_recently_viewed_undo);
        boolean scrollIntoViews = adapter.getRecentlyViewed().isEmpty()
            && data != null && !data.isEmpty()
            && undoCompleted != null && undoCompleted
            && !recyclerView.canScrollVertically(1);

        if (scrollIntoViews) {
            adapter.setRecentlyViewed(data);
            recyclerView.scrollToPosition(adapter.getItemPosition(15));
            recyclerView.setTag(R.id.tag_recently_viewed_undo, null);
        } else {
            updateLayout(() -> adapter.setRecentlyViewed(data));
        }
    }

    /**
     * The entry is removed from history right away, and the undo snackbar keeps it so the action
     * can re-add it with its old timestamp.
     */
    public final void removeRecentlyViewed(ShallowEntry entry) {
        RemoveShallowEntryCommand
            .from(WTEContract.History.CONTENT_URI, entry.getItemLocalId())
            .submit(getActivity(), null);
        dismissSnackbar(undoSnackbar);
        CustomSnackbar snackbar = SnackbarUtil.makeWithAction(recyclerView,
            R.string.article_bookmark_remove_complete,
            BaseTransientBottomBar.LENGTH_LONG, R.color.neutral2_5,
            R.string.article_bookmark_remove_undo, new UndoRemoveClickListener(this, entry));
        setUndoSnackbar(snackbar);
        snackbar.show();
    }

    public final void setGroupStatus(GroupStatus groupStatus) {
        adapter.setGroupStatus(groupStatus);
    }

    public final void setUndoSnackbar(@NonNull CustomSnackbar snackbar) {
        snackbar.addCallback(new BookmarkUndoCallback(this));
        undoSnackbar = snackbar;
    }

    public final void putAdsSlotParams(@NonNull AdOptions.Builder builder) {
        // Slot parameters are set by index, so index i gets the parameters built for
        // adsPositions[i].
        for (int i = 0; i < adsPositions.length; i++) {
            builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(adsPositions[i]));
        }
    }

    public final void addToRecentlyViewed(PregnancyFeed.Entry entry, long timestamp) {
        final long localUserId = getCached().getLocalUserId();
        // Only a signed-in local user has history, so nothing is recorded otherwise.
        if (localUserId > 0L) {
            AddShallowEntryCommand.from(WTEContract.History.CONTENT_URI, localUserId, entry)
                .setTimestamp(timestamp)
                .submit(requireActivity(), null);
        }
    }

    /**
     * UriOpenHelper picks the target activity for the link. A null intent means nothing is opened,
     * and any extra args are merged in before launch.
     */
    public final void openUri(@NonNull String uri, @Nullable String title, @Nullable Bundle args) {
        final Intent intent = UriOpenHelper.getInstance()
                .uri(uri)
                .title(title)
                .trackingProvider(this)
                .customTabs(customTabs)
                .build(requireContext());
        if (intent != null) {
            if (args != null) {
                intent.putExtras(args);
            }
            startActivityForResultCompat(intent, REQUEST_CODE_OPEN);
        }
    }

    public final void loadAds(@Nullable NativeArticleContentWrapper wrapper, boolean reloadData) {
        // Ads are requested only when reloadData is true; with initLoader semantics elsewhere, an
        // unchanged summary keeps the current ads. A null wrapper changes nothing.
        if (wrapper != null && reloadData) {
            if (adsSkipModulesNumbers.length > 0 && adsPositions.length > 0) {
                NativeArticle article = wrapper.getArticle();

                Bundle args = new Bundle(1);
                args.putParcelable(ARTICLE, article);

                LoaderManager lm = LoaderManager.getInstance(this);
                if (bannerNativeDesignAdsEnabled) {
                    lm.restartLoader(LOADER_ID_DISPLAY_ADS, args, displayAdsCallbacks);
                } else {
                    lm.restartLoader(LOADER_ID_NATIVE_ADS, args, nativeAdsCallbacks);
                }
            } else {
                onNativeAdsLoaded(null);
                onBannerAdsLoaded(null);
            }
        }
    }

    /**
     * Loads the widget only for the current screen. Before the summary arrives, the module is
     * parked in pendingPromoModule.
     */
    public final void loadPromoWidget(@NonNull FeedPromoModule module) {
        if (isCurrentScreen()) {
            if (articleContent != null) {
                Bundle args = new Bundle(3);
                String widgetId = module.getWidgetId();
                Account account = getCached().getAccount();
                boolean trackingAllowed = isTrackingAllowed();
                args.putString(PROMO_WIDGET_ID, widgetId);
                args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
                args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);

                LoaderManager lm = LoaderManager.getInstance(this);
                GlobalLinkListWidgetLoader loader =
                    (GlobalLinkListWidgetLoader) lm.getLoader(LOADER_ID_LINK_LIST);
                // Restart the loader if its parameters changed
                boolean widgetDiff = loader != null
                    && (!widgetId.equals(loader.getWidgetId())
                    || !ObjectsCompat.equals(account, loader.getAccount())
                    || trackingAllowed != loader.isTrackingAllowed());
                // A restart only happens when a loader already exists and its widget id, account
                // or tracking flag differs. Otherwise initLoader creates a loader or reuses the
                // matching one.
                if (widgetDiff) {
                    lm.restartLoader(LOADER_ID_LINK_LIST, args, linkListWidgetCallbacks);
                } else {
                    lm.initLoader(LOADER_ID_LINK_LIST, args, linkListWidgetCallbacks);
                }
            } else {
                pendingPromoModule = module;
            }
        }
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenToday(requireActivity(), getTrackingSection());
    }

    @Override
    @Nullable
    public String getTrackingScreen() {
        return "Parenting_feed";
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return "Parenting";
    }

    @Override
    @Nullable
    public String getTrackingSubSource() {
        return "homescreen";
    }

    @Override
    public boolean isTrackingAllowed() {
        // Tracking consent follows the loaded summary, so it may change when articleContent
        // changes.
        return TrackingManager2.isTrackingAllowed(articleContent);
    }

    @Override
    public boolean isTrackPageAllowed() {
        // Page tracking waits until the summary has loaded; onArticleContentLoaded calls
        // trackPageIfAllowed again afterwards.
        return super.isTrackPageAllowed() && articleContent != null;
    }

    @Override
    public void onDueDateChanged(long oldTs, boolean notFactual) {
        onAccountDataUpdated(getAccountInfo());
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cached) {
        // The fields and screen are refreshed first. The adapter may not exist yet, so the
        // personalization update is skipped until the view is built.
        onAccountDataUpdated(accountInfo);
        if (adapter != null) {
            adapter.setPersonalizationState(PersonalizationState.getChildInstance(requireContext(),
                accountInfo));
            if (accountInfo.hasAccount()) {
                adapter.updatePopularResources(accountInfo.getBabyBirthExperience());
            }
        }
    }

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo accountInfo) {
        onAccountDataUpdated(accountInfo);
        if (adapter != null) {
            adapter.setPersonalizationState(PersonalizationState.getChildInstance(requireContext(),
                accountInfo));
            if (accountInfo.hasAccount()) {
                // The measurement system is only compared and refreshed on the branch where the
                // account info has no account. The feeding module is updated only when the value
                // actually changed.
                adapter.updatePopularResources(accountInfo.getBabyBirthExperience());
            } else if (!ObjectsCompat.equals(getMeasurementSystem(),
                accountInfo.getString("m_msys", "i"))) {
                measurementSystem = accountInfo.getString("m_msys", "i");
                adapter.updateFeeding();
            }
        }
    }

    @Override
    public void onAuthorizationComplete(int requestCode, @Nullable Bundle extras) {
        switch (requestCode) {
            case REQUEST_AUTH_EDIT_PROFILE: {
                openChildDetails();
                break;
            }
            case REQUEST_AUTH_JOIN_GROUP: {
                // The group was put in the auth prompt extras by joinGroupClickListener.
                Group group = extras.getParcelable(GROUP);
                if (group != null) {
                    joinGroup(group);
                }
                break;
            }
            default: {
                super.onAuthorizationComplete(requestCode, extras);
            }
        }
    }

    /**
     * Shows the welcome dialog and sends the join command at once; the status loader is not
     * restarted here.
     */
    public void joinGroup(Group group) {
        UserDataCache cached = getCached();
        Context context = requireContext();
        Account account = cached.getAccount();
        showWelcomeDialog(group.getTitle().toString(), requireContext());
        CommunityGroupActionCommand.join(account, group, true).submit(context, null);

        if (isTrackingAllowed()) {
            getTrackingManager().trackJoinGroup(getTrackingScreen(), group.getTitle().toString(), group.getCategories());
        }
    }

    public void showWelcomeDialog(String groupName, Context context) {
        WelcomeGroupDialog.getInstance(context, groupName).show(getChildFragmentManager(), TAG_DIALOG_WELCOME);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The scroll tracker is created here because onCreate calls it before any view exists.
        customTabs = new ChromeCustomTabs(context);

        scrollTracker = FeedScrollTracker.getInstance(context, weekByWeekCallback.getSection(),
            weekByWeekCallback.getScreen());
        scrollTracker.setDailyTipsEnabled(true);

        // The app bar provider is looked up through CallbackUtils; onCreateView and onViewCreated
        // use it.
        appBarProvider = CallbackUtils.getCallback(this, AppBarProvider.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollTracker.onCreate(savedInstanceState);
        // The state is restored before updateAccountFields, so the restored screenId and due date
        // are checked against the account.
        restoreState(requireArguments(), savedInstanceState);

        updateAccountFields(getAccountInfo());

        // Each tick notifies every registered callback; tickCallback starts and stops the ticker.
        ticker = new Ticker(() -> {
            tickObservers.notifyObservers((observer, unused) -> observer.onTick(), null);
        });
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                      @Nullable Bundle savedInstanceState) {
        // The navigation listener is created here because initUI, called from onViewCreated, gives
        // it the callback.
        navigationListener = TodayFragmentNavigationCollapseListener.create(appBarProvider.getAppBarLayout(), inflater);
        return inflater.inflate(R.layout.fragment_today, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        measurementSystem = getAccountInfo().getString("m_msys", "i");

        // Order matters: the ads config feeds initUI, the helpers must exist before updateScreen
        // starts the loaders, and the navigation listener attaches to the list initUI created.
        initAdsConfig(view.getContext());
        initUI(view);

        locationProvider = LocationProviderFragment.get(this);
        Context context = requireContext();
        recommendedProductAdCallback = new RecommendedProductAdLoaderCallback(LOADER_ID_RECOMMENDED_PRODUCT_ADS,
                context, recommendedProductAdsListener);

        LoaderManager lm = LoaderManager.getInstance(this);
        videoPlaylistHelper = new VideoPlaylistLoader.Helper(context, lm, LOADER_ID_VIDEO_PLAYLIST) {
            @Override
            public void onVideos(@Nullable ArrayList<PregnancyFeed.VideoEntry> videos) {
                onVideosLoaded(videos);
            }
        };
        videoStatusHelper = new VideoStatusLoader.Helper(context, lm, LOADER_ID_VIDEO_STATUS) {
            @Override
            public void onVideoStatus(@Nullable VideoStatus status) {
                onVideoStatusLoaded(status);
            }
        };

        navigationListener.attach(appBarProvider.getAppBarLayout(), recyclerView);

        // The first display reuses any existing loader results instead of fetching again, and
        // keeps the scroll position.
        updateScreen(false, false);
    }

    /**
     * Collects each video guid with its provider in two index-aligned lists: first the playlist
     * videos, then videos inside daily reads. Every daily read entry is expected to be a
     * ContentEntry. When there are no ids or no local user, the status loader is destroyed.
     */
    public final void loadVideoStatus() {
        if (isRemoving()) {
            return;
        }

        List<String> guidList = new LinkedList<>();
        List<String> providerList = new LinkedList<>();
        List<PregnancyFeed.VideoEntry> videoList = videos;
        if (videoList != null) {
            for (PregnancyFeed.VideoEntry entry : videoList) {
                guidList.add(entry.getGuid());
                providerList.add(entry.getProvider());
            }
        }

        List<PregnancyFeed.Entry> contentList = dailyReads;
        if (contentList != null) {
            for (PregnancyFeed.Entry entry : contentList) {
                PregnancyFeed.ContentEntry contentEntry = (PregnancyFeed.ContentEntry) entry;
                Video video = contentEntry.getVideo();
                if (video != null) {
                    guidList.add(video.getId());
                    providerList.add(video.getProvider());
                }
            }
        }

        long userId = getCached().getLocalUserId();
        if (!guidList.isEmpty() && userId > 0L) {
            VideoStatusLoader.Helper helper = videoStatusHelper;
            if (helper != null) {
                helper.load(userId,
                    providerList.toArray(new String[providerList.size()]),
                    guidList.toArray(new String[guidList.size()]));
            }
        } else {
            LoaderManager lm = LoaderManager.getInstance(this);
            LoaderUtils.destroyLoader(lm, LOADER_ID_VIDEO_STATUS);
        }
    }

    /**
     * Sends the home screen event with the content stage for the shown screen and the same screen
     * id that getSnowplowTrackingScreenId returns.
     */
    public final void trackHomeScreen() {
        getTrackingManager().trackScreenHomeScreen(getTrackingScreen(),
                "baby",
                "feed",
                "homescreen",
                AdManager.buildContentStageBabyJustMonth(
                        MonthByMonthUtils.getMonth(screenId),
                        MonthByMonthUtils.getWeek(screenId)),
                "1e384f54acc440478bebd74ff24d92d4",
                "homescreen",
                "home");
    }

    private void updateScreenInfo() {
        // The screen info is only set when there is an account; without one, the adapter keeps its
        // previous values.
        if (getAccountInfo().hasAccount()) {
            int experience = getAccountInfo().getBabyBirthExperience();
            adapter.setScreenInfo(dueDate, expectedDueDate, childPassedDays, childPassedMonths, screenId,
                isCurrentScreen(), experience, maxDailyTipOrder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is tracked on resume only when the tracker has no last screen or its last
        // screen has a different id. Coming back to this fragment as the last tracked screen
        // records nothing.
        if (isTrackingAllowed() && (getTrackingManager().getLastSnowplowScreen() == null ||
                !getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId()))) {
            trackHomeScreen();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View lifecycle listeners are notified before removal, so adapter items can release
        // resources tied to the destroyed view.
        lifecycleObserver.notifyDestroy();
        lifecycleObserver.deleteObservers();

        navigationListener.detach(appBarProvider.getAppBarLayout(), recyclerView);
        dismissSnackbars();

        // Dropping all tick observers before recycling the ticker means no callback runs against
        // views that are gone.
        tickObservers.deleteObservers();
        if (ticker != null) {
            ticker.recycle();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle events are forwarded to the scroll tracker so it can manage its session around
        // start and stop.
        scrollTracker.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        scrollTracker.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollTracker.onPause();
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResultCompat(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The screen, adapter state and due date are saved; restoreState reads the same keys back.
        outState.putInt(SCREEN_ID, screenId);
        outState.putParcelable(ADAPTER_STATE, adapterState);
        outState.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDate);
    }

    public final void restoreState(@NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        // Saved state wins over the arguments. When neither holds SCREEN_ID, the current screenId
        // stays, and updateAccountFields then checks that it is valid.
        Bundle bundle = savedInstanceState == null ? arguments : savedInstanceState;
        screenId = bundle.getInt(SCREEN_ID, screenId);
        MyPregnancyAdapterState state = null;
        if (savedInstanceState != null) {
            state = savedInstanceState.getParcelable(ADAPTER_STATE);
            // Only saved state restores the due date, so on a fresh start it stays Long.MIN_VALUE
            // and the first account update is not treated as a change.
            dueDate = savedInstanceState.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, Long.MIN_VALUE);
        }
        adapterState = state != null ? state : new MyPregnancyAdapterState();
    }

    public final String getMeasurementSystem() {
        return measurementSystem;
    }

    @Override
    public @Nullable
    String getSnowplowTrackingScreenId() {
        return "1e384f54acc440478bebd74ff24d92d4";
    }

    /**
     * Limits feed items to the configured maximum content width.
     */
    public static class FeedItemMaxWidthDecoration extends MaxWidthDecoration {
        public FeedItemMaxWidthDecoration(@NonNull Context context) {
            super(context.getResources().getDimensionPixelSize(R.dimen.feed_content_max_width));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Items of view type 14 skip the width offsets and only get the horizontal margin
            // check; all other types use the normal max width offsets.
            if (parent.getChildViewHolder(view).getItemViewType() != 14) {
                super.getItemOffsets(outRect, view, parent, state);
            } else {
                ensureHorizontalMargin(parent);
            }
        }
    }
}
