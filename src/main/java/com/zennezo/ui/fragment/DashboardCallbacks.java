/*
 * Connects the pregnancy summary fragment to its background loaders and its journal and ad UI
 * events. Each instance serves one loader group, fixed at construction, and every callback
 * switches on that group. onCreateLoader builds the loader for a group and id, and onLoadFinished
 * writes the result into the fragment and its adapter. onLoadFinished then starts or restarts
 * further loaders from that data, so loading one article leads to loaders 6, 20, 5, 23 and 22, and
 * journal mode loader 26 leads to recap banner loader 27. The ActionListener and AdsCallback
 * methods open tracker screens from journal card clicks and place ad results into the adapter's
 * slot array.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zennezo.R;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.InterstitialScheduleManager;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.feeding.FloatingActionsController;
import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.ParcelWebUriUtils;

import app.feed.model.AccountSettings;
import app.dialog.ClickActionDispatcher;
import app.adapter2.PregnancyModeAdapter;
import content.articles.Article;
import util.ContributorKey;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.consent.util.IntentActions;
import app.error.MappingUtils;
import app.util3.FormatUtils;
import app.breastfeeding.JournalModeLoader;
import app.breastfeeding.JournalModeResponse;
import app.breastfeeding.Target;
import app.visibility.ListHolder;
import app.loaders2.BabySizeNeighborsLoader;
import app.loaders2.NotificationDayLoader;
import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;
import app.ads2.PageState;
import app.loaders.AccountKeyLoader;
import app.loaders.PlaylistShareLoader;
import app.loaders.PregnancyTimelineLoader;
import app.sync2.TestsScreeningsUris;
import recap.PregnancyRecapBanner;
import recap.PregnancyRecapBannerLoader;
import schedule.StringScheduleModule;
import models.SectionSet;
import app.community2.TransientBarDismissListener;
import app.taskloader.Loader;
import app.tracking4.FeedController;
import app.tracking4.ScrollReachNotifier;
import app.tracking4.TrackingManager;
import app.ad.webbridge.WebBridgeHelper;
import app.feed.ui.ActionListener;
import app.feed.ui.MoodTrackerViewHolder;
import app.feed.ui.StatusViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds no state beyond the group and fragment, so all results persist on PregnancySummaryFragment
 * and its PregnancyModeAdapter, which every method reads and changes directly.
 */
public final class DashboardCallbacks implements LoaderCallbacks, ActionListener, AdsCallback {
    /**
     * Groups 0, 1, 2 and 5 have their own branches in each switch; any other value falls to the
     * default branch, which handles only journal mode loader 26.
     */
    public final int loaderGroup;
    public final PregnancySummaryFragment fragment;

