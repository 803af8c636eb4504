/*
 * Shows one week of a pregnancy feed in a RecyclerView, filling a single MyPregnancyAdapter from
 * about twenty loaders, each keyed by an integer ID in this fragment's LoaderManager. onCreate
 * restores saved state and reads the account; onViewCreated loads the ad configuration, builds the
 * list and adapter, and then calls refreshWeek, which starts the content loaders for the displayed
 * week. When the weekly article arrives, setWeekArticle starts the loads that depend on it:
 * recommended products, the video playlist, ads, daily reads, any waiting promo module and
 * featured discussions. Surveys run as a chain: the surveys loader, then the filter helper, then
 * loadSurveyById, then the survey loader, then applySurveyResponse, which builds a FlowResolver
 * that pushes questions into the adapter. Week navigation, account changes and returns from child
 * activities all send their results back through refreshWeek or the loaders.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.zennezo.ad.InterstitialAd;
import com.zennezo.ad.InterstitialAdRequestsLoader;
import com.zennezo.ad.InterstitialAdScheduleManagerFactory;
import com.zennezo.ad.InterstitialScheduleManager;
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
import com.zennezo.content.loaders.BabySizeWeekInfoLoader;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.loaders.GroupStatusLoader;
import com.zennezo.content.loaders.ShallowEntriesLoader;
import com.zennezo.content.loaders.SurveysFilterLoader;
import com.zennezo.content.loaders.TestsScreeningLoader;
import com.zennezo.content.loaders.UpdateLocalUserSimpleLoader;
import com.zennezo.content.loaders.VideoStatusLoader;
import com.zennezo.content.model.DailyFeedMode;
import com.zennezo.content.model.DailyReadsTwinsStatus;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.ShallowEntry;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.babysize.BabySizeWeekInfo;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.DailyReadsTwinsLoader;
import com.zennezo.net.loaders.GlobalLinkListWidgetLoader;
import com.zennezo.net.loaders.GroupCommunityFeaturedGroupsLoader;
import com.zennezo.net.loaders.PregnancyServerContentFeedV2Loader;
import com.zennezo.net.loaders.PregnancyWeekSummaryLoader2;
import com.zennezo.net.loaders.RecommendedProductsArticleLoader;
import com.zennezo.net.loaders.VideoPlaylistLoader;
import com.zennezo.promomodule.FeedPromoModule;
import com.zennezo.promomodule.FeedPromoModuleLoader;
import com.zennezo.promomodule.ModuleMatcher;
import com.zennezo.promomodule.RecommendedProductsShoppingLinksModule;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.NativeArticleTrackingData;
import com.zennezo.tracking.ProductTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandSurveyStart;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.AppBarProvider;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.DailyReadsActivity;
import com.zennezo.ui.DeepDailyTipsActivity;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.PregnancyWeekDetailsActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.SurveyActivity;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.WeakSnackbarCallback;
import com.zennezo.ui.WebViewActivity;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.MyPregnancyAdapter;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.decoration.DailyReadsItemDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.decoration.MyPregnancyAdsItemDecoration;
import com.zennezo.ui.decoration.TestAndScreeningItemDecoration;
import com.zennezo.ui.fragment.dialogs.ChangeFirstLastNameDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.WelcomeGroupDialog;
import com.zennezo.ui.survey.Answer;
import com.zennezo.ui.survey.FlowResolver;
import com.zennezo.ui.survey.GetSurveyLoader;
import com.zennezo.ui.survey.GetSurveysLoader;
import com.zennezo.ui.survey.Question;
import com.zennezo.ui.survey.QuestionState;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.SurveyState;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.BabySizeUtils;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.share.ShareIntent;
import com.zennezo.utils.share.ShareUtils;
import com.zennezo.utils.visibility.SummaryLoaderResponse;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Hosts the whole feed screen. Account access (getCached, getAccountInfo), tracking
 * (getTrackingManager, requestTrackPage), auth prompts, getStorage and
 * startActivityForResultCompat are inherited and used throughout. The fragment also receives week
 * arrow clicks, ActionHandler completions and dialog button clicks.
 */
