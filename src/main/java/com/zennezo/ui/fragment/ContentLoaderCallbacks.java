/*
 * Loader and ad callbacks for ParentingFeedFragment. The loaderId given at construction selects
 * which family of loaders an instance serves: 0 for the timeline article (loader id 0), 1 for the
 * account text widget group (id 8), and any other value for the journal mode loader (id 16). When
 * an article arrives, onLoadFinished stores it on the fragment; if its summary id changed, it
 * refreshes the ad correlator and restarts the dependent loaders instead of reusing them.
 * onSelectionChanged, getAdOptions, onLoaded and onUpdated form the ad path: feed ad positions
 * start a display or native ad loader, and ad results are placed into the feed adapter's slots.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.Outcome;

import app.feed.model.AccountSettings;
import app.adapter2.ModuleAdapter;
import app.adapter2.PregnancyModeAdapter;
import app.article.ArticleItem;
import content.articles.Article;
import content.articles.ArticleWidgetGroup;
import app.breastfeeding.JournalModeLoader;
import app.breastfeeding.JournalModeResponse;
import app.breastfeeding.Target;
import app.community2.TransientBarDismissListener;
import app.dialog.ClickActionDispatcher;
import app.feed.ui.StatusViews;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.consent.util.IntentActions;
import app.loaders.AccountTextLoader;
import app.loaders.PlaylistShareLoader;
import app.loaders.PregnancyTimelineLoader;
import schedule.StringScheduleModule;
import app.tracking4.TrackingManager;
import androidx.loader.app.LoaderManager;

import app.ad.webbridge.WebBridgeHelper;

import java.util.List;
import java.util.Objects;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class ContentLoaderCallbacks implements
        LoaderCallbacks, ItemCallback, AdsCallback {

    /**
     * This value picks the branch in every callback. It is fixed for the life of the instance, so
     * one instance serves only one loader family, whatever id the LoaderManager passes.
     */
    public final int loaderId;
    public final ParentingFeedFragment owner;

    public ContentLoaderCallbacks(ParentingFeedFragment owner, int loaderId) {
        this.loaderId = loaderId;
        this.owner = owner;
    }

    private void onLoadCancelled(Loader loader) {
    }

    private void onLoadStarted(Loader loader) {
    }

    private void onLoadFailed(Loader loader) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (loaderId) {
            case 0: {
                Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                // In families 0 and 1 the arguments are read with direct Bundle calls, so args
                // must not be null there.
                int weekNumber = args.getInt(ParentingFeedFragment.screenIdKey);
                int totalTips = args.getInt(ParentingFeedFragment.maxDailyTipOrderKey);
                // Long.MIN_VALUE is the value passed on to the loader when the bundle holds no
                // start time.
                long targetTime = args.getLong(IntentActions.EXTRA_START_TIME, Long.MIN_VALUE);

                Loader loader = null;
                // In family 0 only id 0 gets a loader and other ids return null, whereas the
                // default family throws for unknown ids.
                switch (id) {
                    case 0:
                        loader = new PregnancyTimelineLoader(owner.requireContext(),
                                account, weekNumber, totalTips, targetTime);
                        break;
                }
                return loader;
            }

            case 1: {
                final String productUrl = args.getString(ParentingFeedFragment.promoWidgetIdKey);
                final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                // The enabled flag defaults to true when it is absent from the arguments.
                final boolean active = args.getBoolean(IntentActions.EXTRA_ENABLED, true);

                Loader loader = null;
                switch (id) {
                    case 8:
                        loader = new AccountTextLoader(owner.requireContext(), account, productUrl, active);
                        break;
                }
                return loader;
            }

            default: {
                Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);

                Loader loader;
                switch (id) {
                    case 16:
                        loader = new JournalModeLoader(owner.requireContext(), account, new WebBridgeHelper(2));
                        break;

                    default:
                        // Any id other than 16 in the default family fails at once instead of
                        // returning null.
                        throw new IllegalArgumentException("Unsupported loader id=" + id);
                }
                return loader;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final ParentingFeedFragment owner = this.owner;
        switch (loaderId) {
            case 0: {
                Outcome<ArticleItem> outcome = (Outcome<ArticleItem>) data;
                // Results for any other id, or results that arrive after the fragment has lost its
                // host, are ignored.
                if (loader.getId() == 0 && owner.getHost() != null) {
                    ArticleItem article = outcome.getValue();

                    // A failure or a missing value destroys the loader and shows an indefinite
                    // retry snackbar, after first dismissing any bar already shown. The code below
                    // still runs with a null article and clears the fragment's article state.
                    if (outcome.getException() != null || article == null) {
                        NavigationUtils.destroyLoader(
                                owner.getLoaderManagerHelper(), loader.getId());
                        final String errorMessage = outcome.getMessage();
                        ParentingFeedFragment.dismissBar(owner.snackbar);
                        final CustomSnackbar snackbar = StatusViews.createActionSnackbar(owner.recyclerView,
                                errorMessage, BaseTransientBottomBar.LENGTH_INDEFINITE,
                                BaseTransientBottomBar.ANIMATION_MODE_FADE,
                                R.string.try_again_label, new ClickActionDispatcher(owner, 14));
                        snackbar.addCallback(new TransientBarDismissListener(owner, 9));
                        owner.snackbar = snackbar;
                        snackbar.show();
                    }

                    final ArticleItem oldValue = owner.currentArticle;
                    // summaryChanged is true only when there was a previous article and the new
                    // one is missing or has a different summary id. A first load (oldValue null)
                    // counts as unchanged, so dependent loaders are initialised rather than
                    // restarted. For example, old id 5 and new id 7 gives true, while no old
                    // article and new id 7 gives false.
                    boolean summaryChanged = oldValue != null
                            && (article == null || !Objects.equals(oldValue.summary.id, article.summary.id));
                    owner.currentArticle = article;
                    if (owner.feedController != null) {
                        // Paging stays enabled only while the article has at least one section; a
                        // null article or an empty section list disables it.
                        boolean contentAvailable = article != null
                                && article.getSections() != null && !article.getSections().isEmpty();
                        owner.feedController.setLoadingEnabled(contentAvailable);
                    }

                    // A new summary gets a new correlator value; the provider is created first if
                    // the fragment has none yet.
                    if (summaryChanged) {
                        if (owner.correlatorProvider == null) {
                            owner.correlatorProvider = AdUtils.getCorrelatorProvider(owner);
                        }
                        owner.correlatorProvider.refresh();
                    }
                    owner.applyWithScrollPreserved(new FeedingUpdateCallback(owner, 0));

                    String title = article == null ? null : article.getTitle();
                    TextView titleView = owner.header.titleView;
                    // When the article has no title, the header falls back to the period
                    // description for the fragment's screenId.
                    titleView.setText(TextUtils.isEmpty(title)
                            ? CalendarUtils.getPeriodDescription(owner.screenId, titleView.getContext()) : title);

                    // Follow-up loads are skipped while the fragment is being removed, but screen
                    // tracking at the end still runs.
                    if (!owner.isRemoving()) {
                        {
                            LoaderManager lm = owner.getLoaderManagerHelper();

                            // The article-details loader (id 5) needs a slug; when there is no
                            // article or slug, that loader is destroyed instead.
                            if (article != null && !TextUtils.isEmpty(article.getSlug())) {
                                Bundle params = new Bundle(3);
                                params.putParcelable(IntentActions.EXTRA_ACCOUNT, owner.presenter.getAuthState().account);
                                params.putString(ParentingFeedFragment.productUrlKey, article.getSlug());
                                params.putBoolean(IntentActions.EXTRA_ENABLED, article.summary.enabled);

                                // restartLoader drops the current load so the new slug is fetched,
                                // while initLoader keeps an existing loader with id 5 and its last
                                // result. The search-results loader and the ad loaders follow the
                                // same pattern.
                                if (summaryChanged) {
                                    lm.restartLoader(5, params, owner.articleLoaderCallbacks);
                                } else {
                                    lm.initLoader(5, params, owner.articleLoaderCallbacks);
                                }
                            } else {
                                NavigationUtils.destroyLoader(lm, 5);
                            }
                        }

                        // The session loader gets a freshly built chain on every article result,
                        // and summaryChanged is passed on to its load call.
                        if (owner.featureEnabled) {
                            owner.sessionLoader.sessionManager = ConfigHelpers.buildDefaultChain(owner.requireContext());
                            SessionLoaderHost sl = owner.sessionLoader;
                            sl.loaderId2 = owner.featureVariant;
                            sl.load(null, summaryChanged);
                        }

                        // On a new summary the old ads are cleared before the ads loader state is
                        // updated. The second updateState call is made only when the list is at
                        // its top.
                        if (summaryChanged) {
                            owner.clearAds();
                            boolean running = PregnancySummaryFragment.isListAtTop(owner.recyclerView);
                            owner.adsLoader.updateState(0, true);
                            if (running) {
                                owner.adsLoader.updateState(1, false);
                            }
                        } else {
                            owner.adsLoader.updateState(0, false);
                        }

                        {
                            String summary;
                            boolean active;
                            String ctaLabel;
                            String ctaUrl;
                            // Without an article the playlist loader still starts, with null text
                            // fields and active set to true.
                            if (article != null) {
                                Article article_ = article.summary;
                                ctaLabel = article_.ctaLabel;
                                ctaUrl = article_.ctaUrl;
                                summary = article_.summary;
                                active = article_.enabled;
                            } else {
                                active = true;
                                ctaUrl = null;
                                ctaLabel = null;
                                summary = null;
                            }

                            PlaylistShareLoader psl = owner.playlistShareLoader;
                            if (psl != null) {
                                psl.startLoad(ctaUrl, ctaLabel, summary, summaryChanged, active);
                            }
                        }

                        // Search results (loader id 1) are loaded only for the default range,
                        // keyed by user, week date, local child id and month index. The month
                        // index is stored under the EXTRA_END_TIME key.
                        if (owner.isDefaultRange()) {
                            Bundle params = new Bundle(5);
                            AccountSettings account = owner.presenter.getAuthState();

                            params.putLong(IntentActions.EXTRA_USER_ID, account.userId);
                            params.putLong(IntentActions.EXTRA_START_TIME, owner.weekDate);
                            params.putLong(IntentActions.INTENT_EXTRA_LOCAL_ID, owner.activeLocalChildId);
                            params.putLong(IntentActions.EXTRA_END_TIME, owner.monthIndex);
                            params.putBoolean(IntentActions.EXTRA_ENABLED, TrackingManager.isMissingOrInactive(article));

                            LoaderManager loaderManager = owner.getLoaderManagerHelper();
                            if (summaryChanged) {
                                loaderManager.restartLoader(1, params, owner.searchResultsCallbacks);
                            } else {
                                loaderManager.initLoader(1, params, owner.searchResultsCallbacks);
                            }
                        }

                        // A promo widget queued before the article arrived is consumed once: the
                        // field is cleared before loadPromoWidget is called.
                        StringScheduleModule pageSchedule = owner.pendingPromoWidget;
                        if (pageSchedule != null) {
                            owner.pendingPromoWidget = null;
                            owner.loadPromoWidget(pageSchedule);
                        }
                    }
                    owner.trackScreenIfVisible();
                }
            } break;

            case 1: {
                Outcome<ArticleWidgetGroup> outcome = (Outcome<ArticleWidgetGroup>) data;
                // This is read before the adapter changes. If the list was at its top, it is
                // scrolled back to position 0 after the rebuild so new top content stays in view.
                boolean canScrollVertically = owner.recyclerView.canScrollVertically(-1);
                ModuleAdapter adapter = owner.feedAdapter;
                ArticleWidgetGroup group = outcome.getValue();
                // The check uses equals, so an equal group does not rebuild the item list.
                if (!Objects.equals(adapter.videoCarousel, group)) {
                    adapter.videoCarousel = group;
                    adapter.rebuildItems();
                }
                if (!canScrollVertically) {
                    owner.layoutManager.scrollToPositionWithOffset(0, 0);
                }
            } break;

            default: {
                Outcome<JournalModeResponse> outcome = (Outcome<JournalModeResponse>) data;
                // Even on failure the value is still applied after the loader is destroyed, so
                // getValue() must return a non-null response or reading the mode throws.
                if (loader.getId() == 16 && owner.getHost() != null) {
                    if (outcome.getException() != null) {
                        NavigationUtils.destroyLoader(
                                owner.getLoaderManagerHelper(), loader.getId());
                    }

                    ModuleAdapter adapter = owner.feedAdapter;
                    int mode = outcome.getValue().getMode();
                    Target target = outcome.getValue().getTarget();
                    adapter.journalStatus = mode;
                    adapter.journalData = target;
                    // Only the row with view type 16 is refreshed; -1 means the adapter currently
                    // has no such row and nothing is notified.
                    int position = adapter.indexOfViewType(16);
                    if (position != -1) {
                        adapter.notifyItemChanged(position);
                    }
                }
            } break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        int loaderId = this.loaderId;
    }

    @Override
    public void onSelectionChanged(int[] ids, boolean changed) {
        final ParentingFeedFragment owner = this.owner;

        // When there is no current article, the ads are cleared and the given positions are
        // ignored.
        Article article = owner.currentArticle == null ? null : owner.currentArticle.summary;
        if (article != null) {
            // An empty position array starts nothing and leaves any existing ads in place.
            if (ids.length > 0) {
                LoaderManager lm = owner.getLoaderManagerHelper();
                LoaderManager.LoaderCallbacks callbacks;
                int id;
                // inlineAdsEnabled picks display ads on loader 12 or native ads on loader 7.
                // getAdOptions looks up the same ids by the same flag.
                if (owner.inlineAdsEnabled) {
                    callbacks = owner.displayAdCallbacks;
                    id = 12;
                } else {
                    callbacks = owner.nativeAdCallbacks;
                    id = 7;
                }

                Bundle params = new Bundle(2);
                params.putParcelable(ParentingFeedFragment.articleKey, article);
                params.putIntArray(ParentingFeedFragment.expectedAdsPositionsKey, ids);

                // When changed is true, a new request is made for the new positions; otherwise an
                // existing loader with this id and its result are kept.
                if (changed) {
                    lm.restartLoader(id, params, callbacks);
                } else {
                    lm.initLoader(id, params, callbacks);
                }
            }
        } else {
            owner.clearAds();
        }
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener handler) {
        // Listeners are added to the fragment's dialogRegistry on select and removed on update.
        owner.dialogRegistry.register(handler);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener handler) {
        owner.dialogRegistry.unregister(handler);
    }

    @Override
    public AdOptions getAdOptions() {
        // Returns the options of the loader matching inlineAdsEnabled, or null when no loader with
        // that id exists yet, such as before onSelectionChanged has started one.
        Object loader = owner.getLoaderManagerHelper().getLoader(owner.inlineAdsEnabled ? 12 : 7);
        return loader != null ? (owner.inlineAdsEnabled ?
                ((DisplayAdRequestsLoader) loader).getOptions() : ((NativeAdLoader) loader).getOptions()) : null;
    }

    @Override
    public void onLoaded(List itemOptions) {
        ParentingFeedFragment f = owner;
        ModuleAdapter adapter = f.feedAdapter;
        {
            Object pending = adapter.pendingModules;
            // Slots are rebuilt only for a list that is not equal to the pending one: the
            // native-ad positions are cleared, the new items are placed, and the feed items are
            // rebuilt.
            if (!Objects.equals(pending, itemOptions)) {
                adapter.pendingModules = itemOptions;
                int[] counts = adapter.nativeAdPositions;
                Object[] slots = adapter.adSlots;
                PregnancyModeAdapter.clearSlots(slots, counts);
                PregnancyModeAdapter.fillPlacedItems(itemOptions, slots);

                adapter.rebuildItems();
            }
        }
        // A non-empty list schedules a refresh even when it equals the pending one and nothing was
        // rebuilt.
        if (!itemOptions.isEmpty()) {
            f.scheduleRefresh();
        }
    }

    @Override
    public void onUpdated(List itemOptions) {
        final ParentingFeedFragment f = owner;
        // top is true when the list can still scroll up, meaning it is not at its top. Only a list
        // that is already at its top is snapped back to position 0 after the rebuild.
        boolean top = f.recyclerView.canScrollVertically(-1);
        ModuleAdapter adapter = f.feedAdapter;
        {
            Object pending = adapter.pendingItems;
            if (!Objects.equals(pending, itemOptions)) {
                adapter.pendingItems = itemOptions;
                int[] offsets = adapter.inlineAdPositions;
                Object[] slots = adapter.adSlots;
                // Unlike onLoaded, this path clears the inline positions and recycles the ad pool
                // before the slots are refilled.
                PregnancyModeAdapter.clearSlots(slots, offsets);
                adapter.adsPool.recycle();
                PregnancyModeAdapter.fillAdSlots(itemOptions, slots);

                adapter.rebuildItems();
            }
        }
        if (!top) {
            f.layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (!itemOptions.isEmpty()) {
            f.scheduleRefresh();
        }
    }
}