    /**
     * The fragment is kept for the callbacks' lifetime, and each method reaches its adapter,
     * loader managers and views through it.
     */
    public DashboardCallbacks(PregnancySummaryFragment fragment, int spec) {
        loaderGroup = spec;
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle extras) {
        final PregnancySummaryFragment fragment = this.fragment;
        switch (loaderGroup) {
            case 0: {
                final Account account = AppHelpers.getParcelableCompat(
                        extras,
                        IntentActions.EXTRA_ACCOUNT,
                        Account.class);
                long nowMillis;
                final int week = extras.getInt(IntentActions.EXTRA_WEEK);
                final int currentWeek = extras.getInt(PregnancySummaryFragment.EXTRA_DAILY_TIP_ORDER);
                final String periodDate = extras.getString(PregnancySummaryFragment.EXTRA_BABY_GENDER);
                // Long.MIN_VALUE is the fallback when the bundle has no due date, and it reaches
                // PregnancyTimelineLoader unchanged.
                nowMillis = extras.getLong(IntentActions.EXTRA_DUE_DATE, Long.MIN_VALUE);
                switch (id) {
                    case 1:
                        // Uses requireActivity, so this throws if the fragment is not attached
                        // when the loader is created.
                        return new PregnancyTimelineLoader(
                                fragment.requireActivity(),
                                week,
                                currentWeek,
                                periodDate,
                                nowMillis);
                    default:
                        return null;
                }
            }
            case 1: {
                switch (id) {
                    case 2: {
                        // A missing week extra reads as 0, since Bundle.getInt defaults to 0.
                        return new BabySizeNeighborsLoader(
                                fragment.requireActivity(),
                                extras.getInt(IntentActions.EXTRA_WEEK));
                    }
                    default:
                        return null;
                }
            }
            case 2: {
                // getActivity is used here instead of requireActivity, so a detached fragment
                // passes a null activity rather than throwing.
                FragmentActivity activity = fragment.getActivity();
                switch (id) {
                    case 8: {
                        int range = extras.getInt(PregnancySummaryFragment.EXTRA_TRIMESTER);
                        int defaultMode = NotificationDayLoader.DEFAULT_MODE;
                        // Ranges 1, 2 and 3 cover weeks 0-13, 14-27 and 28-42; any other range gives -1
                        int startDay = (range != 1 ? range != 2 ? range != 3 ? -1 : 28 : 14 : 0) * 7;
                        int endWeek;
                        switch (range) {
                            case 1:
                                endWeek = 13;
                                break;
                            case 2:
                                endWeek = 27;
                                break;
                            case 3:
                                endWeek = 42;
                                break;
                            default:
                                endWeek = -1;
                                break;
                        }
                        // The range bounds are given in days: range 2 gives startDay 14 * 7 = 98
                        // and end 27 * 7 = 189, while an unknown range gives -7 for both. The
                        // returned pair holds the selection string first and its arguments second,
                        // cast below.
                        ContributorKey selection = NotificationDayLoader.buildDayRangeSelection(
                                startDay,
                                endWeek * 7);
                        Uri testsAndScreeningsUri = TestsScreeningsUris.withDuplicatesRemoved(
                                TestsScreeningsUris.CONTENT_URI);
                        return new NotificationDayLoader(
                                activity,
                                testsAndScreeningsUri,
                                Long.MIN_VALUE,
                                (String) selection.first,
                                (String[]) selection.second);
                    }
                    default:
                        return null;
                }
            }
            case 5: {
                final Account account = AppHelpers.getParcelableCompat(
                        extras,
                        IntentActions.EXTRA_ACCOUNT,
                        Account.class);
                switch (id) {
                    case 27: {
                        // Reads fragment.journalModeResponse at creation time; that field is set
                        // when loader 26 finishes, and loader 26's result also starts or restarts
                        // this loader.
                        return new PregnancyRecapBannerLoader(
                                fragment.requireActivity(),
                                account,
                                fragment.journalModeResponse);
                    }
                    default:
                        throw new IllegalArgumentException(MappingUtils.concatIntAndString(
                                id,
                                "Unsupported loader id="));
                }
            }
            default: {
                final Account account = AppHelpers.getParcelableCompat(
                        extras,
                        IntentActions.EXTRA_ACCOUNT,
                        Account.class);
                switch (id) {
                    case 26: {
                        return new JournalModeLoader(
                                fragment.requireContext(),
                                account,
                                new WebBridgeHelper(2));
                    }
                    default:
                        throw new IllegalArgumentException(MappingUtils.concatIntAndString(
                                id,
                                "Unsupported loader id="));
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final PregnancySummaryFragment fragment = this.fragment;
        switch (loaderGroup) {
            case 0: {
                Outcome outcome = (Outcome) data;
                switch (loader.getId()) {
                    case 1: {
                        if (fragment.getHost() == null) {
                            break;
                        }
                        Article article = (Article) outcome.getValue();
                        // The tip list is taken only when the outcome is a ListHolder; otherwise
                        // it stays null, which later turns off feed loading and clears the
                        // adapter's daily tips.
                        List tip = (outcome instanceof ListHolder)
                                ? ((ListHolder) outcome).items : null;
                        // On failure the loader is destroyed so a later initLoader builds a new
                        // one instead of handing back the failed result. Any previous snackbar is
                        // dismissed first so only one retry bar shows. The method goes on
                        // afterwards, so a null article still clears the article-dependent UI
                        // below.
                        if (outcome.getException() != null || article == null) {
                            NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), loader.getId());
                            String message = outcome.getMessage();
                            PregnancySummaryFragment.dismissSnackbar(fragment.snackbar);
                            CustomSnackbar snackbar = StatusViews.createActionSnackbar(
                                    fragment.recyclerView,
                                    message,
                                    Snackbar.LENGTH_INDEFINITE, 1,
                                    R.string.retry,
                                    new ClickActionDispatcher(fragment, 11));
                            snackbar.addCallback(new TransientBarDismissListener(
                                    fragment,
                                    6));
                            fragment.snackbar = snackbar;
                            snackbar.show();
                        }
                        // Compare with the previous article before replacing it
                        boolean articleChanged = fragment.article != null
                                && (article == null || !Objects.equals(fragment.article.title, article.title));
                        // Set new pregnancy data as current
                        fragment.article = article;

                        PageState articleSettings = null;
                        String ctaLabel = null, ctaUrl = null;
                        if (article != null) {
                            articleSettings = article.settings;
                            ctaLabel = article.ctaLabel;
                            ctaUrl = article.ctaUrl;
                        }
                        if (articleChanged) {
                            // The correlator provider is created lazily, only the first time an
                            // article change is seen, and is refreshed on every change after that.
                            if (fragment.adCorrelatorProvider == null) {
                                fragment.adCorrelatorProvider = AdUtils.getCorrelatorProvider(fragment);
                            }
                            fragment.adCorrelatorProvider.refresh();
                        }
                        PregnancyModeAdapter adapter = fragment.adapter;
                        boolean adapterDirty;
                        // This compares references, so a settings object equal in content but
                        // newly loaded still updates the adapter. When the settings stay null, the
                        // symptoms data is cleared and the section forced expanded on every
                        // result.
                        if (adapter.symptomsInfo != articleSettings) {
                            adapter.symptomsInfo = articleSettings;
                            adapter.symptomsData = (articleSettings == null)
                                    ? null : articleSettings.primarySection;
                            adapterDirty = true;
                        } else if (articleSettings == null) {
                            adapter.symptomsData = null;
                            adapter.expanded = true;
                            adapterDirty = true;
                        } else {
                            adapterDirty = false;
                        }
                        // defaultTracking is cleared once; this alone marks the adapter dirty even
                        // when nothing else changed.
                        if (adapter.defaultTracking) {
                            adapter.defaultTracking = false;
                            adapterDirty = true;
                        }
                        // Collecting the changes into one flag means rebuildItems runs at most
                        // once for the settings and tracking updates.
                        if (adapterDirty) {
                            adapter.rebuildItems();
                        }
                        // None of the chained loaders start while the fragment is being removed;
                        // the twin layout and daily tips below are still applied.
                        if (!fragment.isRemoving()) {
                            LoaderManager loaderManager = fragment.getJournalLoaderManager();
                            // Without settings, loader 6 is destroyed so stale feed data is not
                            // shown. With settings, a changed article restarts it to drop the old
                            // article's data, and an unchanged one uses initLoader, which reuses
                            // an existing loader and its last result.
                            if (articleSettings == null) {
                                NavigationUtils.destroyLoader(loaderManager, 6);
                            } else {
                                Bundle extras = new Bundle(4);
                                extras.putParcelable(
                                        IntentActions.EXTRA_ACCOUNT,
                                        fragment.presenter.getAuthState().account);
                                extras.putString(PregnancySummaryFragment.EXTRA_URL, articleSettings.url);
                                extras.putBoolean(IntentActions.EXTRA_MISSING, TrackingManager.isMissingOrInactive(fragment.article));
                                extras.putInt(IntentActions.EXTRA_WEEK, fragment.selectedWeek);
                                if (articleChanged) {
                                    loaderManager.restartLoader(
                                            6,
                                            extras,
                                            fragment.trimesterFeedCallbacks);
                                } else {
                                    loaderManager.initLoader(
                                            6,
                                            extras,
                                            fragment.trimesterFeedCallbacks);
                                }
                            }
                            // sessionLoaderHost is optional; when it exists it gets a new session
                            // chain for the selected week and the current daily deals count before
                            // loading.
                            SessionLoaderHost sessionLoaderHost = fragment.sessionLoaderHost;
                            if (sessionLoaderHost != null) {
                                Context appContext = fragment.requireContext();
                                sessionLoaderHost.sessionManager = ConfigHelpers.buildChainWithLimit(
                                        fragment.selectedWeek,
                                        appContext);
                                sessionLoaderHost.loaderId2 = fragment.getDailyDealsItemsCount();
                                sessionLoaderHost.load(null, articleChanged);
                            }
                            // Discussion support defaults to true when there is no article, and
                            // otherwise follows the article's enabled flag.
                            boolean supportDiscussion = article == null
                                    || article.enabled;
                            PlaylistShareLoader loader1 = fragment.itemListLoader;
                            if (loader1 != null) {
                                loader1.startLoad(
                                        ctaUrl,
                                        ctaLabel,
                                        ParcelWebUriUtils.getWeekArticleUrl(fragment.selectedWeek),
                                        articleChanged,
                                        supportDiscussion);
                            }
                            // Clear data if needed and update state of tabs
                            if (articleChanged) {
                                fragment.clearNativeAds();
                            }
                            // The ads are requested for the article now shown (again after a
                            // change, since clearNativeAds released the old ones).
                            fragment.adsLoader.updateState(0, articleChanged);
                            // The interstitial loader 20 is started only with a loaded article and
                            // a schedule that reports it needs to show, and it follows the same
                            // restart-on-change rule as the other loaders.
                            if (article != null) {
                                InterstitialScheduleManager schedule = fragment.interstitialSchedule;
                                if (schedule != null && schedule.isNeedToShow()) {
                                    LoaderManager loaderManager1 = fragment.getJournalLoaderManager();
                                    Bundle extras = new Bundle(1);
                                    extras.putParcelable(PregnancySummaryFragment.EXTRA_ARTICLE, article);
                                    if (articleChanged) {
                                        loaderManager1.restartLoader(
                                                20,
                                                extras,
                                                fragment.interstitialCallbacks);
                                    } else {
                                        loaderManager1.initLoader(
                                                20,
                                                extras,
                                                fragment.interstitialCallbacks);
                                    }
                                }
                            }

                            // Only for the current week
                            if (fragment.isCurrentWeek()) {
                                // One bundle feeds both loader 5 and loader 23, so the two always
                                // start with the same user, date and missing-state values.
                                Bundle extras = new Bundle();
                                AccountSettings accountSettings = fragment.presenter.getAuthState();
                                long userId = accountSettings.userId;
                                extras.putLong(IntentActions.EXTRA_USER_ID, userId);
                                extras.putLong(IntentActions.EXTRA_NOW, fragment.dueDate);
                                extras.putLong(IntentActions.EXTRA_LAST_UPDATED, accountSettings.lastUpdated);
                                extras.putLong(IntentActions.EXTRA_END_TIME, fragment.childId);
                                extras.putBoolean(IntentActions.EXTRA_MISSING, TrackingManager.isMissingOrInactive(article));
                                LoaderManager loaderManager1 = fragment.getJournalLoaderManager();
                                if (articleChanged) {
                                    loaderManager1.restartLoader(
                                            5,
                                            extras,
                                            fragment.detailsActionCallbacks);
                                    loaderManager1.restartLoader(
                                            23,
                                            extras,
                                            fragment.detailsDataCallbacks);
                                } else {
                                    loaderManager1.initLoader(
                                            5,
                                            extras,
                                            fragment.detailsActionCallbacks);
                                    loaderManager1.initLoader(
                                            23,
                                            extras,
                                            fragment.detailsDataCallbacks);
                                }
                            }

                            // The pending module is cleared before loadPromoWidget runs, so it is
                            // loaded once and not again on the next article result.
                            StringScheduleModule schedule = fragment.pendingScheduleModule;
                            if (schedule != null) {
                                fragment.pendingScheduleModule = null;
                                fragment.loadPromoWidget(schedule);
                            }
                        }
                        // Set up the layout for twin week
                        if (fragment.getCurrentRequest().getSizeType().startsWith("twin")) {
                            FeedController feedController = fragment.headerHelper;
                            if (feedController != null) {
                                for (ScrollReachNotifier item : feedController.feeds) {
                                    item.featuredDiscussionEnabled = true;
                                }
                            }
                            Bundle extras = new Bundle(2);
                            extras.putParcelable(IntentActions.EXTRA_ACCOUNT,
                                    fragment.presenter.getAuthState().account);
                            extras.putString(PregnancySummaryFragment.EXTRA_COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID, "multiples-and-twins");
                            // Init or restart the twins discussion loader
                            LoaderManager loaderManager1 = fragment.getJournalLoaderManager();
                            // getLoader returns null when loader 22 has never started. An existing
                            // loader is restarted so it takes the new extras, since initLoader
                            // would ignore them and keep the old data.
                            AccountKeyLoader twinLoader = (AccountKeyLoader) loaderManager1.getLoader(22);
                            if (twinLoader != null) {
                                loaderManager1.restartLoader(
                                        22,
                                        extras,
                                        fragment.weekActionCallbacks);
                            } else {
                                loaderManager1.initLoader(
                                        22,
                                        extras,
                                        fragment.weekActionCallbacks);
                            }

                        } else if (fragment.adapter != null) {
                            FeedController feedController = fragment.headerHelper;
                            if (feedController != null) {
                                for (ScrollReachNotifier item : feedController.feeds) {
                                    item.featuredDiscussionEnabled = false;
                                }
                            }
                            PregnancyModeAdapter adapter1 = fragment.adapter;
                            // Objects.equals with null is true only when twinCommunity is null, so
                            // this rebuilds only when a twin community entry was present.
                            if (!Objects.equals(adapter1.twinCommunity, null)) {
                                adapter1.twinCommunity = null;
                                adapter1.rebuildItems();
                            }
                            PregnancyModeAdapter adapter2 = fragment.adapter;
                            adapter2.twinContent.clear();
                            adapter2.rebuildItems();
                        }
                        // Update current UI state
                        fragment.trackScreenIfVisible();
                        FeedController feedController = fragment.headerHelper;
                        if (feedController != null) {
                            // Feed loading is enabled only when at least one daily tip arrived; a
                            // null or empty list disables it.
                            feedController.setLoadingEnabled(tip != null && !tip.isEmpty());
                        }
                        PregnancyModeAdapter tipAdapter = fragment.adapter;
                        // Objects.equals also treats two null lists as equal, so repeated empty
                        // results do not trigger rebuilds.
                        if (!Objects.equals(tipAdapter.dailyTips, tip)) {
                            tipAdapter.dailyTips = tip;
                            tipAdapter.rebuildItems();
                        }
                    }
                    break;
                }
                break;
            }
            case 1: {
                Outcome outcome = (Outcome) data;
                switch (loader.getId()) {
                    case 2: {
                        if (fragment.getHost() == null) {
                            break;
                        }
                        SectionSet sections = (SectionSet) outcome.getValue();
                        // On failure the loader is destroyed, yet the result's sections, possibly
                        // null, are still stored so the bottom navigation reflects the failure.
                        if (outcome.getException() != null) {
                            NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), loader.getId());
                        }
                        fragment.sectionSet = sections;
                        PregnancyModeAdapter adapter = fragment.adapter;
                        // A reference comparison decides whether the adapter rebuilds, so only a
                        // new SectionSet object causes a rebuild.
                        if (adapter.bottomNav != sections) {
                            adapter.bottomNav = sections;
                            adapter.rebuildItems();
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                Outcome outcome = (Outcome) data;
                // Results of loader 8 are applied only while the fragment has a host.
                if (loader.getId() == 8 && fragment.getHost() != null) {
                    List items = (List) outcome.getValue();
                    PregnancyModeAdapter adapter = fragment.adapter;
                    // A null list is treated as empty, which clears any tests shown before.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    ArrayList tests = adapter.testItems;
                    // List.equals compares contents in order, so an identical list keeps the
                    // adapter's existing list and skips the rebuild.
                    if (!items.equals(tests)) {
                        tests.clear();
                        tests.addAll(items);
                        adapter.rebuildItems();
                    }
                    // The loader is destroyed after the items are applied, so a failed result
                    // still updates the list before the loader is dropped.
                    if (outcome.getException() != null) {
                        NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), loader.getId());
                    }
                }
                break;
            }
            case 5: {
                Outcome outcome = (Outcome) data;
                switch (loader.getId()) {
                    case 27: {
                        final PregnancySummaryFragment me = fragment;
                        if (me.getHost() != null) {
                            PregnancyRecapBanner banner = (PregnancyRecapBanner) outcome.getValue();
                            if (outcome.getException() != null) {
                                // Loader 27 lives in the fragment's own LoaderManager, where the
                                // default branch starts it, so it must be destroyed there and not
                                // through getJournalLoaderManager.
                                NavigationUtils.destroyLoader(LoaderManager.getInstance(me),
                                        loader.getId());
                            }
                            final PregnancyModeAdapter adapter = me.adapter;
                            // The banner is applied only when both the adapter and the recycler
                            // view exist and the banner differs, so results that arrive before the
                            // view exists are dropped.
                            if (adapter != null && me.recyclerView != null
                                    && !Objects.equals(adapter.recapBanner, banner)) {
                                adapter.recapBanner = banner;
                                adapter.rebuildItems();
                                if (banner != null) {
                                    String[] filters = me.templateIds;
                                    // When a new banner appears and the first template id is
                                    // "Pregnancy_recap", the list scrolls to the top so the banner
                                    // is visible; an empty templateIds array skips this.
                                    if (filters.length > 0 &&
                                            "Pregnancy_recap".equals(
                                                    filters[0])) {
                                        me.recyclerView.scrollToPosition(0);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                Outcome outcome = (Outcome) data;
                switch (loader.getId()) {
                    case 26: {
                        final PregnancySummaryFragment me = fragment;
                        if (me.getHost() != null) {
                            if (outcome.getException() != null) {
                                NavigationUtils.destroyLoader(me.getJournalLoaderManager(), loader.getId());
                            }
                            // The loader is cast to read the account it was built with, which the
                            // chained recap banner loader below receives.
                            JournalModeLoader loader2 = (JournalModeLoader) loader;
                            JournalModeResponse value = (JournalModeResponse) outcome.getValue();
                            // Stored before anything else so that loader 27, whose creation reads
                            // this field, sees the newest response.
                            me.journalModeResponse = value;

                            Target target;
                            int mode;
                            // A null response counts as mode 0 with no target, which also hides
                            // the journal button below.
                            if (value != null) {
                                target = value.getTarget();
                                mode = value.getMode();
                            } else {
                                mode = 0;
                                target = null;
                            }

                            final PregnancyModeAdapter adapter = me.adapter;
                            if (adapter.journalCount != mode || !Objects.equals(adapter.journalTools, target)) {
                                adapter.journalCount = mode;
                                adapter.journalTools = target;
                                adapter.rebuildItems();
                            }

                            // Init or restart the recap banner loader
                            final LoaderManager recapLoaderManager = LoaderManager.getInstance(me);
                            Bundle extras = new Bundle(1);
                            Account account = loader2.getAccount();
                            extras.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
                            PregnancyRecapBannerLoader loader3 = (PregnancyRecapBannerLoader) recapLoaderManager.getLoader(27);
                            // An existing loader is restarted only when its account or state
                            // differs from this result. Otherwise initLoader either creates loader
                            // 27 or keeps the current one and its data.
                            if (loader3 != null && (!Objects.equals(loader3.account, account) ||
                                    !Objects.equals(loader3.state, value))) {
                                recapLoaderManager.restartLoader(27,
                                        extras,
                                        me.bookmarkContentCallbacks);
                            } else {
                                recapLoaderManager.initLoader(27,
                                        extras,
                                        me.bookmarkContentCallbacks);
                            }

                            FloatingActionsController controller = me.floatingActionsHolder;
                            if (controller != null) {
                                FloatingActionButton fab = controller.mainFab;
                                // The main button shows only in mode 1 with the journal button
                                // flag on; every other mode hides it.
                                if (mode == 1 && me.isJournalFabEnabled) {
                                    fab.show();
                                } else {
                                    fab.hide();
                                }
                                // When the mode changes while the button is activated,
                                // setExpanded(true) is called again so the expanded menu follows
                                // the new mode.
                                if (controller.expandedState != mode) {
                                    controller.expandedState = mode;
                                    if (controller.mainFab.isActivated()) {
                                        controller.setExpanded(true);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loaderGroup) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            case 5: {
                break;
            }
            default: {
                // ignored
                break;
            }
        }
    }

    @Override
    public AdOptions getAdOptions() {
        final String TAG = PregnancySummaryFragment.TAG;
        final PregnancySummaryFragment fragment = this.fragment;
        LoaderManager loaderManager = fragment.getJournalLoaderManager();
        Loader loader = (Loader) loaderManager.getLoader(
                fragment.secondaryAdsEnabled ? 19 : 9);
        if (loader != null) {
            if (fragment.secondaryAdsEnabled) {
                return ((DisplayAdRequestsLoader) loader).getOptions();
            }
            return ((NativeAdLoader) loader).getOptions();
        }
        return null;
    }

    @Override
    public void onItemAction(int requestId, View view) {
        final String screenAnalyticsName = FormatUtils.getImageUrl(requestId);
        final String viewName = MoodTrackerViewHolder.Companion.getTextOrNull(view);
        final String omnitureName = FormatUtils.journalTableName(viewName);

        PregnancySummaryFragment me = fragment;
        if (TrackingManager.isMissingOrInactive(me.article)) {
            me.getTracker().trackMyJournalPromoClick(
                    me,
                    screenAnalyticsName,
                    omnitureName);
        }
        final TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setActivityType(requestId);
        builder.setScreenOnDemand(false);
        // The intent is built from the clicked view's context, while the fragment starts the
        // activity.
        Context context = view.getContext();
        me.startActivity(builder.buildIntent(context));
    }

    @Override
    public void onItemSelected(View view) {
        final String screenAnalyticsName = IntentActions.SCREEN_NAME.toString();
        final String viewName = MoodTrackerViewHolder.Companion.getTextOrNull(view);
        final String omnitureName = FormatUtils.journalTableName(viewName);

        PregnancySummaryFragment me = fragment;
        if (TrackingManager.isMissingOrInactive(me.article)) {
            me.getTracker().trackMyJournalPromoClick(
                    me,
                    screenAnalyticsName,
                    omnitureName);
        }
        final TrackerIntentBuilder builder = new TrackerIntentBuilder();
        // The tracker's main (tabs) screen, as the journal card's other entry points open it.
        builder.setScreenType(16384);
        Context context = view.getContext();
        me.startActivity(builder.buildIntent(context));
    }

    @Override
    public void onUpdated(final List recommended) {
        final PregnancySummaryFragment me = fragment;
        boolean userScrolledContent = me.recyclerView.canScrollVertically(-1);
        PregnancyModeAdapter adapter = me.adapter;
        if (!Objects.equals(adapter.cachedList, recommended)) {
            adapter.cachedList = recommended;
            int[] slotIndexes = adapter.cachedIds;
            Object[] slots = adapter.adSlotsHolder;
            PregnancyModeAdapter.clearSlots(slots, slotIndexes);
            adapter.bannerStatePool.recycle();
            PregnancyModeAdapter.fillAdSlots(recommended, slots);
            adapter.rebuildItems();
        }
        if (!userScrolledContent) {
            // restore scroll position to first element
            me.layoutManager.scrollToPositionWithOffset(0, 0);
        }
        // An ad refresh is scheduled only when ads were placed; an empty list leaves no refresh
        // pending.
        if (!recommended.isEmpty()) {
            me.scheduleAdRefresh();
        }
    }

    @Override
    public void onLoaded(final List items) {
        final PregnancySummaryFragment me = fragment;
        PregnancyModeAdapter adapter = me.adapter;
        if (!Objects.equals(adapter.pendingList, items)) {
            adapter.pendingList = items;
            int[] slotIndexes = adapter.pendingIds;
            Object[] slots = adapter.adSlotsHolder;
            PregnancyModeAdapter.clearSlots(slots, slotIndexes);
            PregnancyModeAdapter.fillPlacedItems(items, slots);
            adapter.rebuildItems();
        }
        if (!items.isEmpty()) {
            me.scheduleAdRefresh();
        }
    }

    @Override
    public void onSelectionChanged(int[] ids, boolean restart) {
        final PregnancySummaryFragment me = fragment;
        Article article = me.article;
        if (article != null) {
            if (ids.length > 0) {
                LoaderManager loaderManager = me.getJournalLoaderManager();
                int loaderId;
                LoaderCallbacks callbacks;
                if (me.secondaryAdsEnabled) {
                    loaderId = 19;
                    callbacks = me.displayAdCallbacks;
                } else {
                    loaderId = 9;
                    callbacks = me.nativeAdCallbacks;
                }
                Bundle extras = new Bundle(2);
                extras.putParcelable(PregnancySummaryFragment.EXTRA_ARTICLE, article);
                extras.putIntArray(PregnancySummaryFragment.EXTRA_EXPECTED_ADS_POSITIONS, ids);
                if (restart) {
                    loaderManager.restartLoader(loaderId, extras, callbacks);
                } else {
                    loaderManager.initLoader(loaderId, extras, callbacks);
                }
            }
        } else {
            me.clearNativeAds();
        }
    }
}
