/*
 * Shows the trying-to-conceive home feed: a RecyclerView backed by FeedAdapter4. Loaders on a
 * LoaderManager2 fill it (ids 0 and 3 via startLoaders, 4 for the promo widget, 7 for groups), and
 * a FeedAdLoader places native ads at positions read from remote config. onCreate settles
 * ttcEnabled from the FORCE_ENABLED argument, saved state and the current profile. onViewCreated
 * builds the list, adapter and ad loader, then starts the feed loaders only when ttcEnabled is
 * set, and account callbacks restart them only when that flag flips. A main-looper handler
 * refreshes ads after a delay, and lifecycle callbacks forward to requestActions and
 * messageHandler.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.commands.GroupStateCommand;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.PhotoTransform;
import app.adapter2.FeedAdapter4;
import app.adapter2.PregnancyModeAdapter;
import app.adapter2.SelectionState;
import app.account.AccountProfile;
import app.ads2.ConceptionAttempt;
import app.breastfeeding.JournalModeLoader;
import ads.FeedAdLoader;
import app.consent.util.IntentActions;
import app.deeplink.CheckBoxTint;
import app.deeplink.DeepLinkHandler;
import app.decor.SpacingItemDecoration;
import app.decor.AdSpacingDecoration;
import app.decor.ItemSpacingDecoration;
import app.decor.LineDecoration;
import app.dialog2.InfoDialog;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.feed.ui.ScrollListener;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.loaders.AccountTextLoader;
import app.ui.animation.ScaleItemAnimator;
import app.view.insets.EdgeToEdgeKt;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import content.articles.AdSettings;
import content.articles.Article;
import compat.BundleUtils;
import impression.ElementImpressionTracker;
import impression.ElementImpressionTrackerFactoryKt;
import loader2.LoaderManager;
import loader2.LoaderManager2;
import schedule.StringScheduleModule;
import androidx.core.content.ContextCompat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TtcFeedFragment extends BaseCallbackFragment implements ScrollOffsetProvider {
    /** Log and trace tag of the TTC feed and its callbacks. */
    public static final String TAG = "TtcFeedFragment";

    /**
     * Fragment-manager tag of the InfoDialog shown by showDialogForEvent.
     */
    public static final String TAG_DIALOG_WELCOME =
            TtcFeedFragment.class.getName() + ".TAG_DIALOG_WELCOME";

    /**
     * Bundle keys are prefixed with the class name so they stay apart from keys other code puts in
     * the same bundles.
     */
    public static final String COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID =
            TtcFeedFragment.class.getName() + ".COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID";
    public static final String VIDEO_CONFIG =
            TtcFeedFragment.class.getName() + ".VIDEO_CONFIG";

    /**
     * Argument read in onCreate; when true, ttcEnabled starts as true and no longer follows the
     * profile.
     */
    public static final String FORCE_ENABLED =
            TtcFeedFragment.class.getName() + ".FORCE_ENABLED";
    public static final String GROUP = TtcFeedFragment.class.getName() + ".GROUP";

    /**
     * This key, ADAPTER_STATES and TTC_ENABLED are written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String LAST_TTC_ARTICLE_GUID =
            TtcFeedFragment.class.getName() + ".LAST_TTC_ARTICLE_GUID";
    public static final String ADAPTER_STATES =
            TtcFeedFragment.class.getName() + ".ADAPTER_STATES";
    public static final String TTC_ENABLED =
            TtcFeedFragment.class.getName() + ".TTC_ENABLED";

    public static final String ARTICLE = TtcFeedFragment.class.getName() + ".ARTICLE";
    public static final String PROMO_WIDGET_ID =
            TtcFeedFragment.class.getName() + ".PROMO_WIDGET_ID";
    public static final String EXPECTED_ADS_POSITIONS =
            TtcFeedFragment.class.getName() + ".EXPECTED_ADS_POSITIONS";

    /**
     * View-bound fields below are set in onViewCreated and hold nothing before it runs.
     */
    public LinearLayoutManager layoutManager;
    public View progressView;
    public FeedAdapter4 adapter;
    public Article article;
    /**
     * Restored from saved state or created empty in onCreate, so it is never null afterwards; the
     * adapter receives it.
     */
    public SparseArray<SelectionState> adStates;
    public FragmentMessageHandler messageHandler;
    public ConceptionAttempt userState;
    /**
     * Gates every call to startLoaders.
     */
    public boolean ttcEnabled;
    public String lastTtcArticleGuid;
    public boolean forceEnabled;
    /**
     * Generated in onViewCreated from only the count of expectedAdsPositions; the FeedAdLoader and
     * the adapter's ad ids use this array.
     */
    public int[] adPositions;
    public int[] expectedAdsPositions;
    // Ads
    public FeedAdLoader adsLoader;
    public NativeAdStrategy adStrategy;
    public boolean secondaryAdsEnabled;
    public boolean bottomSpacingEnabled;
    public CorrelatorProvider correlatorProvider;
    public PhotoTransform photoTransform;
    public StringScheduleModule scheduleModule;
    public ImageLoader imageLoader;
    // Element Impression Tracking property
    public ElementImpressionTracker impressionTracker;
    /**
     * Created lazily by getLoaders; cleared in onViewCreated and onDestroyView so each view gets
     * its own manager.
     */
    public LoaderManager2 loaderManager;
    // Snackbars
    public CustomSnackbar bottomBar;
    public RecyclerView recyclerView;

    public final RequestActionsFragment requestActions = new RequestActionsFragment();
    public final long refreshDelayMillis = 3300000L;
    /**
     * Several callbacks share a class and differ only by the int passed. Loaders 0 and 3 use
     * sectionLoaderCallbacks and articleLoaderCallbacks, loader 4 uses promoLoaderCallbacks, and
     * loader 7 uses groupsLoaderCallbacks.
     */
    public final SectionLoaderCallbacks sectionLoaderCallbacks = new SectionLoaderCallbacks(this, 1);
    public final MultiLoaderCallbacks groupsLoaderCallbacks = new MultiLoaderCallbacks(this, 2);
    public final TrackerClickLoaderCallbacks adapterAdCallbacks = new TrackerClickLoaderCallbacks(this, 2);
    public final AdsLoaderCallbacks adListener = new AdsLoaderCallbacks(this);
    /**
     * Bound to the main looper, so the refresh task runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field because removeCallbacks matches by instance; a fresh method reference
     * would never match a posted one.
     */
    public final Runnable dismissTask =
            this::refreshExpiredAds;
    public final NativeAdLoaderCallbacks nativeAdsCallbacks = new NativeAdLoaderCallbacks(this);
    public final DisplayAdLoaderCallbacks displayAdsCallbacks = new DisplayAdLoaderCallbacks(this);
    public final FeedCallbacks feedCallbacks = new FeedCallbacks(this, 7);
    public final MultiLoaderCallbacks adapterContentCallbacks = new MultiLoaderCallbacks(this, 0);
    public final TrackerClickLoaderCallbacks adCallbacks = new TrackerClickLoaderCallbacks(this, 0);
    public final AdsLoaderCallbacks adapterAdListener = new AdsLoaderCallbacks(this);
    public final SectionLoaderCallbacks feedLoaderCallbacks = new SectionLoaderCallbacks(this, 0);
    public final MultiLoaderCallbacks articleLoaderCallbacks = new MultiLoaderCallbacks(this, 1);
    public final TrackerClickLoaderCallbacks promoLoaderCallbacks = new TrackerClickLoaderCallbacks(this, 1);

    /**
     * Builds native ad options for the Article stored under ARTICLE in extra. Stage and content
     * URLs are added, and the provider's correlator provider is created on first use and then
     * cached on the fragment, so later requests share it.
     */
    public static AdOptions.Builder buildArticleAdOptions(
            TtcFeedFragment provider,
            Bundle extra
    ) {
        // The article must be present, because its video settings are read on the next line.
        Article article = BundleUtils.getParcelable(extra, ARTICLE, Article.class);
        AdSettings videoSettings = article.video;
        Bundle b = AdManager.buildNativeArticleAdExtras(article);
        b.putString("csw", AdManager.buildContentStageTryingToConceive());
        AdOptions.Builder builder = new AdOptions.Builder(Ad.createNativeArticlesUnitId(article))
                .setLocation(null)
                .setExtraParams(b)
                .setContentUrl(AdManager.getContentUrlTryingToConceive())
                .setZdCoreContentUrl(AdManager.getContentUrlTryingToConceive());
        if (provider.correlatorProvider == null) {
            provider.correlatorProvider = AdUtils.getCorrelatorProvider(provider);
        }
        return builder
                .setCorrelator(provider.correlatorProvider.get())
                .setTrackingAllowed(TrackingManager.isMissingOrInactive(article))
                .setTrackingInfo("1e384f54acc440478bebd74ff24d92d4", provider.getScreenViewId())
                .setPrebidRequestId(videoSettings != null
                        ? videoSettings.prebidRequestId : null);
    }

    /**
     * Turns a link into a view intent through DeepLinkHandler, with the fragment as provider data
     * and the title as the type when given.
     */
    public static void openUrl(
            TtcFeedFragment provider,
            String link,
            String title
    ) {
        DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
        deepLinkHandler.setUrl(link);
        deepLinkHandler.setProviderData(provider);
        if (title != null) {
            deepLinkHandler.setType(title);
        }
        Intent intent = deepLinkHandler.buildViewIntent(provider.requireContext());
        if (intent != null) {
            // A null intent means the link produced nothing, so nothing is handled.
            provider.handleActivityResult(49374, intent);
        }
    }

    /**
     * Runs when the account is validated and re-reads the TTC state from the profile.
     */
    @Override
    public final void onAccountValidated(
            AccountProfile profile,
            AccountSettings settings
    ) {
        userState = AccountProfile.loadTryingToConceive(profile);

        boolean changed = false;
        // A forced fragment ignores the profile flag. changed becomes true only when the flag
        // flips, for example from false to true.
        if (!forceEnabled) {
            boolean enabled = profile.isTryingToConceiveEnabled();
            if (enabled != ttcEnabled) {
                ttcEnabled = enabled;
                changed = true;
            }
        }

        // Any visible or queued snackbar is dropped on every validation.
        if (bottomBar != null && bottomBar.isShownOrQueued()) {
            bottomBar.dismiss();
        }

        // A flip gives a clean start (restartLoader discards old results); otherwise initLoader
        // reuses existing data.
        if (ttcEnabled) {
            startLoaders(changed);
        }
    }

    @Override
    public final boolean isScreenTrackable() {
        // An article is required before the screen counts as trackable.
        return super.isScreenTrackable() && article != null;
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Starts from the parent's context and overrides only these five fields.
        ScreenSourceContext sourceContext = new ScreenSourceContext(getParentTrackingInfo());
        sourceContext.subSource = "homescreen";
        sourceContext.tactic = "homescreen_ttc";
        sourceContext.section = "ttc";
        sourceContext.pageType = "feed";
        sourceContext.contentStage = "ttc";
        return sourceContext;
    }

    @Override
    public final int getScrollOffset() {
        return ContextCompat.getColor(requireContext(),
                R.color.top_bar_scroll_offset_default_color);
    }

    @Override
    public final String getSubtitle() {
        return "TTC_feed";
    }

    @Override
    public final void onFirstScreenView() {
        TrackingManager m = getTracker();
        FragmentActivity activity = requireActivity();
        feedCallbacks.getLabel2();
        m.trackScreenView(activity, "TTC_feed", "TTC", null);
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public final String getDescription() {
        return "TTC";
    }

    @Override
    public final String getLink() {
        return "homescreen";
    }

    /**
     * Drops loaded ads and, if any adapter slot is filled, empties every slot and both ad lists
     * and rebuilds once.
     */
    public final void clearAdapterViews() {
        adsLoader.clearAds();
        FeedAdapter4 adapter = this.adapter;
        Object[] slots = adapter.adSlots;
        // The return after the first filled slot keeps the fill and rebuild to a single pass; if
        // all slots are already null, no rebuild happens.
        for (Object slot : slots) {
            if (slot != null) {
                Arrays.fill(slots, null);
                adapter.pendingList = null;
                adapter.cachedList = null;
                adapter.rebuildItems();
                return;
            }
        }
    }

    public final LoaderManager2 getLoaders() {
        if (loaderManager == null) {
            loaderManager = LoaderManager.create(this);
        }
        return loaderManager;
    }

    /**
     * Shows progress and starts the section loader (id 0) and the article loader (id 3) with the
     * current account. Requires the presenter's auth state to be non-null.
     */
    public final void startLoaders(boolean cleanStart) {
        setProgressVisible(true);
        Bundle args = new Bundle(1);
        AccountSettings settings = presenter.getAuthState();
        args.putParcelable(IntentActions.ACCOUNT_KEY, settings.account);
        LoaderManager lm = getLoaders();
        // cleanStart restarts both loaders and throws away their data; otherwise initLoader keeps
        // a loader that already exists, along with its results.
        if (cleanStart) {
            lm.restartLoader(0, args, sectionLoaderCallbacks);
        } else {
            lm.initLoader(0, args, sectionLoaderCallbacks);
        }
        if (cleanStart) {
            lm.restartLoader(3, args, articleLoaderCallbacks);
            return;
        }
        lm.initLoader(3, args, articleLoaderCallbacks);
    }

    /**
     * Requests the promo widget loader (id 4) for scheduleModule. Without an article, it only
     * stores the module.
     */
    public final void requestArticleAds(StringScheduleModule scheduleModule) {
        if (article != null) {
            Bundle bundle = new Bundle(3);
            String label = scheduleModule.label;
            bundle.putString(PROMO_WIDGET_ID, label);
            bundle.putParcelable(IntentActions.ACCOUNT_KEY, presenter.getAuthState().account);
            bundle.putBoolean(IntentActions.MISSING_OR_INACTIVE_KEY,
                    TrackingManager.isMissingOrInactive(article));
            LoaderManager loaderManager = getLoaders();
            // For example, a loader holding "A" with label "B" is restarted, while the same label
            // or no loader at all goes through initLoader. label must be non-null, because equals
            // is called on it.
            AccountTextLoader loader = (AccountTextLoader) loaderManager.getLoader(4);
            // Restart only when an existing loader holds another promo widget
            if (loader != null && !label.equals(loader.text)) {
                loaderManager.restartLoader(4, bundle, promoLoaderCallbacks);
                return;
            }
            loaderManager.initLoader(4, bundle, promoLoaderCallbacks);
            return;
        }
        this.scheduleModule = scheduleModule;
    }

    /**
     * Replaces any pending refresh, so only one is queued; each call pushes the deadline back by
     * the full delay.
     */
    public final void scheduleRefresh() {
        Handler handler = this.handler;
        Runnable dismissTask = this.dismissTask;
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, this.refreshDelayMillis);
    }

    /**
     * dismissTask: runs refreshDelayMillis (55 minutes) after the last ads arrived (scheduleRefresh)
     * and asks for new ads for every position asked for so far, dropping the expired ones. Nothing
     * happens once the view is gone (onDestroyView removes the task) or before an article exists.
     */
    public final void refreshExpiredAds() {
        if (adsLoader != null && article != null && getView() != null) {
            adsLoader.updateState(0, true);
        }
    }

    @Override
    public final boolean isDisplayable() {
        return TrackingManager.isMissingOrInactive(article);
    }

    /**
     * Shows the welcome dialog, runs the join command for the current account, then tracks the
     * join. event.title must be non-null.
     */
    public final void showDialogForEvent(Group2 event) {
        AccountSettings settings = presenter.getAuthState();
        Context context = requireContext();
        Account account = settings.account;
        final String name = event.title.toString();
        InfoDialog.newInstance(requireContext(), name)
                .show(getChildFragmentManager(), TAG_DIALOG_WELCOME);

        GroupStateCommand.createJoin(account, event).execute(context, null);

        getTracker().trackJoinGroup("TTC", "TTC_feed", event.title.toString(), event.attachments);
    }

    public final void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the view's space. Progress shows only while no article is set, whatever
        // visible says.
        progressView.setVisibility(visible && article == null
                ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final String getLabel() {
        return "1e384f54acc440478bebd74ff24d92d4";
    }

    @Override
    public final void onAuthResultReceived(int requestCode, Bundle data) {
        // Only request code 1 that carries a GROUP parcel leads to a join.
        if (requestCode == 1) {
            final Group2 event = BundleUtils.getParcelable(data, GROUP, Group2.class);
            if (event != null) {
                showDialogForEvent(event);
            }
        }
    }

    @Override
    public final String getImageUrl() {
        return "homescreen";
    }

    /**
     * Repeats the onAccountValidated steps, with the profile taken from getCurrentRequest.
     */
    @Override
    public final void onRetryScheduled(long retryAfter, boolean changed) {
        AccountProfile profile = getCurrentRequest();
        userState = AccountProfile.loadTryingToConceive(profile);

        boolean changed2 = false;
        if (!forceEnabled) {
            boolean enabled = profile.isTryingToConceiveEnabled();
            if (enabled != ttcEnabled) {
                ttcEnabled = enabled;
                changed2 = true;
            }
        }

        if (bottomBar != null && bottomBar.isShownOrQueued()) {
            bottomBar.dismiss();
        }

        if (ttcEnabled) {
            startLoaders(changed2);
        }
    }

    /**
     * Order matters here. FORCE_ENABLED first sets ttcEnabled to true, and saved state then
     * replaces it with the stored value. The profile then decides it only when not forced.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        forceEnabled = arguments != null && arguments.getBoolean(FORCE_ENABLED);
        if (forceEnabled) {
            ttcEnabled = true;
        }

        photoTransform = PhotoTransform.TYPE_ZERO;
        SparseArray<SelectionState> states = null;
        if (savedInstanceState != null) {
            lastTtcArticleGuid = savedInstanceState.getString(LAST_TTC_ARTICLE_GUID);
            ttcEnabled = savedInstanceState.getBoolean(TTC_ENABLED);
            // The result is cast to the expected SparseArray; a missing entry leaves states null.
            states = (SparseArray) CommonUtils.getSparseParcelableArrayCompat(savedInstanceState, ADAPTER_STATES, SelectionState.class);
        }
        adStates = states == null ? new SparseArray<>() : states;
        AccountProfile profile = getCurrentRequest();
        userState = AccountProfile.loadTryingToConceive(profile);
        if (!forceEnabled) {
            ttcEnabled = profile.isTryingToConceiveEnabled();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ttc_feed, container, false);
    }

    /**
     * Stops the pending ad refresh so it cannot fire without a view, clears ads and drops the
     * loader manager. messageHandler was set in onViewCreated and must exist here.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        requestActions.runRetry();
        requestActions.unregisterAll();
        messageHandler.clearPendingMessages();
        if (bottomBar != null && bottomBar.isShownOrQueued()) {
            bottomBar.dismiss();
        }
        handler.removeCallbacks(dismissTask);
        adsLoader.clearAds();
        loaderManager = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        requestActions.runRetryAlt();
    }

    @Override
    public final void onResume() {
        super.onResume();
        requestActions.runReload();
        messageHandler.resume();
    }

    /**
     * The three values stored here are the ones onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LAST_TTC_ARTICLE_GUID, lastTtcArticleGuid);
        outState.putSparseParcelableArray(ADAPTER_STATES, adStates);
        outState.putBoolean(TTC_ENABLED, ttcEnabled);
    }

    @Override
    public final void onStart() {
        super.onStart();
        requestActions.runRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        requestActions.runPrivacy();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Forces getLoaders to build a manager for this new view.
        loaderManager = null;
        imageLoader = BitmapShaders.create(this);

        impressionTracker = ElementImpressionTrackerFactoryKt.createForFragment(this,
                getTracker());

        Context context = view.getContext();
        // Remote config fixes how many ad slots exist; adPositions is regenerated from that count
        // alone.
        expectedAdsPositions = RemoteConfigReader.getProvider(context).getAdPositions();
        int adsCount = expectedAdsPositions.length;
        adPositions = AdUtils.generatePositions(adsCount);
        int maxAds = RemoteConfigReader.getProvider(context).getVariantIndex();
        // The window is clamped to 0..adsCount: with 5 positions, index 3 gives 3, index 8 gives
        // 5, and -1 gives 0.
        int pagingWindow = maxAds < 0
                ? 0 : Math.min(maxAds, adsCount);
        adStrategy = NativeAdStrategyProvider.getABTestVersion(context, imageLoader);
        secondaryAdsEnabled = RemoteConfigReader.isSetting49Enabled(context);
        bottomSpacingEnabled = RemoteConfigReader.isSetting20Enabled(context);
        adsLoader = FeedAdLoader.create(this, adPositions, pagingWindow,
                new AdsLoaderCallbacks(this));

        final Resources res = context.getResources();
        final ScaleItemAnimator animator = new ScaleItemAnimator(res);
        progressView = view.findViewById(android.R.id.progress);

        // Configure recyclerView
        recyclerView = view.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(animator);
        recyclerView.addItemDecoration(new SpacingItemDecoration(res
                .getDimensionPixelSize(R.dimen.divider_padding_vertical)));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(context));
        recyclerView.addItemDecoration(new LineDecoration(context, 0));
        recyclerView.addItemDecoration(new app.dailydeals.SpacingItemDecoration(context, 5));
        // The ad spacing decoration is added only when the strategy supports dividers; bottom
        // spacing depends on its own setting.
        if (adStrategy.isDividerSupported()) {
            recyclerView.addItemDecoration(new AdSpacingDecoration(context));
        }
        if (bottomSpacingEnabled) {
            recyclerView.addItemDecoration(new app.dailydeals.SpacingItemDecoration(context, 6));
        }

        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);

        // The adapter shares adStates, so selections restored in onCreate reach the rows.
        FeedAdapter4 adapter = new FeedAdapter4(context, expectedAdsPositions, adapterAdListener,
                adStates, animator, adStrategy, feedCallbacks, imageLoader, this);
        this.adapter = adapter;

        int[] primaryPositions;
        int[] secondaryPositions;
        // Exactly one list gets the positions and the other is empty: secondary when
        // secondaryAdsEnabled is set, primary otherwise.
        if (secondaryAdsEnabled) {
            primaryPositions = new int[0];
            secondaryPositions = adPositions;
        } else {
            primaryPositions = adPositions;
            secondaryPositions = new int[0];
        }
        // Work happens only when the position lists differ from the adapter's current ones. Slots
        // are cleared, any already loaded ads are placed again, and a rebuild runs only if
        // something changed.
        if (!Arrays.equals(adapter.pendingIds, primaryPositions)
                || !Arrays.equals(adapter.cachedIds, secondaryPositions)) {
            adapter.pendingIds = primaryPositions;
            adapter.cachedIds = secondaryPositions;
            Object[] slots = adapter.adSlots;
            boolean changed = false;
            for (Object slot : slots) {
                if (slot != null) {
                    Arrays.fill(slots, null);
                    changed = true;
                    break;
                }
            }
            // Re-place already loaded ads into the new slots
            List primaryAds = adapter.pendingList;
            if (primaryAds != null) {
                PregnancyModeAdapter.fillPlacedItems(primaryAds, slots);
                changed = true;
            }
            List secondaryAds = adapter.cachedList;
            if (secondaryAds != null) {
                PregnancyModeAdapter.fillAdSlots(secondaryAds, slots);
                changed = true;
            }
            if (changed) {
                adapter.rebuildItems();
            }
        }
        // Callbacks are attached before setAdapter, so the first bind already has them.
        adapter.contentCallbacks = adapterContentCallbacks;
        adapter.adLoadCallbacks = adapterAdCallbacks;
        recyclerView.setAdapter(adapter);

        // Created here, so onResume and onDestroyView depend on a view having been made.
        messageHandler = new FragmentMessageHandler(this, 7);
        CheckBoxTint.bind(impressionTracker, recyclerView);

        // Updates the list of ads
        adsLoader.refreshAdsIfNeeded();

        if (bottomBar != null && bottomBar.isShownOrQueued()) {
            bottomBar.dismiss();
        }
        // Reuses existing loaders, so a recreated view keeps data that was already loaded.
        if (ttcEnabled) {
            startLoaders(false);
        }

        // Load groups
        final Account account = getCurrentRequest().account;
        LoaderManager lm = getLoaders();
        Bundle ba = new Bundle(
                1);
        ba.putParcelable(IntentActions.ACCOUNT_KEY, account);
        JournalModeLoader loader = (JournalModeLoader) lm
                .getLoader(7);
        // The groups loader is reused when none exists or it holds the same account; a different
        // account restarts it, for example after switching users.
        if (loader == null ||
                Objects.equals(loader.getAccount(), account)) {
            lm.initLoader(7, ba, groupsLoaderCallbacks);
        } else {
            lm.restartLoader(7, ba,
                    groupsLoaderCallbacks);
        }

        recyclerView.addOnScrollListener(new ScrollListener(this, 11));
    }
}