public class MyPregnancyFragment extends BaseAccountFragment implements
        View.OnClickListener,
        ActionHandler.Callback,
        DialogClickListener {
    /**
     * Every bundle key and fragment tag below is built by appending a suffix to TAG, so the keys
     * stay unique to this fragment. FIRST_NAME_KEY and FIRST_NAME_DIALOG_TAG share one string, but
     * one is a bundle key and the other a fragment tag, so they never meet.
     */
    public static final String TAG = FragmentUtils.getTag(MyPregnancyFragment.class);

    public static final String FIRST_NAME_KEY = TAG.concat(".FIRST_NAME");
    public static final String SURVEY_ID_KEY = TAG.concat(".SURVEY_ID");

    public static final String FIRST_NAME_DIALOG_TAG = TAG.concat(".FIRST_NAME");

    public static final String SURVEY_STATE_KEY = TAG.concat(".SURVEY_STATE");

    public static final String PROMO_WIDGET_ID_KEY = TAG.concat(".PROMO_WIDGET_ID");

    /**
     * Saved in onSaveInstanceState and read back in restoreState, so that a request to show an
     * interstitial still pending at recreation is met when the next interstitial ad is delivered.
     */
    public static final String PENDING_INTERSTITIAL_KEY =
            TAG.concat(".HAS_PENDING_INTERSTITIAL_ADS_SHOW_REQUEST");

    /**
     * Keys for the bundles passed to loaders; TRIMESTER_KEY, DAILY_TIP_ORDER_KEY and
     * BABY_GENDER_KEY are filled in loadContentLoaders.
     */
    public static final String ACCOUNT_KEY = TAG.concat(".ACCOUNT");
    public static final String TRIMESTER_KEY = TAG.concat(".TRIMESTER");

    public static final String DAILY_TIP_KEY = TAG.concat(".DAILY_TIP");
    public static final String DAILY_TIP_ORDER_KEY = TAG.concat(".DAILY_TIP_ORDER");

    /**
     * ARTICLE_KEY is used both as the storage key for the week article across recreation and as
     * the bundle key that carries the article to the ad loaders.
     */
    public static final String ARTICLE_KEY = TAG.concat(".ARTICLE");
    public static final String ARTICLE_URL_KEY = TAG.concat(".URL");

    public static final String BABY_GENDER_KEY = TAG.concat(".BABY_GENDER");
    /**
     * ADAPTER_STATE_KEY, BABY_SIZE_KEY and SURVEY_STATE_KEY are written in onSaveInstanceState and
     * read in restoreState.
     */
    public static final String ADAPTER_STATE_KEY = TAG.concat(".ADAPTER_STATE");
    public static final String BABY_SIZE_KEY = TAG.concat(".CURRENT_BABY_SIZE");

    public static final String GROUP_KEY = TAG.concat(".GROUP");

    public static final String FEATURED_DISCUSSIONS_GROUP_GUID_KEY = TAG.concat(".COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID");
    public static final String WELCOME_DIALOG_TAG = TAG + ".TAG_DIALOG_WELCOME";
    public static final String ACTION_SKIN_TONE = TAG + ".SKIN_TONE";

    // Loaders.
    public static final int WEEK_SUMMARY_LOADER_ID = 1;
    /**
     * Each ID names one slot in this fragment's LoaderManager; two loaders given the same ID would
     * replace each other's results, so a new loader needs an unused number. The values do not need
     * to be in order.
     */
    public static final int BABY_SIZE_LOADER_ID = 2;
    /**
     * Used with dfpAdCallbacks when banner-style native ads are turned off; BANNER_AD_LOADER_ID is
     * used instead when they are on, so only one of the two runs for a given article.
     */
    public static final int DISPLAY_AD_LOADER_ID = 9;
    /**
     * Despite its name, this ID is handed to the video status helper in onViewCreated and
     * destroyed in loadVideoStatuses when there are no videos to query.
     */
    private static final int DFP_PRESENTATIONS_LOADER_ID = 4;
    /**
     * Given to the video playlist helper, which runs the loader itself and reports back through
     * setVideos.
     */
    private static final int VIDEO_PLAYLIST_LOADER_ID = 3;
    private static final int RECOMMENDED_PRODUCT_LOADER_ID = 6;
    private static final int RECOMMENDED_PRODUCT_AD_LOADER_ID = 7;
    private static final int TESTS_AND_SCREENINGS_LOADER_ID = 8;
    private static final int UPDATE_FIRST_NAME_LOADER_ID = 10;
    private static final int DAILY_READS_LOADER_ID = 5;
    private static final int HISTORY_LOADER_ID = 13;
    private static final int SURVEYS_LOADER_ID = 14;
    private static final int SURVEY_LOADER_ID = 15;
    private static final int SURVEYS_FILTER_LOADER_ID = 16;
    private static final int PROMO_MODULE_WIDGET_ID = 17;
    private static final int PROMO_MODULE_LOADER_ID = 18;
    public static final int BANNER_AD_LOADER_ID = 19;
    /**
     * Also passed as the requestCode of SimpleInterstitialAdsCallback, which destroys the loader
     * with this ID once the ad has shown, so the next load asks for a fresh ad.
     */
    public static final int INTERSTITIAL_AD_LOADER_ID = 20;
    private static final int GROUP_STATUS_LOADER_ID = 21;
    private static final int FEATURED_DISCUSSIONS_LOADER_ID = 22;
    private static final int DAILY_READS_TWINS_LOADER_ID = 23;

    // Request codes for resolving activity results.
    private static final int RC_LOGIN = 49374;
    /**
     * Returning from an activity started with this code is the point where a scheduled
     * interstitial may be shown.
     */
    private static final int RC_DEEP_TIP = 2;
    /**
     * Results carry the survey ID and SurveyState back so an unfinished in-feed survey can be
     * resumed.
     */
    private static final int RC_SURVEY = 1;

    // Pregnancy tracker view types.
    private static final int TRACKER_BABY_SIZE = 1;
    private static final int TRACKER_BABY = 2;
    private static final int TRACKER_BODY = 3;
    private static final int TRACKER_SCIENCE = 4;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public MyPregnancyAdapter adapter;
    public MyPregnancyAdapterState adapterState;
    public MyPregnancyNavigationCollapseListener navigationCollapseListener;
    public ActionHandler<MyPregnancyFragment> actionHandler;
    public MyPregnancyFeedItemAnimator itemAnimator;
    public PregnancyController pregnancyController;
    /**
     * -1 means no active child. updateFromAccountInfo treats a change only from a real ID to
     * another as a new pregnancy and resets the displayed week.
     */
    public long activeChildLocalId = -1;
    public long activeChildServerId;
    /**
     * Week shown before the last navigation, kept so loadContentLoaders can tell whether the
     * trimester changed; it stays -1 until the first navigation.
     */
    public int previousWeek = -1;
    /**
     * Displayed week, which can differ from the current week in pregnancyController. While it is 0
     * or less, refreshWeek loads nothing and updateFromAccountInfo replaces it with the current
     * week.
     */
    public int pregnancyWeek = -1;
    /**
     * Long.MIN_VALUE stands for an unknown due date; updateFromAccountInfo then starts the feed at
     * week 1.
     */
    public long dueDate = Long.MIN_VALUE;
    /**
     * Days of pregnancy passed as counted by pregnancyController. Used for the daily tip order and
     * the daily reads title, so those follow the real day rather than the displayed week.
     */
    public int passedDays;
    @Nullable
    public NativeArticle article;
    public AppBarProvider appBarProvider;
    public LocationProvider locationProvider;
    @Nullable
    public BabySizeWeekInfo babySizeWeekInfo;
    public View progressView;
    public RecommendedProductAdLoaderCallback recommendedProductAdLoaderCallback;
    /**
     * Both come from loadAdConfig: adsPositions is generated from the length of
     * skipModulesNumbers. loadAds skips ads when either array is empty.
     */
    public int[] adsPositions;
    public int[] skipModulesNumbers;
    public NativeAdStrategy nativeAdStrategy;
    /**
     * Chooses between the banner request loader and the native ad loader in loadAds.
     */
    public boolean bannerNativeDesignAdsEnabled;
    public CorrelatorProvider correlatorProvider;
    /**
     * Ad waiting to be shown. showPendingInterstitial takes it and clears the field, so each ad is
     * shown at most once.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set when an interstitial should show but none has loaded yet; setInterstitialAds shows the
     * ad when it arrives and then clears the flag.
     */
    public boolean pendingInterstitialShow;
    public InterstitialScheduleManager interstitialScheduleManager;
    /**
     * Snackbar references are cleared by their dismiss callbacks, so a non-null value here means
     * the bar may still be on screen.
     */
    public @Nullable CustomSnackbar retrySnackbar;
    public VideoPlaylistLoader.Helper videoPlaylistHelper;
    /**
     * Kept so loadVideoStatuses can gather video IDs from both the playlist and the daily reads
     * after either one changes.
     */
    public @Nullable List<PregnancyFeed.VideoEntry> videoEntries;
    public @Nullable List<PregnancyFeed.Entry> dailyReads;
    public @Nullable List<PregnancyFeed.Entry> dailyReadsTwins;
    public VideoStatusLoader.Helper videoStatusHelper;
    public MenuItem shareMenuItem;
    public @Nullable CustomSnackbar removeSnackbar;
    /**
     * Non-null only while a survey is active in the feed; clearSurveyState drops it.
     */
    public FlowResolver flowResolver;
    public SurveysFilterLoader.Helper surveysFilterHelper;
    public ChromeCustomTabs chromeCustomTabs;
    public IntentFilter intentFilter;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Built for each survey in applySurveyResponse and submitted every time the user interacts
     * with the survey.
     */
    @Nullable
    public TrackingCommand surveyTrackingCommand;

    /**
     * Holds pending reference for not downloaded surveyState.
     */
    public SurveyState pendingSurveyState;
    /**
     * Promo module matched before the week article arrived; setWeekArticle retries it once the
     * article is set.
     */
    public FeedPromoModule pendingPromoModule;
    /**
     * Created in onAttach, before onCreate calls its onCreate, and fed lifecycle and content flags
     * throughout.
     */
    public @Nullable FeedScrollTracker feedScrollTracker;

    @NonNull
    public final LifecycleListenerObserver lifecycleObserver = new LifecycleListenerObserver();

    /**
     * Group identifier sent to the featured discussions loader for accounts whose baby size type
     * is a twins category.
     */
    public String featuredGroupsGuid = "multiples-and-twins";

    /**
     * Registered for ACTION_SKIN_TONE local broadcasts from onCreate to onDestroy, so it spans the
     * fragment's life rather than the view's.
     */
    public final BroadcastReceiver skinToneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinds the first item, so that item picks up the new skin tone setting.
            adapter.notifyItemChanged(0);
        }
    };

    /**
     * Runs only while the current week is displayed (see loadContentLoaders); the matched module
     * then leads to a link list widget load.
     */
    public final LoaderManager.LoaderCallbacks<List<FeedPromoModule>> promoModuleCallbacks =
            new LoaderManager.LoaderCallbacks<List<FeedPromoModule>>() {
                @Override
                public Loader<List<FeedPromoModule>> onCreateLoader(int id, Bundle args) {
                    // Any other ID returns null; the args must hold the account under
                    // EXTRA_ACCOUNT.
                    return id == PROMO_MODULE_LOADER_ID ?
                            new FeedPromoModuleLoader(
                                    requireContext(),
                                    args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT)) :
                            null;
                }

                @Override
                public void onLoadFinished(Loader<List<FeedPromoModule>> loader,
                                           List<FeedPromoModule> data) {
                    // Without a controller no module can be matched, and the promo is cleared
                    // below.
                    if (pregnancyController != null) {
                        int pregnancyWeek = pregnancyController.getPregnancyWeek();
                        // The matcher uses the controller's current week, which equals the
                        // displayed week here because this loader is started only for the current
                        // week.
                        FeedPromoModule promoModule = (FeedPromoModule) ModuleMatcher.newPregnancyMatcher(
                                requireContext(),
                                pregnancyWeek).
                                match(data);

                        if (promoModule != null) {
                            // loadPromoModule may only store the module as pending if the week
                            // article has not arrived yet; the promo reaches the adapter later
                            // through linkListCallbacks.
                            loadPromoModule(promoModule);
                            return;
                        }
                    }
                    // Reached when no module matches or there is no controller, so a promo from an
                    // earlier match does not stay visible.
                    adapter.setPromo(null);
                }

                @Override
                public void onLoaderReset(Loader<List<FeedPromoModule>> loader) {
                }
            };

    /**
     * The week summary loader: its result is the article that setWeekArticle uses to drive most of
     * the feed.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>> weeklyArticleCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>>() {
                @Override
                public Loader<LoaderResponse<NativeArticle>> onCreateLoader(int id, Bundle args) {
                    Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    int weekOfPregnancy = args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY);
                    int dailyTipOrder = args.getInt(DAILY_TIP_ORDER_KEY);
                    String babyGender = args.getString(BABY_GENDER_KEY);
                    long dueDate = args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE,
                            Long.MIN_VALUE);

                    switch (id) {
                        case WEEK_SUMMARY_LOADER_ID: {
                            return new PregnancyWeekSummaryLoader2(
                                    requireActivity(),
                                    account,
                                    weekOfPregnancy,
                                    dailyTipOrder,
                                    babyGender,
                                    dueDate);
                        }
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<NativeArticle>> loader,
                        LoaderResponse<NativeArticle> response) {
                    // getHost() is null once the fragment has left its activity; results arriving
                    // then are dropped.
                    if (loader.getId() == WEEK_SUMMARY_LOADER_ID && getHost() != null) {
                        NativeArticle article = response.getData();
                        List<DailyTipEntryWrapper> dailyTips = null;
                        // Daily tips come only with a SummaryLoaderResponse; any other response
                        // leaves dailyTips null, and setDailyTips then clears them.
                        if (response instanceof SummaryLoaderResponse) {
                            SummaryLoaderResponse summaryResponse = (SummaryLoaderResponse) response;
                            dailyTips = summaryResponse.getDailyTipEntryListWrapped();
                        }
                        // A failed or empty result destroys the loader so the next initLoader
                        // starts a fresh request instead of getting the cached failure again. The
                        // retry bar reloads with forceLoad true. Execution still goes on to clear
                        // the article and tips below.
                        if (response.getException() != null || article == null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this),
                                    loader.getId());
                            showRetrySnackbar(response.getMessage());
                        }
                        // setWeekArticle must run before setDailyTips: it updates the summary and
                        // starts every article-dependent load.
                        setWeekArticle(article);
                        setDailyTips(dailyTips);
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<NativeArticle>> loader) {
                }
            };

    /**
     * Results are shown only for twins-category accounts, but the group status is loaded whenever
     * the response holds a group.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>> featuredDiscussionsCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>>() {
                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader, LoaderResponse<FeaturedDiscussions> response) {
                    // The loader is destroyed on error so the next request starts over, but any
                    // partial data is still applied below.
                    if (response.getException() != null) {
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this),
                                loader.getId());
                    }

                    FeaturedDiscussions featuredDiscussions = response.getData();

                    // Non-twins accounts get nothing here; setWeekArticle clears featured
                    // discussions for them.
                    if (BabySizeUtils.isTwinsCategoryType(getAccountInfo().getBabySizeType())) {
                        adapter.setFeaturedDiscussions(featuredDiscussions);
                    }

                    if (featuredDiscussions != null) {
                        Group group = featuredDiscussions.getGroup();
                        // Group status drives the join button state through
                        // setGroupStatusInternal.
                        if (group != null) {
                            LoaderManager loaderManager = LoaderManager.getInstance(MyPregnancyFragment.this);
                            loadGroupStatus(loaderManager, group);
                        }
                    }
                }

                @NonNull
                @Override
                public Loader<LoaderResponse<FeaturedDiscussions>> onCreateLoader(int id, @Nullable Bundle args) {
                    // Creates a loader without checking id; these callbacks are only passed with
                    // FEATURED_DISCUSSIONS_LOADER_ID.
                    Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    String guid = args.getString(FEATURED_DISCUSSIONS_GROUP_GUID_KEY);

                    return new GroupCommunityFeaturedGroupsLoader(requireContext(), account, guid);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader) {
                }
            };

    public final LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>> groupStatusCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>>() {
                @Override
                public void onLoadFinished(Loader<LoaderResponse<GroupStatus>> loader,
                        LoaderResponse<GroupStatus> response) {
                    // Results are applied as they are, errors included; no loader is destroyed
                    // here.
                    if (loader.getId() == GROUP_STATUS_LOADER_ID) {
                        setGroupStatusInternal(response.getData());
                    }
                }

                @NonNull
                @Override
                public Loader<LoaderResponse<GroupStatus>> onCreateLoader(int id, Bundle args) {
                    switch (id) {
                        case GROUP_STATUS_LOADER_ID: {
                            // The args come from buildGroupArgs, which holds the local user ID and
                            // the group.
                            return new GroupStatusLoader(
                                    requireContext(),
                                    args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID),
                                    args.<Group>getParcelable(GROUP_KEY));
                        }
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<GroupStatus>> loader) {
                }
            };

    /**
     * Passed to the adapter for group cards: a tap opens the group, and the action button joins
     * it.
     */
    public final EntryClickListener2<Group> groupClickListener = new EntryClickListener2<Group>() {
        @Override
        public void onEntryClick(View anchor, Group group) {
            // Opens the group's link in the community screen.
            Intent intent = CommunityActivity.createIntent(anchor.getContext(), group.getLink());
            startActivity(intent);
        }

        @Override
        public void onActionClick(View anchor, Group group) {
            // Join the Group
            if (getCached().isAuthorized()) {
                joinGroup(group);
            } else {
                Bundle payload = new Bundle(1);
                payload.putParcelable(GROUP_KEY, group);
                requestAuthPrompt(3, payload);
            }
        }
    };

    /**
     * Loads the baby size details for the week in the args.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<BabySizeWeekInfo>> babySizeCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<BabySizeWeekInfo>>() {
                @Override
                public Loader<LoaderResponse<BabySizeWeekInfo>> onCreateLoader(int id, Bundle args) {
                    return id == BABY_SIZE_LOADER_ID ?
                        new BabySizeWeekInfoLoader(
                                requireActivity(),
                                args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY)) :
                            null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<BabySizeWeekInfo>> loader,
                                           LoaderResponse<BabySizeWeekInfo> response) {
                    if (loader.getId() == BABY_SIZE_LOADER_ID && getHost() != null) {
                        BabySizeWeekInfo data = response.getData();
                        // On error the loader is destroyed but setBabySizeInfo still runs with
                        // whatever data came back, possibly null, so the adapter drops stale
                        // details.
                        if (response.getException() != null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this),
                                    loader.getId());
                        }
                        setBabySizeInfo(data);
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<BabySizeWeekInfo>> loader) {
                }
            };

    /**
     * Loads daily reads for the pregnancy feed. loadDailyReads starts it only for the current
     * week.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> dailyReadsCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>() {
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.Entry>>> onCreateLoader(int id, Bundle args) {
            if (id == DAILY_READS_LOADER_ID) {
                // User and child server IDs default to -1 when missing, and tracking defaults to
                // allowed.
                return new PregnancyServerContentFeedV2Loader(
                        requireContext(),
                        DailyFeedMode.PREGNANCY,
                        args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT),
                        args.getLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, -1),
                        args.getLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, -1),
                        args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE),
                        args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,true));
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader,
                                   LoaderResponse<List<PregnancyFeed.Entry>> response) {
            if (loader.getId() == DAILY_READS_LOADER_ID && getHost() != null) {
                // Only a successful result replaces the list; on error the list already shown
                // stays and the loader is destroyed so a later load starts fresh.
                if (response.getException() == null) {
                    setDailyReads(response.getData());
                } else {
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this),
                            loader.getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) {
        }
    };

    /**
     * Loads daily reads for twins; it is started alongside the regular daily reads in
     * loadDailyReads.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> dailyReadsTwinsCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>() {
                @Override
                public Loader<LoaderResponse<List<PregnancyFeed.Entry>>> onCreateLoader(int id, Bundle args) {
                    if (id == DAILY_READS_TWINS_LOADER_ID) {
                        boolean isTrackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
                        return new DailyReadsTwinsLoader(
                                requireContext(),
                                args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT),
                                isTrackingAllowed);
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader,
                                           LoaderResponse<List<PregnancyFeed.Entry>> response) {
                    if (loader.getId() == DAILY_READS_TWINS_LOADER_ID && getHost() != null) {
                        if (response.getException() == null) {
                            // A successful result is shown only when the account's baby size type
                            // is a twins category; otherwise it is ignored.
                            if (BabySizeUtils.isTwinsCategoryType(getAccountInfo().getBabySizeType())) {
                                setDailyReadsTwins(response.getData());
                            }
                        } else {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this),
                                    loader.getId());
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) {

                }
            };

    /**
     * Loads the recommended products article named by the week summary.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>> recommendedProductsCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>>() {
                @Override
                public Loader<LoaderResponse<NativeArticle>> onCreateLoader(int id, Bundle args) {
                    Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    String url = args.getString(ARTICLE_URL_KEY);
                    boolean isTrackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
                    int weekOfPregnancy = args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY);

                    // With no URL, or another ID, this returns null and no loader runs. The two
                    // matchers are separate instances built from the same displayed week.
                    Context context = getContext();
                    return !TextUtils.isEmpty(url) && id == RECOMMENDED_PRODUCT_LOADER_ID ?
                            new RecommendedProductsArticleLoader(
                                    context,
                                    account,
                                    url,
                                    isTrackingAllowed,
                                    ModuleMatcher.newPregnancyMatcher(context, weekOfPregnancy),
                                    ModuleMatcher.newPregnancyMatcher(context, weekOfPregnancy)) :
                            null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<NativeArticle>> loader,
                                           LoaderResponse<NativeArticle> response) {
                    if (loader.getId() == RECOMMENDED_PRODUCT_LOADER_ID && getHost() != null) {
                        NativeArticle article = response.getData();
                        // Only an ExtendedLoaderResponse holds the shopping links module; other
                        // responses and failed ones leave the adapter as it was.
                        if (response instanceof RecommendedProductsArticleLoader.ExtendedLoaderResponse) {
                            RecommendedProductsArticleLoader.ExtendedLoaderResponse r = (RecommendedProductsArticleLoader.ExtendedLoaderResponse) response;
                            if (response.getException() == null) {
                                setRecommendedProducts(
                                        article,
                                        r.getRecommendedProductsShoppingLinksModule());
                            }
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<NativeArticle>> loader) { /* NOP */ }
            };

    /**
     * Tests and screenings for a trimester; loadContentLoaders restarts it only when it is missing
     * or the trimester changed.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> testsScreeningsCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>() {
                @Override
                public Loader<LoaderResponse<List<PregnancyFeed.Entry>>> onCreateLoader(int id, Bundle args) {
                    FragmentActivity activity = getActivity();
                    // The trimester comes from TRIMESTER_KEY, which loadContentLoaders derives
                    // from the displayed week.
                    return id == TESTS_AND_SCREENINGS_LOADER_ID ?
                            TestsScreeningLoader.getInstance(
                                    activity,
                                    Long.MIN_VALUE,
                                    args.getInt(TRIMESTER_KEY)) :
                            null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader,
                                           LoaderResponse<List<PregnancyFeed.Entry>> response) {
                    if (loader.getId() == TESTS_AND_SCREENINGS_LOADER_ID && getHost() != null) {
                        // Data is shown even when the response also has an exception; the loader
                        // is then destroyed so the next restart asks again.
                        setTestsScreenings(response.getData());
                        if (response.getException() != null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this),
                                    loader.getId());
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) { /* NOP */ }
            };

    /**
     * Saves a new first name for the account; updateFirstName starts it and this callback owns the
     * progress indicator while it runs.
     */
    public final LoaderManager.LoaderCallbacks<Integer> userNameCallbacks =
            new LoaderManager.LoaderCallbacks<Integer>() {
                @Override
                public Loader<Integer> onCreateLoader(int id, Bundle args) {
                    // The progress view is shown when the loader is created and hidden in
                    // onLoadFinished, so a reconnect to a loader that is still running does not
                    // show it again.
                    setProgressEnabled(true);
                    Loader<Integer> loader = new UpdateLocalUserSimpleLoader.Builder(
                            args.<Account>getParcelable(ACCOUNT_KEY)).
                        setFirstName(args.getString(FIRST_NAME_KEY)).
                        setTracking("Update_profile", "My_pregnancy_summary").
                        build(requireContext());

                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<Integer> loader, Integer data) {
                    setProgressEnabled(false);
                    if (getHost() != null) {
                        // Destroying the finished loader lets updateFirstName, which starts a load
                        // only when no loader with this ID exists, accept the next change.
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this),
                                loader.getId());
                    }
                }

                @Override
                public void onLoaderReset(Loader<Integer> loader) { /* NOP */ }
            };

    /**
     * Loads the user's history entries for the recently viewed module; it is started only when
     * there is a local user.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<ShallowEntry>>> historyCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<ShallowEntry>>>() {
                @Override
                public Loader<LoaderResponse<List<ShallowEntry>>> onCreateLoader(int id, Bundle args) {
                    return id == HISTORY_LOADER_ID ?
                            new ShallowEntriesLoader(
                                    getActivity(),
                                    WTEContract.History.CONTENT_URI,
                                    args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID)) :
                            null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<List<ShallowEntry>>> loader,
                                           LoaderResponse<List<ShallowEntry>> response) {
                    // Null responses are ignored; a list that is empty or null inside a response
                    // still clears the module.
                    if (loader.getId() == HISTORY_LOADER_ID && response != null) {
                        setRecentlyViewed(response.getData());
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<List<ShallowEntry>>> loader) { /* NOP */ }
            };


    /**
     * Receives every click and tracking event from the adapter. It extends CallbackAdapter, so
     * methods not overridden here keep that class's behavior.
     */
    public final WeekByWeekBuilder.Callback weekByWeekCallback = new WeekByWeekBuilder.CallbackAdapter() {

        @Override
        public void onContentUrlClick(@NonNull View anchor, @NonNull String url) {
            // UriOpenHelper may return null for a URL it cannot open, in which case nothing is
            // launched.
            Intent intent = UriOpenHelper.
                    getInstance().
                    uri(url).
                    trackingProvider(MyPregnancyFragment.this).
                    customTabs(chromeCustomTabs).
                    build(requireContext());
            if (intent != null) {
                startActivityForResultCompat(intent, RC_LOGIN);
            }
        }

        @Override
        public void onDailyTipClick(@NonNull View anchor, @NonNull PregnancyFeed.Entry entry) {
            // Daily tip taps can carry a DailyTipEntryWrapper; the wrapped entry is what goes into
            // history. A timestamp of -1 is passed for every tap from the feed.
            if (entry instanceof DailyTipEntryWrapper) {
                addToHistory(((DailyTipEntryWrapper) entry).getWrapped(), -1);
            } else {
                addToHistory(entry, -1);
            }
            getTrackingManager().trackDailyTipTap(getSection(), getScreen());

            String articleRef = null;
            String csw = null;
            NativeArticle article = MyPregnancyFragment.this.article;

            Bundle extras = null;
            // Ad extras, and with them the content stage under "csw", exist only when the week
            // article is known; without it DeepDailyTipsActivity gets null extras and a null
            // article reference.
            if (article != null) {
                extras = AdManager.buildNativeArticleAdExtras(article);
                articleRef = article.getLink();
            }

            if (extras != null) {
                csw = AdManager.buildContentStagePregnancy(pregnancyWeek);
                extras.putString("csw", csw);
            }

            Bundle args = DeepDailyTipsActivity.prepareExtras(
                    entry,
                    extras,
                    articleRef,
                    article != null ? article.getPageId() : null,
                    AdManager.buildContentStagePregnancyNoTrimester(pregnancyWeek));
            // RC_DEEP_TIP makes the return from the tip screen a point where an interstitial may
            // show.
            openLink(entry.getLink(), entry.getTitle(), args, RC_DEEP_TIP);
        }

        @Override
        public void onEntryClick(@NonNull View anchor, PregnancyFeed.Entry entry) {
            // Every entry tap is recorded in history before opening; video entries also get video
            // tracking with the Daily_reads source.
            addToHistory(entry, -1);
            Bundle extras = ArticleActivity.addTrackingData(
                    new Bundle(3),
                    getSection(),
                    TrackingManager2Helper.getCurationSource(entry),
                    getTrackingSubSource());
            if (EntryUtils.isVideoEntry(entry)) {
                VideoActivity.putTrackingParams(extras, getSection(), getScreen(), "Daily_reads");
            }
            openInternalLink(entry.getLink(), entry.getTitle(), extras);
        }

        @Override
        public void onBabyNameClick(@NonNull View anchor) {
            // Does nothing while personalization is disabled for the account; otherwise signed-out
            // users are asked to sign in first.
            if (!YourBabyBodyDetailsFragment.isPersonalizationEnabled(getAccountInfo())) {
                return;
            }
            if (getCached().isAuthorized()) {
                Context context = anchor.getContext();
                Intent intent = SettingsActivity.getIntent(context);
                intent.putExtras(SettingsActivity.preparePregnancyChildDetailsArgs());
                startActivityForResultCompat(intent, RC_LOGIN);
            } else {
                requestAuthPrompt(RC_LOGIN, Bundle.EMPTY);
            }
        }

        @Override
        public void onResourceClick(@NonNull View anchor, @NonNull String url, @NonNull String title) {
            // The resource tap is tracked, then opened through the same path as any content URL.
            getTrackingManager().trackResourceTap(
                    getSection(),
                    getScreen(),
                    title,
                    article);
            onContentUrlClick(anchor, url);
        }

        @Override
        public void onSecondaryLinkClick(@NonNull View anchor, String url) {
            // The base behavior runs first, then the link is opened inside the app with no title
            // or extras.
            super.onSecondaryLinkClick(anchor, url);
            openInternalLink(url, null, null);
        }

        @Override
        public void onMoveNextBottom() {
            // Bottom arrows pass true so the tracker resets before the refresh; the top arrows in
            // onClick pass false.
            navigateNextWeek(true);
            getTrackingManager().trackNavigateNextWeekBottom();
        }

        @Override
        public void onMovePreviousBottom() {
            navigatePrevWeek(true);
            getTrackingManager().trackNavigatePrevWeekBottom();
        }

        // Opens the week details screen for the tracker card that was tapped; each case builds its
        // own arguments.
        @Override
        public void onTrackerViewClick(@NonNull View anchor, int dataType, String primaryArticleId) {
            Context context = anchor.getContext();
            switch (dataType) {
                case TRACKER_SCIENCE: {
                    PregnancyWeekSummary wp = getPregnancyWeekSummary();

                    // The science and baby/body cases need the week summary; before the article
                    // arrives, taps do nothing.
                    if (wp == null) {
                        return;
                    }

                    // I. Declaration
                    Intent intent = new Intent(context, PregnancyWeekDetailsActivity.class);

                    Bundle args = new Bundle();

                    // Interactive points
                    List<PregnancyWeekSummary.InteractivePoint> interactivePoints =
                            wp.getInteractivePoints();

                    // The interactive points are copied into an array for the details screen.
                    PregnancyWeekDetailsActivity.prepareBodyScienceArgs(
                            args,
                            context,
                            pregnancyWeek,
                            interactivePoints.toArray(
                                    new PregnancyWeekSummary.InteractivePoint[interactivePoints.size()]),
                            new NativeArticleTrackingData(article));

                    // III. Call
                    intent.putExtras(args);
                    getTrackingManager().trackTrackerViewScience(primaryArticleId);

                    ActivityOptionsCompat options = null;
                    // The shared-element transition is used only when there are interactive
                    // points; otherwise options stay null and the default animation runs.
                    if (!interactivePoints.isEmpty()) {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                                Pair.create(anchor, "babysizessciencedetailsimage"));
                    }

                    startActivityForResultCompat(intent, RC_DEEP_TIP, options);

                    break;
                }

                // Unlike the other cases, the baby size case needs no week summary and returns
                // with RC_LOGIN, so coming back from it never triggers the interstitial check.
                case TRACKER_BABY_SIZE: {
                    // I. Declaration
                    Intent intent = new Intent(context, PregnancyWeekDetailsActivity.class);

                    Bundle args = new Bundle();

                    // II. Init
                    PregnancyWeekDetailsActivity.prepareBabySizeArgs(
                            args,
                            context,
                            pregnancyWeek,
                            dataType);

                    // III. Call
                    intent.putExtras(args);

                    getTrackingManager().trackTrackerViewSize(primaryArticleId);
                    ActivityOptionsCompat animation = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            /* source */ requireActivity(),
                            /* sharedElements */ Pair.create(
                                    anchor,
                                    "babysizessciencedetailsimage"));
                    startActivityForResultCompat(intent, RC_LOGIN, animation);

                    break;
                }

                // Baby and body share one path and differ only in which secondary article they
                // take and which event they track.
                case TRACKER_BABY:
                case TRACKER_BODY: {
                    PregnancyWeekSummary wp = getPregnancyWeekSummary();

                    if (wp == null) {
                        return;
                    }

                    // I. Declaration
                    Intent intent = new Intent(context, PregnancyWeekDetailsActivity.class);

                    Bundle args = new Bundle();

                    // II. Init

                    PregnancyWeekSummary.Article secondaryArticle;
                    ActivityOptionsCompat options;

                    if (dataType == TRACKER_BABY) {
                        secondaryArticle = wp.getBaby();
                        getTrackingManager().trackTrackerViewBaby(primaryArticleId);
                    } else {
                        secondaryArticle = wp.getBody();
                        getTrackingManager().trackTrackerViewBody(primaryArticleId);
                    }

                    // secondaryArticle is dereferenced without a check, so getBaby and getBody
                    // must return non-null for a loaded summary.
                    String secondaryImageUrl = secondaryArticle.getSecondaryImageUrl();

                    // The skin tone image list is passed through a raw ArrayList cast, so the list
                    // returned must be an ArrayList at runtime.
                    PregnancyWeekDetailsActivity.prepareYourBabyBodyArgs(
                            args,
                            context,
                            pregnancyWeek,
                            dataType,
                            secondaryImageUrl,
                            anchor,
                            (ArrayList) secondaryArticle.getSkinToneImageList());

                    // III. Call
                    intent.putExtras(args);
                    // Without a secondary image there is nothing to share in the transition, so
                    // options stay null.
                    if (secondaryImageUrl == null) {
                        options = null;
                    } else {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                                anchor, "yourbabybodyimage");
                    }

                    startActivityForResultCompat(intent, RC_DEEP_TIP, options);

                    break;
                }

                default:
                    // Reached for any dataType other than the four tracker constants.
                    throw new IllegalStateException("Unsupported type: " + dataType);
            }
        }

        // region Track
        @Override
        public void trackTrackerViewSelect(int dataType) {
            // Unknown types are ignored here, unlike onTrackerViewClick, which throws.
            switch (dataType) {
                case TRACKER_BABY_SIZE: {
                    getTrackingManager().trackTrackerSelectSize();
                    break;
                }
                case TRACKER_BABY: {
                    getTrackingManager().trackTrackerSelectBaby();
                    break;
                }
                case TRACKER_BODY: {
                    getTrackingManager().trackTrackerSelectBody();
                    break;
                }

                case TRACKER_SCIENCE: {
                    getTrackingManager().trackTrackerSelectScience();
                    break;
                }
            }
        }

        @Override
        public void trackSymptomReadMore() {
            getTrackingManager().trackCommonSymptomsReadMore(getSection(), getScreen());
        }

        @Override
        public void trackSymptomViewDetails() {
            getTrackingManager().trackCommonSymptomsExpand(getSection(), getScreen());
        }

        @Override
        public void trackTrimesterClick() {
            getTrackingManager().trackPregnancyViewTrimester();
        }
        // endregion

        @Override
        public void onUserFirstNameClick(@NonNull View anchor) {
            // The tag lookup stops a second dialog from opening on a fast double tap. The entered
            // name comes back through onRightButtonClick.
            if (getCached().isAuthorized()) {
                FragmentManager fragmentManager = getChildFragmentManager();

                if (fragmentManager.findFragmentByTag(FIRST_NAME_DIALOG_TAG) == null) {
                    ChangeFirstLastNameDialogFragment.getFistNameInstance(true)
                            .show(fragmentManager, FIRST_NAME_DIALOG_TAG);
                }
            } else {
                requestAuthPrompt(RC_LOGIN, Bundle.EMPTY);
            }
        }

        @Override
        public void onVideoClick(@NonNull View anchor, @NonNull ArrayList<PregnancyFeed.Entry> videoList, int idx, boolean autoPlay) {
            // The playlist is opened through an ACTION_VIEW intent restricted to this app's own
            // package, so only this app's video screen can take it.
            Context context = anchor.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(context.getPackageName());
            intent.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);
            Bundle args = new Bundle();
            VideoActivity.putTrackingParams(args, getSection(), getScreen(), "Video_carousel");
            NativeArticle article = MyPregnancyFragment.this.article;
            Bundle extras = null;
            if (article != null) {
                extras = AdManager.buildNativeArticleAdExtras(article);
            }
            // The ad unit ID is built from the article even when it is null, while the extras are
            // null in that case.
            VideoActivity.putAdsExtras(
                    args,
                    Ad.createNativeArticlesUnitId(article),
                    extras);
            VideoActivity.putPlaylist(args, idx, videoList);
            intent.putExtras(args);
            startActivityForResultCompat(intent, RC_LOGIN);
        }

        // The getters below let the adapter read the fragment's current state on demand instead of
        // keeping copies.
        @Override
        public long getActiveChildId() {
            return activeChildLocalId;
        }

        @Override
        public String getAdUnitId() {
            return Ad.createNativeArticlesUnitId(article);
        }

        @Override
        @Nullable
        public NativeArticle getNativeArticle() {
            return article;
        }

        @Override
        public String getSection() {
            return getTrackingSection();
        }

        @Override
        public String getScreen() {
            return getTrackingScreen();
        }

        @Override
        public boolean isTrackingAllowed() {
            return MyPregnancyFragment.this.isTrackingAllowed();
        }

        @Override
        public void onProductClick(@NonNull View anchor, @NonNull NativeArticle article, @NonNull NativeProduct product, int order) {
            // The product event holds the product ID, its order in the list, the week article's
            // page ID as referrer (null without one) and the product article's page ID.
            NativeArticle weekArticle = MyPregnancyFragment.this.article;
            final String referrerRef = weekArticle == null ? null : weekArticle.getPageId();
            ProductTrackingInfo eventInfo = new ProductTrackingInfo(
                    product.getId(),
                    order,
                    referrerRef,
                    article.getPageId());

            // The URL is rewritten with the tracking info before it is opened.
            String url = RecommendedProductsTrackingManager.updateProductUrl(
                    getContext(),
                    product.getUrl(),
                    eventInfo);
            openProductUrl(product.getTitle(), url);
        }

        @Override
        public void onProductSeeAll(@NonNull View anchor, @NonNull NativeArticle article) {
            // Opens the full recommended products article in ArticleActivity, tagged with this
            // screen's section and sub-source.
            Intent intent = new Intent(anchor.getContext(), ArticleActivity.class);
            intent.setData(Uri.parse(article.getLink()));
            Bundle extras = ArticleActivity.addTrackingData(
                    new Bundle(3),
                    getSection(),
                    null,
                    getTrackingSubSource());
            intent.putExtras(extras);
            startActivityForResultCompat(intent, RC_LOGIN);
        }

        @Override
        public void onProductAddToRegistryClick(@NonNull View v, @NonNull NativeArticle article, @NonNull NativeProduct product, int order) {
            // Registry links open through the same path as product links but without the tracking
            // rewrite.
            openProductUrl(product.getTitle(), product.getAddToRegistryUrl());
        }

        public final void openProductUrl(String title, String url) {
            // Falls back to the in-app WebViewActivity when Custom Tabs cannot launch the URL.
            if (!chromeCustomTabs.launchUrl(url)) {
                WebViewActivity.newIntentBuilder().
                        setTrackingSection(getTrackingSection()).
                        setTrackingPage(getTrackingScreen()).
                        setTrackingSubSource(getTrackingSubSource()).
                        setTitle(title).
                        setLink(url).
                        start(requireContext());
            }
        }

        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry adEntry) {
            getTrackingManager().trackTapHideAd(getSection(), getScreen());
        }

        @Override
        public void onSurveyInteraction() {
            // Submitted on every interaction while a survey is active; it is null when there is no
            // survey.
            if (surveyTrackingCommand != null) {
                EntryTrackingManager trackingManager = EntryTrackingManager.getInstance(requireContext());
                trackingManager.submitCommand(surveyTrackingCommand);
            }
        }

        // Hands the survey to SurveyActivity after the first in-feed answer; the result comes back
        // through RC_SURVEY.
        @Override
        public void onNextButtonClicked(@NonNull Question question, @NonNull QuestionState questionState) {
            onSurveyInteraction();
            if (flowResolver != null) {
                flowResolver.setCurrentQuestionState(questionState);
                Survey survey = flowResolver.getSurvey();

                boolean hasNextSet = false;
                // Sets hasNextSet when any chosen answer leads to a next question, leaving both
                // loops at the first such match. For answers A (id 5, next 9) and B (id 6, next
                // -1) with chosen IDs {6, 5}: ID 6 matches B with next -1, so false; ID 5 matches
                // A with next 9, so true, and the loop ends.
                answerLoop:
                for (long answerId : questionState.getAnswerIds()) {
                    for (Answer answer : question.getAnswers()) {
                        if (answer.getId() == answerId && answer.getNextQuestionId() != -1) {
                            hasNextSet = true;
                        } else {
                            hasNextSet = false;
                        }
                        if (hasNextSet) {
                            break answerLoop;
                        }
                    }
                }
                // A survey counts as being in flow when an answer leads on, or when its type is
                // anything other than 1.
                boolean isSurveyInFlow = hasNextSet || survey.getType() != 1;
                getTrackingManager().trackSurveySubmitAnswer(getSection(), getScreen(), survey.getId());

                Intent intent = SurveyActivity.getIntent(
                        requireContext(),
                        survey.getId(),
                        survey.getType(),
                        flowResolver.getSurveyState(),
                        getSection(),
                        false,
                        isSurveyInFlow,
                        getScreen());
                startActivityForResultCompat(intent, RC_SURVEY);
            }
        }

        @Override
        public void onFeatureDiscussionTap(@NonNull View view, @NonNull String url) {
            onContentUrlClick(view, url);
        }

        @Override
        public void onRemoveRecentlyViewed(@NonNull View anchor, ShallowEntry item) {
            MyPregnancyFragment.this.removeHistoryEntry(item);
        }

        @Override
        public void onDailyReadsSeeMore(@NonNull View anchor) {
            // Week and day come from passedDays, so the title names the real current day even when
            // another week is displayed.
            int week = PregnancyController.getPregnancyWeek(passedDays);
            int dayOfWeek = PregnancyController.getPregnancyDayOfWeek(passedDays);
            String title = WeekByWeekUtils.getPregnancyWeekTitle(getResources(), week, dayOfWeek);
            // Ad extras for the daily reads screen exist only when the week article is known.
            Bundle extras = article == null ? null : AdManager.buildNativeArticleAdExtras(article);

            boolean isTrackingAllowed = isTrackingAllowed();

            UserDataCache cached = getCached();
            DailyReadsActivity.start(
                    anchor.getContext(),
                    cached.getAccount(),
                    DailyFeedMode.PREGNANCY,
                    title,
                    dueDate,
                    passedDays,
                    cached.getLocalUserId(),
                    cached.getUserId(),
                    activeChildServerId,
                    extras,
                    isTrackingAllowed);

            getTrackingManager().trackDailyReadsViewMore(getSection(), getScreen());
        }

        @Override
        public void onDailyReadsTwinsSeeMore(@NonNull View anchor) {
            // Same as the regular see-more except for the TWINS mode and a fixed title string.
            Bundle extras = article == null ? null : AdManager.buildNativeArticleAdExtras(article);

            boolean isTrackingAllowed = isTrackingAllowed();

            UserDataCache cached = getCached();
            DailyReadsActivity.start(
                    anchor.getContext(),
                    cached.getAccount(),
                    DailyFeedMode.TWINS,
                    getString(R.string.my_pregnancy_title_daily_reads_twins),
                    dueDate,
                    passedDays,
                    cached.getLocalUserId(),
                    cached.getUserId(),
                    activeChildServerId,
                    extras,
                    isTrackingAllowed);

            getTrackingManager().trackDailyReadsViewMore(getSection(), getScreen());
        }

        @Override
        public void onPromoModuleClick(@NonNull String url) {
            Bundle extras = ArticleActivity.addTrackingData(
                    new Bundle(3),
                    getSection(),
                    null,
                    getTrackingSubSource());
            openInternalLink(url, null, extras);
        }

        @Override
        public void onReportBirth(@NonNull View anchor, String primaryArticleId) {
            // Signed-in users go straight to report-birth settings with the source "prompt";
            // others are asked to sign in.
            if (getCached().isAuthorized()) {
                getTrackingManager().trackReportBirthTap(
                        getTrackingScreen(),
                        getTrackingSection(),
                        "prompt");
                Intent intent = SettingsActivity.getIntent(requireContext());
                Bundle args = SettingsActivity.prepareReportBirthArgs(primaryArticleId, "prompt");
                intent.putExtras(args);
                startActivity(intent);
            } else {
                requestAuthPrompt(RC_LOGIN, Bundle.EMPTY);
            }
        }
    };

    /**
     * Lets adapter view holders follow the view lifecycle; their listeners are removed in
     * onDestroyView.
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

    public final RecommendedProductAdLoaderCallback.Listener recommendedAdListener = new RecommendedProductAdLoaderCallback.Listener() {
        @Override
        public void onAds(int loaderId, @Nullable List<PregnancyFeed.DFPAdEntry> ads) {
            // Ad results for the recommended products module go straight to the adapter, null
            // included.
            adapter.setRecommendedProductAds(ads);
        }

        @Override
        public void onError(int loaderId, @NonNull Exception exception) {
            // A failed ad load destroys its loader so a later restartLoader starts clean.
            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this), loaderId);
        }
    };

    /**
     * Native ad loader, used when banner-style native ads are off.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> dfpAdCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>() {
                @Override
                public Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> onCreateLoader(int id, Bundle args) {
                    if (id == DISPLAY_AD_LOADER_ID) {
                        Context context = getContext();

                        // The shared options (unit ID, location, extras, content URL, correlator,
                        // tracking) come from the article in the args; positions and slot params
                        // are added on top.
                        AdOptions.Builder builder = buildArticleAdOptions(args);

                        builder.setExpectedPositions(adsPositions);
                        builder.setAdChoicesPosition(AdUtils.getAdChoices(requireContext()));
                        applyNativeAdSlots(builder);

                        // Cover media is turned on for the same positions only when the native ad
                        // strategy supports it.
                        if (nativeAdStrategy.isCoverSupported()) {
                            builder.setCoverMediaEnabledPositions(adsPositions);
                        }

                        return new NativeAdLoader(context, builder.build());
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader, LoaderResponse<List<PregnancyFeed.DFPAdEntry>> response) {
                    int loaderId = loader.getId();

                    if (loaderId == DISPLAY_AD_LOADER_ID) {
                        if (response.getException() == null) {
                            setNativeAds(response.getData());
                        } else {
                            // On error the ads are cleared; the loader is destroyed only while the
                            // fragment is still attached.
                            setNativeAds(null);
                            if (getHost() != null) {
                                LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this), loaderId);
                            }
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader) {
                    // A reset also clears the ads, so no ad from an old loader stays in the feed.
                    setNativeAds(null);
                }
            };

    /**
     * Banner-style native ad requests, used when bannerNativeDesignAdsEnabled is true.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>> bannerAdCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {
                @NonNull
                @Override
                public Loader<LoaderResponse<List<BannerAdRequest>>> onCreateLoader(int id, Bundle args) {
                    if (id == BANNER_AD_LOADER_ID) {
                        AdOptions.Builder builder = buildArticleAdOptions(args);

                        builder.setBannerNativeDesignPositions(adsPositions);

                        applyNativeAdSlots(builder);

                        return new DisplayAdRequestsLoader(requireContext(), builder.build());
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<List<BannerAdRequest>>> loader,
                                           LoaderResponse<List<BannerAdRequest>> response) {
                    int loaderId = loader.getId();

                    if (loaderId == BANNER_AD_LOADER_ID) {
                        // The data is applied even on error, after which the loader is destroyed
                        // so the next load makes a new request.
                        setBannerAdRequests(response.getData());
                        if (response.getException() != null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this), loaderId);
                        }
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
                    if (loader.getId() == BANNER_AD_LOADER_ID) {
                        MyPregnancyFragment.this.setBannerAdRequests(null);
                    }
                }
            };

    /**
     * Loads the interstitial ad that is shown when the user returns from a deep tip.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<InterstitialAd>>> interstitialCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<List<InterstitialAd>>>() {
        @NonNull
        @Override
        public Loader<LoaderResponse<List<InterstitialAd>>> onCreateLoader(int id, Bundle args) {
            if (id == INTERSTITIAL_AD_LOADER_ID) {
                AdOptions.Builder builder = buildArticleAdOptions(args);
                // The interstitial position must be set before applyInterstitialAdSlots, which
                // reads it back from the builder to add slot params.
                builder.setInterstitialAdPosition();
                applyInterstitialAdSlots(builder);
                return new InterstitialAdRequestsLoader(requireContext(), builder.build());
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<List<InterstitialAd>>> loader, LoaderResponse<List<InterstitialAd>> response) {
            int loaderId = loader.getId();
            if (loaderId == INTERSTITIAL_AD_LOADER_ID) {
                setInterstitialAds(response.getData());
                if (response.getException() != null) {
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this), loaderId);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<List<InterstitialAd>>> loader) {
            if (loader.getId() == INTERSTITIAL_AD_LOADER_ID) {
                setInterstitialAds(null);
            }
        }
    };

    /**
     * Loads the link list widget chosen by the matched promo module.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>> linkListCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>() {

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<LinkListWidget>> loader,
                                           LoaderResponse<LinkListWidget> response) {

                    // The promo is first set inside a deferred update, which keeps the list at the
                    // top if it was there, and then set again with the same data.
                    applyDeferredUpdate(() -> applyPromoResponse(response));

                    adapter.setPromo(response.getData());
                }

                @Override
                public Loader<LoaderResponse<LinkListWidget>> onCreateLoader(int id, @Nullable Bundle args) {
                    String promoWidgetId = args.getString(PROMO_WIDGET_ID_KEY);
                    Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    boolean isTrackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
                    // Only PROMO_MODULE_WIDGET_ID gets a loader; the widget ID comes from
                    // loadPromoModule.
                    return id == PROMO_MODULE_WIDGET_ID ?
                            new GlobalLinkListWidgetLoader(
                                    requireContext(),
                                    account,
                                    promoWidgetId,
                                    isTrackingAllowed) :
                            null;
                }

                private void applyPromoResponse(LoaderResponse<LinkListWidget> response) {
                    adapter.setPromo(response.getData());
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<LinkListWidget>> loader) {
                }
            };

    /**
     * Connects the FlowResolver to the adapter: each question it moves to is shown with the answer
     * state saved for that question.
     */
    public final FlowResolver.Callback flowCallback = new FlowResolver.Callback() {

        @Override
        public void onQuestion(@NonNull Survey survey, @NonNull Question question) {
            // Question events arriving with no adapter or resolver are dropped.
            if (adapter != null && flowResolver != null) {
                adapter.setSurveyQuestion(
                        getCached().getLocalUserId(),
                        survey,
                        question,
                        flowResolver.getSurveyState().get(question.getId()));
            }
        }

        @Override
        public void onResult(@NonNull Survey survey, @Nullable String content) {
            // The feed shows questions only; a survey reaching its result here is an error and
            // throws.
            throw new UnsupportedOperationException("Should not be called");
        }
    };

    /**
     * Loads one survey by ID; applySurveyResponse starts or clears the in-feed flow.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<GetSurveyLoader.Response>> surveyCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<GetSurveyLoader.Response>>() {

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<GetSurveyLoader.Response>> loader,
                                           LoaderResponse<GetSurveyLoader.Response> response) {
                    if (loader.getId() == SURVEY_LOADER_ID) {
                        // Runs even on error: null data clears the survey state, and the loader is
                        // destroyed afterwards.
                        applySurveyResponse(response.getData());
                        if (response.getException() != null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this), loader.getId());
                        }
                    }
                }

                @Override
                @NonNull
                public Loader<LoaderResponse<GetSurveyLoader.Response>> onCreateLoader(int id, @Nullable Bundle args) {
                    Loader<LoaderResponse<GetSurveyLoader.Response>> loader = null;
                    if (id == SURVEY_LOADER_ID) {
                        loader = new GetSurveyLoader(
                                requireContext(),
                                args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT),
                                args.getLong(SURVEY_ID_KEY));
                    }
                    return loader;
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<GetSurveyLoader.Response>> loader) {
                }
            };

    /**
     * Loads the candidate surveys for the displayed week; their IDs and view limits go to the
     * filter helper.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<GetSurveysLoader.Response>> surveysCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<GetSurveysLoader.Response>>() {

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<GetSurveysLoader.Response>> loader,
                                           LoaderResponse<GetSurveysLoader.Response> response) {
                    if (loader.getId() == SURVEYS_LOADER_ID) {
                        // With data, the filter helper's result reaches loadSurveyById. Without
                        // it, an empty ID array clears any survey and this loader is destroyed.
                        if (response.getData() != null) {
                            GetSurveysLoader.Response data = response.getData();
                            applySurveysFilter(
                                    data.getSurveyIds(),
                                    data.getMaxViewCounts());
                        } else {
                            loadSurveyById(new long[0]);
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(MyPregnancyFragment.this), loader.getId());
                        }
                    }
                }

                @Override
                @NonNull
                public Loader<LoaderResponse<GetSurveysLoader.Response>>
                onCreateLoader(int id, @Nullable Bundle args) {
                    Loader<LoaderResponse<GetSurveysLoader.Response>> loader = null;
                    if (id == SURVEYS_LOADER_ID) {
                        loader = new GetSurveysLoader(
                                requireContext(),
                                args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT),
                                args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY));
                    }
                    return loader;
                }

                @Override
                public void onLoaderReset(@NonNull
                                          Loader<LoaderResponse<GetSurveysLoader.Response>> loader) {
                }
            };

    // Instantiation

    public static MyPregnancyFragment getInstance(int week) {
        // The week is the only argument; restoreState reads it when there is no saved state.
        Bundle args = new Bundle(1);
        args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, week);

        MyPregnancyFragment instance = new MyPregnancyFragment();
        instance.setArguments(args);

        return instance;
    }

    // Lifecycle

    @Override
    public void onAttach(Context ctx) {
        // The host must supply an AppBarProvider; onCreateView, onViewCreated and onDestroyView
        // all use it.
        super.onAttach(ctx);
        appBarProvider = CallbackUtils.getCallback(this, AppBarProvider.class);
        chromeCustomTabs = new ChromeCustomTabs(ctx);

        // The tracker is created here so it exists before onCreate calls its onCreate; the section
        // and screen come from the tracking getters through weekByWeekCallback.
        feedScrollTracker = FeedScrollTracker.getInstance(
                ctx,
                weekByWeekCallback.getSection(),
                weekByWeekCallback.getScreen());
        feedScrollTracker.setDailyTipsEnabled(true);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // restoreState must run before updateFromAccountInfo: the account update keeps a restored
        // week and replaces it only when it is 0 or less or the active child changed.
        Bundle args = requireArguments();
        // Restore state
        restoreState(args, savedInstanceState);
        updateFromAccountInfo(getAccountInfo());

        //IntentFilter to listen skin tone setting changes.
        intentFilter = new IntentFilter(ACTION_SKIN_TONE);

        // The animator is made here because initUI in onViewCreated hands it to both the
        // RecyclerView and the adapter.
        itemAnimator = new MyPregnancyFeedItemAnimator(getResources());
        feedScrollTracker.onCreate(savedInstanceState);
        // The schedule decides when an interstitial is due; loadAds and onActivityResultCompat
        // both ask it.
        interstitialScheduleManager = InterstitialAdScheduleManagerFactory.
                getPregnancySchedule(requireContext());

        //Get LocalBroadcastManager instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        localBroadcastManager.registerReceiver(skinToneReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built before inflation because onViewCreated and initUI bind it to the app bar and the
        // list.
        navigationCollapseListener = MyPregnancyNavigationCollapseListener.create(
                appBarProvider.getAppBarLayout(),
                inflater);
        return inflater.inflate(R.layout.fragment_my_pregnancy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        // Load ad configurations
        loadAdConfig(context);

        actionHandler = new ActionHandler<>(this);

        initUI(view);
        // The location provider feeds the ad option builders and the recommended product ad
        // callback.
        locationProvider = LocationProviderFragment.get(this);
        recommendedProductAdLoaderCallback = new RecommendedProductAdLoaderCallback(
                RECOMMENDED_PRODUCT_AD_LOADER_ID,
                context,
                recommendedAdListener);

        final LoaderManager loaderManager = LoaderManager.getInstance(this);

        // Each helper owns one loader ID and reports back to a setter here. They are created after
        // initUI because their results go to the adapter.
        videoPlaylistHelper =
                new VideoPlaylistLoader.Helper(context, loaderManager, VIDEO_PLAYLIST_LOADER_ID) {
                    @Override
                    public void onVideos(@Nullable ArrayList<PregnancyFeed.VideoEntry> videoList) {
                        setVideos(videoList);
                    }
                };
        videoStatusHelper = new VideoStatusLoader.Helper(context, loaderManager, DFP_PRESENTATIONS_LOADER_ID) {
            @Override
            public void onVideoStatus(@Nullable VideoStatus videoStatus) {
                setVideoStatus(videoStatus);
            }
        };
        // Filtered survey IDs go to loadSurveyById, which loads the first one or clears the
        // survey.
        surveysFilterHelper = new SurveysFilterLoader.Helper(context, loaderManager, SURVEYS_FILTER_LOADER_ID) {
            @Override
            public void onSurveys(long[] surveys) {
                loadSurveyById(surveys);
            }
        };

        navigationCollapseListener.bindRecyclerView(
                appBarProvider.getAppBarLayout(),
                recyclerView);
        navigationCollapseListener.setSubtitleEnabled(
                getAccountInfo().getAccountStatus() == AccountInfo.AccountStatus.PREGNANCY);
        // refreshWeek(false, false) uses initLoader, so after a configuration change existing
        // loaders hand back their cached results instead of loading again.
        refreshWeek(false, false);
        // Re-attaches callbacks to a name update that was still running when the view was
        // recreated; it does nothing if none exists.
        reconnectLoader(UPDATE_FIRST_NAME_LOADER_ID, userNameCallbacks);
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenMyPregnancy(
                requireActivity(),
                getTrackingSection());
    }

    @Override
    public void onStart() {
        super.onStart();
        feedScrollTracker.onStart();
        lifecycleObserver.notifyStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleObserver.notifyResume();
        actionHandler.onResume();
        // The home screen is tracked only when tracking is allowed and the last recorded screen is
        // not this one, so an ordinary resume does not record it twice.
        if (isTrackingAllowed()) {
            if (getTrackingManager().getLastSnowplowScreen() == null ||
                !getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId())) {
                trackHomeScreen();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleObserver.notifyPause();
        feedScrollTracker.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        feedScrollTracker.onStop();
        lifecycleObserver.notifyStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The displayed week is saved so restoreState keeps the user on it rather than jumping to
        // the current week.
        outState.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, pregnancyWeek);
        outState.putParcelable(ADAPTER_STATE_KEY, adapterState);
        outState.putParcelable(BABY_SIZE_KEY, babySizeWeekInfo);
        if (flowResolver != null) {
            outState.putParcelable(SURVEY_STATE_KEY, flowResolver.getSurveyState());
        }
        outState.putBoolean(PENDING_INTERSTITIAL_KEY, pendingInterstitialShow);

        // The article goes into getStorage rather than the bundle; restoreState reads it back
        // under the same key.
        getStorage().set(ARTICLE_KEY, article);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The collapse listener is detached first; then observers are notified and removed so none
        // keeps a reference to the destroyed views.
        navigationCollapseListener.detach(
                appBarProvider.getAppBarLayout(),
                recyclerView);
        // Views are about to destroy. We notify observers.
        lifecycleObserver.notifyDestroy();
        // Delete observers. They could hold some references.
        lifecycleObserver.deleteObservers();
        dismissSnackbars();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        localBroadcastManager.unregisterReceiver(skinToneReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.my_pregnancy, menu);

        // updateShareTitle uses the RecyclerView's context, so the menu must be created after the
        // view exists.
        shareMenuItem = menu.findItem(R.id.share);

        updateShareTitle();

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.share) {

            // The share content uses the controller's current week together with the kept baby
            // size info, not the displayed week; nothing is shared when either is invalid.
            int week = pregnancyController.getPregnancyWeek();
            Context context = getContext();
            if (context != null) {
                if (babySizeWeekInfo != null && PregnancyController.isValidPregnancyWeek(week)) {
                    AccountInfo accountInfo = getAccountInfo();
                    ShareIntent shareIntent = ShareUtils.createMyPregnancyShareIntent(
                            context.getResources(),
                            week,
                            babySizeWeekInfo,
                            accountInfo.getBabySizeType());

                    if (shareIntent != null) {
                        shareIntent.share(context);
                        getTrackingManager().trackSharePregnancy();
                    }
                }
            }

            // The share item is reported as handled even when nothing was shared.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ActionHandler.Callback

    @Override
    public void onActionComplete(int resultCode, @Nullable Bundle extras) {
        // Do nothing
    }

    // View.OnClickListener

    @Override
    public void onClick(View v) {
        // The top arrows pass false, so the tracker is not reset before the refresh; the bottom
        // arrows pass true.
        switch (v.getId()) {
            case R.id.prev_week: {
                navigatePrevWeek(false);
                getTrackingManager().trackNavigatePrevWeekTop();
                break;
            }
            case R.id.next_week: {
                navigateNextWeek(false);
                getTrackingManager().trackNavigateNextWeekTop();
                break;
            }
        }
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, @Nullable Intent data) {
        // A finished survey clears the in-feed state and forces a fresh survey list. An unfinished
        // one resumes in the feed, but only if the adapter still shows the same survey.
        if (requestCode == RC_SURVEY) {
            if (resultCode == Activity.RESULT_OK) {
                clearSurveyState();
                loadSurveys(LoaderManager.getInstance(this), getCached(), true);
            } else if (data != null) {
                // If survey is in flow - we need to restore our local result and set SurveyState to build FlowResolver.
                long surveyId = SurveyActivity.getSurveyId(data);
                SurveyState surveyState = SurveyActivity.getSurveyState(data);
                if (adapter != null && surveyState != null) {
                    Survey survey = adapter.getSurvey();
                    if (survey != null && survey.getId() == surveyId) {
                        startSurveyFlow(survey, surveyState);
                    }
                }
            }
        } else if (requestCode == RC_DEEP_TIP) {
            // When an interstitial is due but not loaded yet, the flag asks setInterstitialAds to
            // show it on arrival.
            if (interstitialScheduleManager != null && interstitialScheduleManager.isNeedToShow()) {
                if (!showPendingInterstitial()) {
                    this.pendingInterstitialShow = true;
                }
            }
        } else {
            super.onActivityResultCompat(requestCode, resultCode, data);
        }
    }

    /**
     * Adds slot params for each interstitial position by index, so two positions get slots 0 and
     * 1.
     */
    public void applyInterstitialAdSlots(AdOptions.Builder builder) {
        int[] expectedPositions = builder.getInterstitialAdPosition();
        if (expectedPositions != null) {
            for (int i = 0; i < expectedPositions.length; i++) {
                builder.setExtraParams(i, AdManager.buildInterstitialAdPositionSlotParameters(i));
            }
        }
    }


    /**
     * Only the first ad is kept. The pending flag is cleared on every path, so a pending request
     * waits for one delivery only: with the flag set and ads {a1, a2}, a1 is shown at once and a2
     * is dropped.
     */
    public void setInterstitialAds(@Nullable List<InterstitialAd> value) {
        if (value != null && !value.isEmpty()) {
            this.interstitialAd = value.get(0);
            if (pendingInterstitialShow) {
                showPendingInterstitial();
            }
        } else {
            this.interstitialAd = null;
        }
        this.pendingInterstitialShow = false;
    }

    public void setBannerAdRequests(@Nullable List<BannerAdRequest> value) {
        // Banner changes go through applyDeferredUpdate so the list stays at the top if it was
        // there.
        DeferredUpdate adsUpdate = () -> {
            applyBannerAds(value);
        };
        applyDeferredUpdate(adsUpdate);
    }

    private void applyBannerAds(List<BannerAdRequest> ads) {
        adapter.setBannerNativeDesignAds(ads);
    }

    /**
     * Null clears the native ads from the adapter.
     */
    public void setNativeAds(@Nullable List<PregnancyFeed.DFPAdEntry> value) {
        adapter.setNativeAds(value);
    }

    // Methods

    public void joinGroup(Group group) {
        // The welcome dialog appears before the join command is sent, and the command is sent with
        // no result callback. The join is tracked with the group title and categories.
        final UserDataCache cached = getCached();
        final Context context = requireContext();
        final Account account = cached.getAccount();
        showWelcomeDialog(group.getTitle().toString(), requireContext());

        CommunityGroupActionCommand joinCommand = CommunityGroupActionCommand.join(account, group, true);
        joinCommand.submit(context, null);

        getTrackingManager().trackJoinGroup(
                getTrackingScreen(),
                group.getTitle().toString(),
                group.getCategories());
    }

    /**
     * Slot params are keyed by the index in adsPositions, with values built from the position
     * there: for positions {3, 8}, slot 0 gets the params for 3 and slot 1 those for 8.
     */
    public final void applyNativeAdSlots(@NonNull AdOptions.Builder builder) {
        for (int i = 0; i < adsPositions.length; i++) {
            builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(adsPositions[i]));
        }
    }

    /**
     * Weeks stay within 1 to 42. Every tap reloads the loaders, as these were made for the old
     * week; bottom taps also reset the tracker at once.
     */
    public void navigateNextWeek(boolean immediately) {
        if (pregnancyWeek < 42) {
            // previousWeek is kept so loadContentLoaders can compare trimesters. refreshWeek(true,
            // true) then clears adapter state, scrolls to the top and restarts the week loaders.
            previousWeek = pregnancyWeek;
            ++pregnancyWeek;

            if (immediately) {
                // Reset tracker immediately.
                // Otherwise it will save week visibility after update.
                adapter.resetPregnancyTracker();
            }

            refreshWeek(true, true);
        }
    }

    public void navigatePrevWeek(boolean immediately) {
        // Mirrors navigateNextWeek for the lower bound of week 1.
        if (pregnancyWeek > 1) {
            previousWeek = pregnancyWeek;
            --pregnancyWeek;

            if (immediately) {
                // Reset tracker immediately.
                // Otherwise it will save week visibility after update.
                adapter.resetPregnancyTracker();
            }

            refreshWeek(true, true);
        }
    }

    // Internals

    public final void initUI(View v) {
        // Views, decorations and the adapter are set up once per view. The fragment handles the
        // week arrow clicks through onClick.
        navigationCollapseListener.setWeekClickListener(this);
        progressView = v.findViewById(android.R.id.progress);

        Context context = v.getContext();

        recyclerView = v.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        // The layout manager gives its children back to the recycled view pool when the
        // RecyclerView detaches.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new FeedMaxWidthDecoration(context));
        recyclerView.addItemDecoration(new DailyReadsItemDecoration(context));
        recyclerView.addItemDecoration(new TestAndScreeningItemDecoration(context));
        // The ad divider decoration is added only when the native ad strategy supports dividers.
        if (nativeAdStrategy.isDividerSupported()) {
            recyclerView.addItemDecoration(new MyPregnancyAdsItemDecoration(context));
        }

        AdUtils.addDebugInfo(recyclerView);

        // Remote config lists module versions to exclude, and the adapter drops those modules.
        String[] moduleVersions = RemoteConfigReader.getProvider(context).getExcludedItems();
        PersonalizationState personalizationState = PersonalizationState.getPregnancyInstance(context, getAccountInfo());
        // The adapter receives the restored adapterState, so per-item state such as survey answers
        // survives recreation.
        adapter = new MyPregnancyAdapter(
                context,
                viewLifecycleProvider,
                itemAnimator,
                adapterState,
                moduleVersions,
                skipModulesNumbers,
                personalizationState,
                nativeAdStrategy);
        adapter.setAdsPositions(adsPositions);
        adapter.setCallback(weekByWeekCallback);
        adapter.setJoinGroupClickListener(groupClickListener);

        recyclerView.setAdapter(adapter);
    }

    public final void refreshFromAccount(@NonNull AccountInfo accountInfo) {
        // Adapter state is always cleared, but loaders are restarted only when the active child
        // changed; otherwise initLoader reconnects with the old arguments.
        boolean accountChanged = updateFromAccountInfo(accountInfo);
        refreshWeek(true, accountChanged);
    }

    /**
     * @return {@code true} if the active child changed.
     */
    public final boolean updateFromAccountInfo(@NonNull AccountInfo accountInfo) {
        // Rebuilds the pregnancy controller from the account every time, and replaces the
        // displayed week only when needed.
        boolean pregnancyInfoChanged = false;

        final long oldActiveChildLocalId = activeChildLocalId;
        activeChildLocalId = accountInfo.hasAccount() ? accountInfo.getActiveChildLocalId() : -1;
        dueDate = accountInfo.getDueDateSafe();

        // Going from no child (-1) to a child is not a change. With old 5 and new 7 it is, and the
        // displayed week resets to the current week.
        pregnancyInfoChanged |= oldActiveChildLocalId != activeChildLocalId &&
                oldActiveChildLocalId != -1;

        pregnancyController = new PregnancyController(dueDate);
        // If Active Child ID changed or current week value is invalid.
        if (pregnancyInfoChanged || pregnancyWeek <= 0) {
            // We use current week.
            pregnancyWeek = dueDate == Long.MIN_VALUE ? 1 : pregnancyController.getPregnancyWeek();
        }
        passedDays = pregnancyController.getPregnancyPassedDays();

        // Without an account the server child ID is -1, the same as the local one.
        activeChildServerId = accountInfo.hasAccount() ? accountInfo.getActiveChildServerId() : -1;

        // The listener is null when this runs from onCreate, before onCreateView; onViewCreated
        // sets the subtitle then.
        if (navigationCollapseListener != null) {
            boolean enableSubTitle = accountInfo.getAccountStatus() == AccountInfo.AccountStatus.PREGNANCY;
            navigationCollapseListener.setSubtitleEnabled(enableSubTitle);
        }

        return pregnancyInfoChanged;
    }

    public final void updateShareTitle() {
        if (shareMenuItem != null) {
            View v = recyclerView;
            Context context = v.getContext();
            // The title names the displayed week.
            String title = context.getString(R.string.menu_action_share_prengnacy_fmt, pregnancyWeek);
            shareMenuItem.setTitle(title);
        }
    }

    public final void updateFirstName(String firstName) {
        AccountInfo accountInfo = getAccountInfo();
        // Nothing is saved without an account or when the name equals the one stored under
        // "FirstName".
        if (accountInfo.hasAccount() &&
                !TextUtils.equals(firstName, accountInfo.getString("FirstName", null))) {
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // Only one update runs at a time; while a loader with this ID exists, new names are
            // ignored.
            if (loaderManager.<Integer>getLoader(UPDATE_FIRST_NAME_LOADER_ID) == null) {
                Bundle args = new Bundle(2);
                args.putParcelable(ACCOUNT_KEY, accountInfo.account);
                args.putString(FIRST_NAME_KEY, firstName);
                loaderManager.initLoader(UPDATE_FIRST_NAME_LOADER_ID, args, userNameCallbacks);
            }
        }
    }

    public final void applySurveysFilter(long[] surveyIds, int[] maxViewCounts) {
        // The helper is null before onViewCreated; calls made then are dropped.
        if (surveysFilterHelper != null) {
            surveysFilterHelper.load(getCached().getLocalUserId(), surveyIds, maxViewCounts);
        }
    }

    public final void applySurveyResponse(@Nullable GetSurveyLoader.Response r) {
        if (r != null) {
            // A new tracking command is made for each survey response, replacing any earlier one.
            Survey survey = r.getSurvey();

            surveyTrackingCommand = new TrackingCommandSurveyStart(
                    weekByWeekCallback.getSection(),
                    weekByWeekCallback.getScreen(),
                    survey.getId());

            if (feedScrollTracker != null) {
                feedScrollTracker.setSurveyId(survey.getId());
            }

            // Saved answers come from the running resolver or, after recreation, from the pending
            // state restored from the bundle; the pending state is used up here.
            SurveyState surveyState;
            if (flowResolver != null) {
                surveyState = flowResolver.getSurveyState();
            } else {
                surveyState = pendingSurveyState;
            }
            pendingSurveyState = null;
            // Saved state is reused only for the same survey ID. For another survey, per-question
            // view state is cleared and an empty SurveyState is used.
            if (surveyState == null || surveyState.getSurveyId() != survey.getId()) {
                if (adapterState != null) {
                    adapterState.getSurveyQuestionInstanceState().clear();
                }
                surveyState = new SurveyState(survey.getId());
            }

            startSurveyFlow(survey, surveyState);
        } else {
            clearSurveyState();
        }
    }

    public final void startSurveyFlow(@NonNull Survey response, @NonNull SurveyState surveyState) {
        // A new resolver replaces any earlier one. moveFirst moves it to its first question, which
        // flowCallback.onQuestion puts into the adapter.
        flowResolver = FlowResolver.from(response, surveyState);
        flowResolver.setCallback(flowCallback);
        try {
            flowResolver.moveFirst();
        } catch (IllegalArgumentException e) {
            // A survey that the resolver rejects with IllegalArgumentException is dropped
            // completely.
            clearSurveyState();
        }
    }

    public final void clearSurveyState() {
        surveyTrackingCommand = null;
        flowResolver = null;
        pendingSurveyState = null;
        if (adapter != null) {
            // Null survey and question remove the survey module. adapterState is never null after
            // restoreState, so it is cleared here without a check.
            adapter.setSurveyQuestion(
                    getCached().getLocalUserId(),
                    null,
                    null,
                    null);
            adapterState.getSurveyQuestionInstanceState().clear();
        }
        if (feedScrollTracker != null) {
            feedScrollTracker.setSurveyId(-1);
        }
    }

    /**
     * One bundle serves every content loader below. forceLoad picks restartLoader, which asks
     * again, over initLoader, which reuses any existing loader and its result.
     */
    public final void loadContentLoaders(boolean forceLoad) {
        Bundle args = new Bundle();

        final UserDataCache cache = getCached();
        long localUserId = cache.getLocalUserId();

        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);
        args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDate);
        args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, pregnancyWeek);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cache.getAccount());
        args.putInt(TRIMESTER_KEY, PregnancyController.getPregnancyTrimester(pregnancyWeek));
        args.putInt(DAILY_TIP_KEY, passedDays);
        // The daily tip order depends on both the displayed week and passedDays.
        int order = WeekByWeekUtils.calculateDailyTipOrder(pregnancyWeek, passedDays);
        args.putInt(DAILY_TIP_ORDER_KEY, order);
        args.putString(BABY_GENDER_KEY, getAccountInfo().getBabyGender());

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        if (forceLoad) {
            loaderManager.restartLoader(WEEK_SUMMARY_LOADER_ID, args, weeklyArticleCallbacks);
            loaderManager.restartLoader(BABY_SIZE_LOADER_ID, args, babySizeCallbacks);
        } else {
            loaderManager.initLoader(WEEK_SUMMARY_LOADER_ID, args, weeklyArticleCallbacks);
            loaderManager.initLoader(BABY_SIZE_LOADER_ID, args, babySizeCallbacks);
        }

        // The promo module is loaded only while the current week is displayed.
        if (isCurrentPregnancyWeek()) {
            if (forceLoad) {
                loaderManager.restartLoader(PROMO_MODULE_LOADER_ID, args, promoModuleCallbacks);
            } else {
                loaderManager.initLoader(PROMO_MODULE_LOADER_ID, args, promoModuleCallbacks);
            }
        }

        // The tests loader is restarted only when missing or when the trimester changes; moving
        // within one trimester keeps it even when forceLoad is true, since its only argument, the
        // trimester, is unchanged.
        boolean trimesterChanged =
                PregnancyController.getPregnancyTrimester(previousWeek) !=
                PregnancyController.getPregnancyTrimester(pregnancyWeek);

        boolean needRestartTestAndScreeningLoader =
                loaderManager.<List<PregnancyFeed.Entry>>getLoader(TESTS_AND_SCREENINGS_LOADER_ID) == null || trimesterChanged;

        if (needRestartTestAndScreeningLoader) {
            loaderManager.restartLoader(TESTS_AND_SCREENINGS_LOADER_ID, args, testsScreeningsCallbacks);
        }

        // History needs a local user; otherwise the loader is destroyed so a signed-out user sees
        // no old history.
        if (localUserId > 0) {
            loaderManager.initLoader(HISTORY_LOADER_ID, args, historyCallbacks);
        } else {
            LoaderUtils.destroyLoader(loaderManager, HISTORY_LOADER_ID);
        }

        // Surveys are loaded last and follow forceLoad too.
        loadSurveys(loaderManager, cache, forceLoad);
    }

    public final void loadSurveys(@NonNull LoaderManager loaderManager, UserDataCache cache, boolean forceLoad) {
        long localUserId = cache.getLocalUserId();
        // Both survey loaders are destroyed when there is no local user or when remote config
        // turns surveys off.
        if (localUserId > 0) {
            if (RemoteConfigReader.getProvider(requireContext()).isMyPregnancySurveyEnabled()) {
                Bundle args = new Bundle();
                args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);
                args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cache.getAccount());
                args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, pregnancyWeek);
                if (forceLoad) {
                    loaderManager.restartLoader(SURVEYS_LOADER_ID, args, surveysCallbacks);
                } else {
                    loaderManager.initLoader(SURVEYS_LOADER_ID, args, surveysCallbacks);
                }
            } else {
                LoaderUtils.destroyLoader(loaderManager, SURVEYS_LOADER_ID);
                LoaderUtils.destroyLoader(loaderManager, SURVEY_LOADER_ID);
            }
        } else {
            LoaderUtils.destroyLoader(loaderManager, SURVEYS_LOADER_ID);
            LoaderUtils.destroyLoader(loaderManager, SURVEY_LOADER_ID);
        }
    }

    public final void loadPromoModule(@NonNull FeedPromoModule promoModule) {
        // Promos appear only in the current week. Until the article arrives, the module is kept as
        // pending for setWeekArticle.
        if (isCurrentPregnancyWeek()) {
            if (article != null) {
                Bundle args = new Bundle(3);
                String widgetId = promoModule.getWidgetId();
                args.putString(PROMO_WIDGET_ID_KEY, widgetId);
                Account account = getCached().getAccount();
                args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
                boolean isTracking = isTrackingAllowed();
                args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, isTracking);
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                GlobalLinkListWidgetLoader loader =
                        (GlobalLinkListWidgetLoader) loaderManager.<LoaderResponse<LinkListWidget>>getLoader(PROMO_MODULE_WIDGET_ID);
                if (loader != null) {
                    // A different widget ID restarts the loader; the same ID reconnects to the
                    // existing result. getWidgetId must return non-null here.
                    boolean restart = !widgetId.equals(loader.getWidgetId());
                    if (restart) {
                        loaderManager.restartLoader(PROMO_MODULE_WIDGET_ID, args, linkListCallbacks);
                    } else {
                        loaderManager.initLoader(PROMO_MODULE_WIDGET_ID, args, linkListCallbacks);
                    }
                } else {
                    loaderManager.initLoader(PROMO_MODULE_WIDGET_ID, args, linkListCallbacks);
                }
            } else {
                this.pendingPromoModule = promoModule;
            }
        }
    }

    /**
     * Applies the update and keeps the list at the top if it was there before.
     */
    public final void applyDeferredUpdate(@NonNull DeferredUpdate updater) {
        // canScrollVertically(-1) is false when nothing is above the viewport. An item inserted at
        // the top would otherwise push the content down, and scrolling to position 0 keeps the
        // user at the top.
        boolean atTop = !recyclerView.canScrollVertically(-1);
        updater.apply();
        if (atTop) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public final void loadDailyReads(@Nullable NativeArticle article, boolean forceLoad) {
        // Daily reads exist only for the current week; for any other week nothing is loaded.
        if (isCurrentPregnancyWeek()) {
            Bundle args = new Bundle();

            final UserDataCache cache = getCached();
            long localUserId = cache.getLocalUserId();

            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);
            args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDate);

            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, cache.getUserId());
            args.putLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, activeChildServerId);
            // Tracking permission comes from the article passed in, and is stored with the loader
            // arguments.
            boolean isTrackingAllowed = TrackingManager2.isTrackingAllowed(article);
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, isTrackingAllowed);
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            if (forceLoad) {
                loaderManager.restartLoader(DAILY_READS_LOADER_ID, args, dailyReadsCallbacks);
                loaderManager.restartLoader(DAILY_READS_TWINS_LOADER_ID, args, dailyReadsTwinsCallbacks);
            } else {
                loaderManager.initLoader(DAILY_READS_LOADER_ID, args, dailyReadsCallbacks);
                loaderManager.initLoader(DAILY_READS_TWINS_LOADER_ID, args, dailyReadsTwinsCallbacks);
            }
        }
    }

    public final void loadVideoPlaylist(
            @Nullable String partnerName,
            @Nullable String playlistID,
            boolean forceLoad,
            boolean isTrackingAllowed) {
        // The helper is null before onViewCreated. The weekly content URL follows the displayed
        // week.
        if (videoPlaylistHelper != null) {
            videoPlaylistHelper.load(
                    partnerName,
                    playlistID,
                    WeekByWeekUtils.getWeeklyContentUrl(pregnancyWeek),
                    forceLoad,
                    isTrackingAllowed);
        }
    }

    public void loadAds(@Nullable NativeArticle article, boolean forceLoad) {
        // With no article nothing is loaded, not even the interstitial.
        if (article != null) {
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            Bundle args = new Bundle(1);
            args.putParcelable(ARTICLE_KEY, article);
            // Ads need both a module order and positions; with either empty, both ad kinds are
            // cleared.
            if (skipModulesNumbers.length > 0 && adsPositions.length > 0) {
                if (bannerNativeDesignAdsEnabled) {
                    if (forceLoad) {
                        loaderManager.restartLoader(BANNER_AD_LOADER_ID, args, bannerAdCallbacks);
                    } else {
                        loaderManager.initLoader(BANNER_AD_LOADER_ID, args, bannerAdCallbacks);
                    }
                } else {
                    if (forceLoad) {
                        loaderManager.restartLoader(DISPLAY_AD_LOADER_ID, args, dfpAdCallbacks);
                    } else {
                        loaderManager.initLoader(DISPLAY_AD_LOADER_ID, args, dfpAdCallbacks);
                    }
                }
            } else {
                setNativeAds(null);
                setBannerAdRequests(null);
            }
            // The interstitial is loaded ahead of time only when the schedule says one is due.
            if (interstitialScheduleManager != null && interstitialScheduleManager.isNeedToShow()) {
                if (forceLoad) {
                    loaderManager.restartLoader(INTERSTITIAL_AD_LOADER_ID, args, interstitialCallbacks);
                } else {
                    loaderManager.initLoader(INTERSTITIAL_AD_LOADER_ID, args, interstitialCallbacks);
                }
            }
        }
    }

    /**
     * The parameter is the week summary; only its recommended products URL is read. A null summary
     * destroys the loader.
     */
    public final void loadRecommendedProducts(@Nullable PregnancyWeekSummary article, boolean forceLoad) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (article == null) {
            LoaderUtils.destroyLoader(loaderManager, RECOMMENDED_PRODUCT_LOADER_ID);
        } else {
            Bundle args = new Bundle(4);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT,
                    getCached().getAccount());
            args.putString(ARTICLE_URL_KEY, article.getRecommendedProductsUrl());
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, isTrackingAllowed());
            args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, pregnancyWeek);
            if (forceLoad) {
                loaderManager.restartLoader(RECOMMENDED_PRODUCT_LOADER_ID, args, recommendedProductsCallbacks);
            } else {
                loaderManager.initLoader(RECOMMENDED_PRODUCT_LOADER_ID, args, recommendedProductsCallbacks);
            }
        }
    }

    /**
     * Collects video IDs and their providers from the playlist and the daily reads into two lists
     * kept index for index. For example, two playlist videos and one daily read with a video give
     * three IDs and three providers.
     */
    public final void loadVideoStatuses() {
        if (isRemoving()) {
            return;
        }
        List<String> videoIds = new LinkedList<>();
        List<String> partnerNames = new LinkedList<>();
        if (videoEntries != null) {
            for (PregnancyFeed.VideoEntry videoEntry : videoEntries) {
                videoIds.add(videoEntry.getGuid());
                partnerNames.add(videoEntry.getProvider());
            }
        }
        if (dailyReads != null) {
            for (PregnancyFeed.Entry entry : dailyReads) {
                // Every daily read entry must be a ContentEntry; the cast throws otherwise.
                PregnancyFeed.ContentEntry contentEntry =
                        (PregnancyFeed.ContentEntry) entry;
                Video v = contentEntry.getVideo();
                if (v != null) {
                    videoIds.add(v.getId());
                    partnerNames.add(v.getProvider());
                }
            }
        }
        final UserDataCache userData = getCached();
        final long localUserId = userData.getLocalUserId();
        // Video statuses are loaded only with at least one video and a local user; otherwise the
        // status loader is destroyed.
        if (!videoIds.isEmpty() && localUserId > 0) {
            if (videoStatusHelper != null) {
                videoStatusHelper.load(
                        localUserId,
                        partnerNames.toArray(new String[partnerNames.size()]),
                        videoIds.toArray(new String[videoIds.size()]));
            }
        } else {
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            LoaderUtils.destroyLoader(loaderManager, DFP_PRESENTATIONS_LOADER_ID);
        }
    }

    public final void reconnectLoader(int id, LoaderManager.LoaderCallbacks<?> callbacks) {
        LoaderManager lm = LoaderManager.getInstance(this);
        if (lm.getLoader(id) != null) {
            // Bundle.EMPTY is enough because initLoader keeps an existing loader and its
            // arguments, and only re-attaches the callbacks.
            lm.initLoader(id, Bundle.EMPTY, callbacks);
        }
    }

    /**
     * Only the first ID is used. An empty array destroys the survey loader and clears the survey.
     */
    public final void loadSurveyById(long[] surveyIds) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (surveyIds.length > 0) {
            long surveyId = surveyIds[0];
            Bundle args = new Bundle(2);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
            args.putLong(SURVEY_ID_KEY, surveyId);
            Loader<?> loader = loaderManager.getLoader(SURVEY_LOADER_ID);
            // A restart is needed only when a survey loader for a different survey exists. With no
            // loader, instanceof is false and initLoader creates one.
            boolean isNeedRestart = loader instanceof GetSurveyLoader && ((GetSurveyLoader) loader).getSurveyId() != surveyId;
            if (isNeedRestart) {
                loaderManager.restartLoader(SURVEY_LOADER_ID, args, surveyCallbacks);
            } else {
                loaderManager.initLoader(SURVEY_LOADER_ID, args, surveyCallbacks);
            }
        } else {
            LoaderUtils.destroyLoader(loaderManager, SURVEY_LOADER_ID);
            clearSurveyState();
        }
    }

    public final void loadGroupStatus(@NonNull LoaderManager loaderManager, @NonNull Group group) {
        UserDataCache cache = getCached();

        // Group status is loaded only for signed-in users. initLoader keeps an existing loader
        // even if the group changes.
        if (cache.isAuthorized()) {
            Bundle args = buildGroupArgs(cache.getLocalUserId(), group);
            loaderManager.initLoader(GROUP_STATUS_LOADER_ID, args, groupStatusCallbacks);
        }
    }

    public final void loadFeaturedDiscussions() {
        Bundle args = new Bundle(2);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
        args.putString(FEATURED_DISCUSSIONS_GROUP_GUID_KEY, featuredGroupsGuid);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Any existing loader is restarted, so every call asks again; setWeekArticle calls this
        // each time for twins accounts.
        boolean isNeedRestart = loaderManager.<FeaturedDiscussions>getLoader(FEATURED_DISCUSSIONS_LOADER_ID) != null;
        if (isNeedRestart) {
            loaderManager.restartLoader(FEATURED_DISCUSSIONS_LOADER_ID, args, featuredDiscussionsCallbacks);
        } else {
            loaderManager.initLoader(FEATURED_DISCUSSIONS_LOADER_ID, args, featuredDiscussionsCallbacks);
        }
    }

    @NonNull
    public final Bundle buildGroupArgs(long userLocalId, @NonNull Group group) {
        // Starts from a copy of the fragment arguments, then adds the user and the group.
        Bundle args = new Bundle(requireArguments());
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
        args.putParcelable(GROUP_KEY, group);
        return args;
    }

    public final void restoreState(@NonNull Bundle args, @Nullable Bundle savedInstanceState) {
        // The article is read back from storage in every case, fresh start included.
        article = (NativeArticle) getStorage().get(ARTICLE_KEY);

        Bundle state = savedInstanceState != null ? savedInstanceState : args;
        // Saved state wins over the arguments; if neither has a week, the field keeps its value of
        // -1.
        pregnancyWeek = state.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, pregnancyWeek);

        adapterState =
                savedInstanceState != null ?
                        savedInstanceState.<MyPregnancyAdapterState>getParcelable(ADAPTER_STATE_KEY) :
                        null;

        // A fresh adapter state is used when none was saved.
        if (adapterState == null) {
            adapterState = new MyPregnancyAdapterState();
        }

        pendingSurveyState = savedInstanceState != null ? savedInstanceState.<SurveyState>getParcelable(SURVEY_STATE_KEY) : null;
        // The pending interstitial flag and survey state are restored only from saved state; a
        // fresh start has neither.
        pendingInterstitialShow = savedInstanceState != null && savedInstanceState.getBoolean(PENDING_INTERSTITIAL_KEY);

        babySizeWeekInfo = savedInstanceState != null ? savedInstanceState.<BabySizeWeekInfo>getParcelable(BABY_SIZE_KEY) : null;
    }

    public final void loadAdConfig(Context context) {
        // The number of ad positions follows the number of modules in the remote module order.
        skipModulesNumbers = RemoteConfigReader.getProvider(context).getModuleOrder();
        adsPositions = AdUtils.generatePositions(skipModulesNumbers.length);
        nativeAdStrategy = NativeAdStrategyProvider.getABTestVersion(context);
        bannerNativeDesignAdsEnabled = RemoteConfigReader.isSetting49Enabled(context);
    }

    public final void refreshWeek(boolean refreshData, boolean forceLoad) {
        // Clearing adapter state drops per-item state for the old week, such as survey answers.
        if (refreshData) {
            // Clear cached values.
            adapterState.clear();
        }

        // A retry offer for the old week is removed before loading the new one.
        dismissBar(retrySnackbar);

        // Update now.
        if (this.pregnancyWeek > 0) {
            // The list jumps to the top only for a forced data refresh, meaning week navigation.
            if (forceLoad && refreshData) {
                recyclerView.scrollToPosition(0);
            }

            navigationCollapseListener.bind(dueDate, this.pregnancyWeek);
            adapter.setPregnancyWeek(dueDate, this.pregnancyWeek);
            if (feedScrollTracker != null) {
                if (refreshData) {
                    // Each data refresh starts a new scroll tracking session, and daily reads are
                    // tracked only for the current week.
                    feedScrollTracker.onNewSession();
                }
                boolean isCurrentWeek = isCurrentPregnancyWeek();
                feedScrollTracker.setDailyReadsEnabled(isCurrentWeek);
            }
            loadContentLoaders(forceLoad);
            updateShareTitle();
        }
    }

    public final void setVideos(@Nullable List<PregnancyFeed.VideoEntry> videoEntries) {
        this.videoEntries = videoEntries;
        adapter.setPregnancyWeekVideos(videoEntries);
        // A new playlist changes the set of video IDs, so statuses are reloaded.
        loadVideoStatuses();
    }

    public final void setVideoStatus(@Nullable VideoStatus videoStatus) {
        adapter.setPregnancyWeekVideosStatus(videoStatus);
    }

    public final void setDailyReads(@Nullable List<PregnancyFeed.Entry> entries) {
        // Daily reads for any week but the current one are cleared.
        entries = isCurrentPregnancyWeek() ? entries : null;
        this.dailyReads = entries;
        // Must create brand new list in order to notify data set changes.
        List<PregnancyFeed.Entry> list = new ArrayList<>();
        if (isCurrentPregnancyWeek() && entries != null) {
            list.addAll(entries);
        }
        adapter.setDailyReads(list);
        // Daily reads can hold videos, so statuses are reloaded.
        loadVideoStatuses();
    }

    public final void setDailyReadsTwins(@Nullable List<PregnancyFeed.Entry> entries) {
        // Same handling as setDailyReads, but with no video status reload.
        entries = isCurrentPregnancyWeek() ? entries : null;
        this.dailyReadsTwins = entries;
        // Must create brand new list in order to notify data set changes.
        List<PregnancyFeed.Entry> list = new ArrayList<>();
        if (isCurrentPregnancyWeek() && entries != null) {
            list.addAll(entries);
        }
        adapter.setDailyReadsTwins(list);
    }

    public final boolean isCurrentPregnancyWeek() {
        // Compares the displayed week with the current week. pregnancyController is set in
        // updateFromAccountInfo during onCreate and must be set before this is called.
        return pregnancyWeek == pregnancyController.getPregnancyWeek();
    }

    @Nullable
    public Correlator getAdsCorrelator() {
        return getAdsCorrelatorProvider().get();
    }

    @NonNull
    public final CorrelatorProvider getAdsCorrelatorProvider() {
        // Made lazily once and then kept; setWeekArticle refreshes it when the article changes.
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        return correlatorProvider;
    }

    public final void setWeekArticle(@Nullable NativeArticle article) {
        // Compares references. The same instance again means nothing new: dependent loaders
        // reconnect through initLoader and the correlator stays. A new instance refreshes the
        // correlator and restarts them.
        boolean articleChanged = this.article != article;
        this.article = article;
        PregnancyWeekSummary pregnancyWeekSummary;
        String videoCollectionId;
        String partnerName;
        if (article != null) {
            pregnancyWeekSummary = article.getPregnancyWeekSummary();
            videoCollectionId = article.getPlaylistId();
            partnerName = article.getPlaylistProvider();
        } else {
            pregnancyWeekSummary = null;
            videoCollectionId = null;
            partnerName = null;
        }

        if (articleChanged) {
            getAdsCorrelatorProvider().refresh();
        }

        adapter.setWeekSummary(pregnancyWeekSummary);

        // No new loads while the fragment is being removed.
        if (!isRemoving()) {
            loadRecommendedProducts(pregnancyWeekSummary, articleChanged);
            loadVideoPlaylist(partnerName, videoCollectionId, articleChanged, article == null || article.isTrackingAllowed());
            loadAds(article, articleChanged);
            loadDailyReads(article, articleChanged);
            // The pending promo is retried here because loadPromoModule needs the article, which
            // is now set. With a null article it is stored as pending again.
            if (pendingPromoModule != null) {
                FeedPromoModule promoModule = pendingPromoModule;
                pendingPromoModule = null;
                loadPromoModule(promoModule);
            }
        }

        // Twins accounts get featured discussions. Other accounts have them and the twins daily
        // reads removed from the adapter, and their tracking flag turned off.
        if (BabySizeUtils.isTwinsCategoryType(getAccountInfo().getBabySizeType())) {
            updateFeaturedDiscussionsEnabled(true);
            loadFeaturedDiscussions();
        } else if (adapter != null) {
            updateFeaturedDiscussionsEnabled(false);
            adapter.setFeaturedDiscussions(null);
            adapter.removeDailyReadsTwins();
        }

        // isTrackPageAllowed needs an article, so the page is tracked only once one has been set.
        requestTrackPage();
    }

    /**
     * Get summary of the weekly article.
     *
     * @return PregnancyWeekSummary of the weekly article. {@code null} if Weekly Article was not
     * assigned yet.
     */
    @Nullable
    public PregnancyWeekSummary getPregnancyWeekSummary() {
        return article != null ? article.getPregnancyWeekSummary() : null;
    }

    public final void setGroupStatusInternal(GroupStatus status) {
        adapter.setGroupStatus(status);
    }

    public final void setTestsScreenings(List<PregnancyFeed.Entry> entries) {
        adapter.setTestsScreenings(entries);
    }

    public final void setDailyTips(@Nullable List<DailyTipEntryWrapper> entries) {
        if (feedScrollTracker != null) {
            // Daily tips are tracked only when there is at least one.
            boolean dailyTipsEnabled = entries != null && !entries.isEmpty();
            feedScrollTracker.setDailyTipsEnabled(dailyTipsEnabled);
        }

        adapter.setDailyTips(entries);
    }

    public final void setBabySizeInfo(@Nullable BabySizeWeekInfo babySizeInfo) {
        // The field is filled only while empty, while the adapter always gets the latest info,
        // null included.
        if (babySizeWeekInfo == null) {
            babySizeWeekInfo = babySizeInfo;
        }
        adapter.setBabySizeInfo(babySizeInfo);
    }

    public final void openLink(@NonNull String url, @Nullable String title, @Nullable Bundle extras, int requestCode) {
        Intent intent =
                UriOpenHelper.getInstance().uri(url).trackingProvider(this).customTabs(chromeCustomTabs).title(title).build(requireContext());
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            // -1 means the caller gave no request code, and RC_LOGIN is used.
            if (requestCode != -1) {
                startActivityForResultCompat(intent, requestCode);
            } else {
                startActivityForResultCompat(intent, RC_LOGIN);
            }
        }
    }

    public final void openInternalLink(@NonNull String url, @Nullable String title, @Nullable Bundle extras) {
        // Internal links always use the default request code.
        openLink(url, title, extras, -1);
    }

    public final void setRecommendedProducts(@Nullable NativeArticle articleRef, @Nullable RecommendedProductsShoppingLinksModule recommendedProductsModule) {
        // Ad work happens only when the adapter says the products changed and the fragment is not
        // being removed.
        boolean dataSetChanged =
                adapter.setRecommendedProducts(articleRef, recommendedProductsModule);
        if (dataSetChanged && !isRemoving()) {
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // With no article the module has no ads, so the ad loader is destroyed.
            if (articleRef == null) {
                LoaderUtils.destroyLoader(loaderManager, RECOMMENDED_PRODUCT_AD_LOADER_ID);
            } else {
                recommendedProductAdLoaderCallback.setCorrelator(getAdsCorrelator());
                recommendedProductAdLoaderCallback.setArticle(
                        article,
                        articleRef,
                        Ad.createNativeArticlesUnitId(article));
                recommendedProductAdLoaderCallback.setLocation(locationProvider.getLocation());
                final String contentStage = AdManager.buildContentStagePregnancy(pregnancyWeek);
                recommendedProductAdLoaderCallback.setContentStage(contentStage);
                boolean isTrackingAllowed = TrackingManager2.isTrackingAllowed(articleRef);
                recommendedProductAdLoaderCallback.setTrackingAllowed(isTrackingAllowed);
                // The callback holds all its settings, so the restart passes null args and each
                // change in products makes a new ad request.
                loaderManager.restartLoader(
                        RECOMMENDED_PRODUCT_AD_LOADER_ID,
                        null /* ignore */,
                        recommendedProductAdLoaderCallback);
            }
        }
    }

    public final void setRecentlyViewed(@Nullable List<ShallowEntry> items) {
        // After an undo at the bottom of the feed, scroll back to the Recently Viewed module.
        Boolean undo =
                (Boolean) recyclerView.getTag(R.id.tag_recently_viewed_undo);
        // Scrolls back only when an undo brings the module back from empty while the list is at
        // its bottom; otherwise the position is left alone.
        boolean keepScrollPosition =
                adapter.getRecentlyViewed().isEmpty() &&
                items != null &&
                !items.isEmpty() &&
                undo != null &&
                undo &&
                !recyclerView.canScrollVertically(/* down */ 1);

        adapter.setRecentlyViewed(items);
        // Twins daily reads are marked as watched from the same history list.
        adapter.setDailyReadsTwinsStatus(buildDailyReadsTwinsStatus(items));
        if (keepScrollPosition) {
            // Scrolls to the item of view type 16, then clears the tag so later history updates do
            // not scroll.
            recyclerView.scrollToPosition(adapter.getItemPosition(16));
            recyclerView.setTag(R.id.tag_recently_viewed_undo, null);
        }
    }

    @Nullable
    public static DailyReadsTwinsStatus buildDailyReadsTwinsStatus(@Nullable List<ShallowEntry> items) {
        // The GUIDs of all history entries are collected in order; two entries give a two-element
        // array. Null or empty input gives null.
        if (items != null && !items.isEmpty()) {
            List<String> watchedDailyReads = new ArrayList<>(items.size());
            for (ShallowEntry entry : items) {
                PregnancyFeed.Entry wrappedEntry = entry.getWrapped();
                watchedDailyReads.add(wrappedEntry.getGuid());
            }

            return new DailyReadsTwinsStatus.Builder()
                    .setWatchedDailyReads(watchedDailyReads.toArray(new String[watchedDailyReads.size()]))
                    .build();
        }
        return null;
    }

    public final void addToHistory(PregnancyFeed.Entry entry, long timestamp) {
        long localUserId = getCached().getLocalUserId();
        // Entries are added only for a local user; -1 is passed for taps, while an undo passes the
        // original timestamp.
        if (localUserId > 0) {
            AddShallowEntryCommand.from(WTEContract.History.CONTENT_URI, localUserId, entry).
                    setTimestamp(timestamp).
                    submit(requireActivity(), null);
        }
    }

    public final void removeHistoryEntry(ShallowEntry entry) {
        // The removal is sent first, then an undo bar replaces any earlier removal bar.
        RemoveShallowEntryCommand.from(WTEContract.History.CONTENT_URI, entry.getItemLocalId())
                .submit(requireActivity(), null);

        dismissBar(removeSnackbar);
        View v = recyclerView;

        CustomSnackbar removeSnackbar = SnackbarUtil.makeWithAction(
                v,
                R.string.article_bookmark_remove_complete,
                BaseTransientBottomBar.LENGTH_LONG,
                R.color.neutral2_5,
                R.string.article_bookmark_remove_undo,
                new UndoHistoryClickListener(this, entry));
        // The local snackbar hides the field of the same name; attachRemoveSnackbar stores it
        // there.
        attachRemoveSnackbar(removeSnackbar);
        removeSnackbar.show();
    }

    public void showWelcomeDialog(String title, Context context) {
        // The dialog is shown in the child fragment manager under WELCOME_DIALOG_TAG.
        WelcomeGroupDialog.getInstance(context, title).show(getChildFragmentManager(), WELCOME_DIALOG_TAG);
    }

    @Override
    public void onDueDateChanged(long prevDueDate, boolean showMessage) {
        // A due date change rereads the account and refreshes the week.
        refreshFromAccount(getAccountInfo());
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cached) {
        // The week refresh runs first, then the personalization state is rebuilt for the new
        // account.
        refreshFromAccount(accountInfo);

        if (adapter != null) {
            PersonalizationState personalizationState = PersonalizationState.getPregnancyInstance(requireContext(), accountInfo);
            adapter.setPersonalizationState(personalizationState);
        }
    }

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo accountInfo) {
        super.onAccountDataChanged(accountInfo);

        if (adapter != null) {
            // Account data has changed. Tracker needs to be updated.
            adapter.updatePregnancyTracker();
            PersonalizationState personalizationState = PersonalizationState.getPregnancyInstance(requireContext(), accountInfo);
            adapter.setPersonalizationState(personalizationState);
        }
    }

    public final AdOptions.Builder buildArticleAdOptions(Bundle args) {
        // The article travels in the loader args under ARTICLE_KEY. The content stage under "csw"
        // follows the displayed week, and one correlator is shared by all ad requests for the same
        // article.
        NativeArticle article = args.getParcelable(ARTICLE_KEY);
        Bundle extraParams = AdManager.buildNativeArticleAdExtras(article);
        extraParams.putString("csw", AdManager.buildContentStagePregnancy(pregnancyWeek));
        String contentUrl = AdManager.getContentUrlNativeArticle(article);

        return new AdOptions.Builder(Ad.createNativeArticlesUnitId(article)).
            setLocation(locationProvider.getLocation()).
            setExtraParams(extraParams).
            setContentUrl(contentUrl).
            setCorrelator(getAdsCorrelator()).
            setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));
    }

    @Override
    @Nullable
    public String getSnowplowTrackingScreenId() {
        // Fixed screen ID that onResume compares with the last recorded screen; trackHomeScreen
        // sends the same literal, so both must change together.
        return "1e384f54acc440478bebd74ff24d92d4";
    }

    @Override
    @Nullable
    public String getTrackingScreen() {
        return "My_pregnancy_summary";
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return "My_pregnancy";
    }

    @Override
    @Nullable
    public String getTrackingSubSource() {
        return "homescreen";
    }

    public final void trackHomeScreen() {
        // Sends the home screen event with fixed labels and the content stage for the displayed
        // week.
        getTrackingManager().trackScreenHomeScreen(
                getTrackingScreen(),
                "preg",
                "feed",
                "homescreen",
                AdManager.buildContentStagePregnancyNoTrimester(pregnancyWeek),
                "1e384f54acc440478bebd74ff24d92d4",
                "homescreen",
                "home");
    }

    @Override
    public boolean isTrackingAllowed() {
        // Tracking permission follows the current week article.
        return TrackingManager2.isTrackingAllowed(article);
    }

    @Override
    public boolean isTrackPageAllowed() {
        // Page tracking waits for the week article.
        return super.isTrackPageAllowed() && article != null;
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle extras) {

    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle extras) {
        // Only the first-name dialog is handled. Tracking runs before the update, while the
        // account still holds the old name.
        switch (dialog) {
            case CHANGE_FIRST_NAME: {
                String newName = ChangeFirstLastNameDialogFragment.getName(extras);
                trackFirstNameChange(newName);
                updateFirstName(newName);
                break;
            }
        }
    }

    public final void trackFirstNameChange(String newName) {
        // Empty names and unchanged names are not tracked.
        if (!TextUtils.isEmpty(newName)) {
            AccountInfo accountInfo = getAccountInfo();
            if (accountInfo.hasAccount()) {
                String oldName = accountInfo.getString("FirstName", null);
                if (!TextUtils.equals(newName, oldName)) {
                    getTrackingManager().trackPersonalizeUserName();
                }
            }
        }
    }

    public final void setProgressEnabled(boolean isEnabled) {
        // INVISIBLE keeps the progress view's space in the layout.
        progressView.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public final void updateFeaturedDiscussionsEnabled(boolean featuredGroupsEnabled) {
        if (feedScrollTracker != null) {
            feedScrollTracker.setFeaturedDiscussionsEnabled(featuredGroupsEnabled);
        }
    }

    public final void showRetrySnackbar(String message) {
        // Shown without a timeout; its action reloads the content loaders with forceLoad true.
        dismissBar(retrySnackbar);
        View view = recyclerView;
        CustomSnackbar retrySnackbar = SnackbarUtil.makeWithAction(
                view,
                message,
                BaseTransientBottomBar.LENGTH_INDEFINITE,
                R.color.secondary4_5,
                R.string.retry,
                new RetryClickListener(this));
        attachRetrySnackbar(retrySnackbar);
        retrySnackbar.show();
    }

    public final void attachRetrySnackbar(@NonNull CustomSnackbar sb) {
        // The callback clears the field on dismissal, but only when it still holds this same bar.
        sb.addCallback(new RetrySnackbarCallback(this));
        retrySnackbar = sb;
    }

    public final void attachRemoveSnackbar(@NonNull CustomSnackbar sb) {
        sb.addCallback(new RemoveSnackbarCallback(this));
        removeSnackbar = sb;
    }

    public final boolean showPendingInterstitial() {
        // Taking the ad and clearing the field first means each ad is shown at most once; false
        // tells the caller that no ad was ready.
        InterstitialAd interstitialAd = this.interstitialAd;
        this.interstitialAd = null;
        if (interstitialAd != null) {
            interstitialAd.show(
                    /* context */ this,
                    /* callback */ new SimpleInterstitialAdsCallback<>(
                            interstitialScheduleManager,
                            this,
                            INTERSTITIAL_AD_LOADER_ID));
            return true;
        }
        return false;
    }

    public final void dismissSnackbars() {
        dismissBar(retrySnackbar);
        dismissBar(removeSnackbar);
    }

    public final void dismissBar(@Nullable BaseTransientBottomBar<?> bar) {
        // Bars that are neither shown nor queued are left alone.
        if (bar != null && bar.isShownOrQueued()) {
            bar.dismiss();
        }
    }

    /**
     * Holds the fragment weakly, so a callback kept by the ad does not keep the fragment alive.
     * After the ad shows, the schedule records it and the loader with requestCode as its ID is
     * destroyed, so the next load gets a fresh ad.
     */
    public static class SimpleInterstitialAdsCallback<T extends Fragment> implements InterstitialAd.Callback {
        @NonNull
        public final InterstitialScheduleManager scheduleManager;
        @NonNull
        public final WeakReference<T> fragmentRef;
        public final int requestCode;

        public SimpleInterstitialAdsCallback(
                @NonNull InterstitialScheduleManager scheduleManager,
                @NonNull T fragment,
                int requestCode) {
            this.scheduleManager = scheduleManager;
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestCode = requestCode;
        }

        @Override
        public void onAdShowed() {
            scheduleManager.trackShown();
            T fragment = fragmentRef.get();
            if (fragment != null && fragment.getHost() != null) {
                LoaderUtils.destroyLoader(LoaderManager.getInstance(fragment), requestCode);
            }
        }
    }

    /**
     * The same-instance check matters because showRetrySnackbar dismisses the old bar just before
     * attaching a new one; a dismissal that arrives after that must not clear the new reference.
     */
    public static class RetrySnackbarCallback extends WeakSnackbarCallback<MyPregnancyFragment> {

        public RetrySnackbarCallback(MyPregnancyFragment f) {
            super(f);
        }

        @Override
        public void onDismissed(CustomSnackbar snackbar, int event, @NonNull MyPregnancyFragment fragment) {
            //noinspection ObjectEquality
            if (fragment.retrySnackbar == snackbar) {
                fragment.retrySnackbar = null;
            }
        }
    }

    /**
     * Same same-instance check as RetrySnackbarCallback, for the history removal bar.
     */
    public static class RemoveSnackbarCallback extends WeakSnackbarCallback<MyPregnancyFragment> {

        public RemoveSnackbarCallback(MyPregnancyFragment f) {
            super(f);
        }

        @Override
        public void onDismissed(CustomSnackbar snackbar, int event, @NonNull MyPregnancyFragment fragment) {
            //noinspection ObjectEquality
            if (fragment.removeSnackbar == snackbar) {
                fragment.removeSnackbar = null;
            }
        }
    }

    /**
     * Retry does nothing unless the fragment is resumed and has a valid week; otherwise it
     * restarts every content loader.
     */
    public static class RetryClickListener extends WeakSnackbarActionClickListener<MyPregnancyFragment> {

        public RetryClickListener(MyPregnancyFragment f) {
            super(f);
        }

        @Override
        public void onClick(View v, @NonNull MyPregnancyFragment fragment) {
            if (!fragment.isResumed() || fragment.pregnancyWeek <= 0) {
                return;
            }

            fragment.loadContentLoaders(true);

        }
    }

    public static class UndoHistoryClickListener extends WeakSnackbarActionClickListener<MyPregnancyFragment> {

        /**
         * Entry removed from history, kept so undo can add it back with its original timestamp.
         */
        public final ShallowEntry entry;

        public UndoHistoryClickListener(@NonNull MyPregnancyFragment fragment, @NonNull ShallowEntry entry) {
            super(fragment);
            this.entry = entry;
        }

        @Override
        public void onClick(View v, @NonNull MyPregnancyFragment fragment) {
            // The tag tells setRecentlyViewed to scroll back to the module once the entry returns.
            if (fragment.getHost() != null) {
                fragment.recyclerView.setTag(R.id.tag_recently_viewed_undo, Boolean.TRUE);
                fragment.addToHistory(entry.getWrapped(), entry.getTimestamp());
            }
        }
    }

    /**
     * Limits feed items to the maximum content width. Items of view type 15 keep their full width
     * and get only a horizontal margin.
     */
    public static class FeedMaxWidthDecoration extends MaxWidthDecoration {
        public FeedMaxWidthDecoration(@NonNull Context context) {
            super(context.getResources().getDimensionPixelSize(R.dimen.feed_content_max_width));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            int viewType = viewHolder.getItemViewType();
            if (viewType != 15) {
                super.getItemOffsets(outRect, view, parent, state);
            } else {
                ensureHorizontalMargin(parent);
            }
        }
    }

    /**
     * A change to the adapter passed to applyDeferredUpdate, which keeps the list at the top if it
     * was there before.
     */
    public interface DeferredUpdate {
        void apply();
    }
}
