/*
 * Shows a trying-to-conceive feed. The fragment loads one article through the LoaderManager and
 * hands it to a RecyclerView adapter, then layers extra content on top of it. When the article
 * result arrives, bindArticleResponse fans out further loads: one video loader per embedded video
 * (posted through a Handler), native or banner ads when the article instance changes, a pending or
 * matched promo widget, and a featured-discussions group whose status is loaded for signed-in
 * users. Each loader uses a fixed id, and the article, featured-discussions and ad loaders are
 * destroyed when they fail. Whether anything loads depends on ttcEnabled, which comes from the
 * account, a factory flag or saved state.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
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
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.AddShallowEntryCommand;
import com.zennezo.content.commands.CommunityGroupActionCommand;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.loaders.GroupStatusLoader;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.GlobalLinkListWidgetLoader;
import com.zennezo.net.loaders.GroupCommunityFeaturedGroupsLoader;
import com.zennezo.net.loaders.SublandingFeedLoader;
import com.zennezo.net.loaders.VideoLoader;
import com.zennezo.promomodule.FeedPromoModule;
import com.zennezo.promomodule.FeedPromoModuleLoader;
import com.zennezo.promomodule.ModuleMatcher;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.DailyReadsActivity;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.WeakSnackbarCallback;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.TryingToConceiveAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.decoration.DailyReadsItemDecoration;
import com.zennezo.ui.decoration.FeaturedDiscussionsCardDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.decoration.MyPregnancyAdsItemDecoration;
import com.zennezo.ui.fragment.dialogs.WelcomeGroupDialog;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.TryingToConceiveUtils;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TryingToConceiveFragment extends BaseAccountFragment {
    /**
     * Each key below is prefixed with TAG so it stays distinct from other keys in the same Bundle,
     * for instance the copied fragment arguments in buildGroupStatusArgs.
     */
    public static final String TAG = FragmentUtils.getTag(TryingToConceiveFragment.class);
    private static final String TAG_DIALOG_WELCOME = TAG + ".TAG_DIALOG_WELCOME";
    private static final String COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID = TAG + ".COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID";
    private static final String VIDEO_CONFIG = TAG + ".VIDEO_CONFIG";
    private static final String FORCE_ENABLED = TAG + ".FORCE_ENABLED";
    private static final String GROUP = TAG + ".GROUP";
    private static final String LAST_TTC_ARTICLE_GUID = TAG + ".LAST_TTC_ARTICLE_GUID";
    private static final String ADAPTER_STATES = TAG + ".ADAPTER_STATES";
    private static final String TTC_ENABLED = TAG + ".TTC_ENABLED";
    private static final String ARTICLE = TAG + ".ARTICLE";
    private static final String PROMO_WIDGET_ID = TAG + ".PROMO_WIDGET_ID";

    /**
     * Native video loaders use one id each, counting up from this base; loadNativeVideos caps the
     * count at 100, so ids run from 103 to 202 at most.
     */
    public static final int LOADER_ID_NATIVE_VIDEOS_BASE = 103;
    /**
     * The video callbacks accept ids from the base up to and including this value, one above the
     * highest id loadNativeVideos creates.
     */
    public static final int LOADER_ID_NATIVE_VIDEOS_MAX_VALUE = LOADER_ID_NATIVE_VIDEOS_BASE + 100;

    private static final int LOADER_ID_FEATURED_GROUPS = 1;
    private static final int LOADER_ID_GROUP_STATUS = 6;
    /**
     * Request codes and loader ids live in separate namespaces, so this code and
     * LOADER_ID_FEATURED_GROUPS can both be 1.
     */
    private static final int AUTH_REQUEST_CODE_JOIN_GROUP = 1;
    /**
     * Used for every activity this fragment starts for a result: uri opens from openUri and the
     * video playlist from onVideoClick.
     */
    private static final int REQUEST_CODE_SHARE = 49374;

    /**
     * Defers native video loading to a later pass of the message loop. bindArticleResponse runs
     * inside the article loader's onLoadFinished, and the posted message makes loadNativeVideos
     * start its loaders only after that callback has returned. The base FragmentHandler hands each
     * message to onHandleMessage together with its fragment.
     */
    private static class TtcHandler extends FragmentHandler<TryingToConceiveFragment> {
        private static final int MSG_LOAD_NATIVE_VIDEOS = 0;

        TtcHandler(TryingToConceiveFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onDestroyView() {
            // Queued video requests are dropped before the base teardown, so no queued request
            // starts video loaders once the view is gone.
            removeLoadVideosMessages();
            super.onDestroyView();
        }

        /**
         * The array travels in msg.obj and is cast back in onHandleMessage. Several calls queue
         * several messages, and each is handled in turn.
         */
        void loadVideos(@NonNull Video[] videos) {
            Message message = obtainMessage(MSG_LOAD_NATIVE_VIDEOS, videos);
            sendMessage(message);
        }

        private void removeLoadVideosMessages() {
            removeMessages(MSG_LOAD_NATIVE_VIDEOS);
        }

        @Override
        protected void onHandleMessage(TryingToConceiveFragment fragment, Message msg) {
            switch (msg.what) {
                case MSG_LOAD_NATIVE_VIDEOS: {
                    fragment.loadNativeVideos((Video[]) msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * Drives the main article load under loader id 0. The account comes from the Bundle built in
     * loadContent, so args must hold EXTRA_ACCOUNT.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<SublandingFeedLoader.Response>>
            articleLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<SublandingFeedLoader.Response>>() {
        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<SublandingFeedLoader.Response>> loader, LoaderResponse<SublandingFeedLoader.Response> response) {
            switch (loader.getId()) {
                case 0: {
                    // A result can arrive when the fragment has no host; it is then ignored, and
                    // progress and the snackbar are left untouched.
                    if (getHost() == null) {
                        break;
                    }
                    setProgressEnabled(false);
                    SublandingFeedLoader.Response responseData = response.getData();
                    if (response.getException() != null) {
                        // Destroy the loader if there was an error since we will handle it now.
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(TryingToConceiveFragment.this), loader.getId());
                        // bindArticleResponse still runs after the snackbar is shown, with
                        // whatever data the failed response carries, possibly null.
                        showRetrySnackbar(response.getMessage());
                    }
                    bindArticleResponse(responseData);
                    break;
                }
            }
        }

        @Override
        public @NonNull Loader<LoaderResponse<SublandingFeedLoader.Response>>
                onCreateLoader(int id, @Nullable Bundle args) {
            // Progress is turned on whenever a new article loader is created; setProgressEnabled
            // only makes it visible while no article is bound.
            setProgressEnabled(true);
            Context context = requireContext();
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            String endpoint = TryingToConceiveUtils.getContentUrl();
            return id == 0 ? new SublandingFeedLoader(context, account, endpoint)
                    .setTag("TryingToConceiveFeed") : null;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<SublandingFeedLoader.Response>> loader) {
        }
    };

    /**
     * Loads the featured-discussions module for the group guid that bindArticleResponse puts in
     * args. A result that carries a group then triggers the group status load.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>>
            featuredDiscussionsLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>>() {
        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader,
                LoaderResponse<FeaturedDiscussions> response) {
            if (response.getException() != null) {
                // Destroy the loader if there was an error.
                LoaderUtils.destroyLoader(LoaderManager.getInstance(TryingToConceiveFragment.this),
                        loader.getId());
            }
            FeaturedDiscussions discussions = response.getData();
            // The adapter receives the discussions even when they are null, including after an
            // error.
            adapter.setFeaturedDiscussions(discussions);
            if (discussions != null) {
                Group group = discussions.getGroup();
                if (group != null) {
                    LoaderManager mgr = LoaderManager.getInstance(TryingToConceiveFragment.this);
                    // loadGroupStatus starts a loader only for signed-in users.
                    loadGroupStatus(mgr, group);
                }
            }
        }

        @Override
        public @NonNull Loader<LoaderResponse<FeaturedDiscussions>> onCreateLoader(int id,
                @Nullable Bundle args) {
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            String guid = args.getString(COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID);
            return new GroupCommunityFeaturedGroupsLoader(requireContext(), account, guid);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader) {

        }
    };

    /**
     * Loads the link-list widget named by a feed promo module. showFeedPromo supplies the widget
     * id, account and tracking flag, and only id 4 produces a loader.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>
            linkListLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<LinkListWidget>>() {
        @Override
        public @NonNull Loader<LoaderResponse<LinkListWidget>> onCreateLoader(int id, @Nullable Bundle args) {
            String widgetId = args.getString(PROMO_WIDGET_ID);
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            // Tracking defaults to allowed when the flag is absent from args.
            boolean trackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
            return id == 4
                    ? new GlobalLinkListWidgetLoader(requireContext(), account, widgetId, trackingAllowed)
                    : null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<LinkListWidget>> loader,
                final LoaderResponse<LinkListWidget> response) {
            // The promo, null data included, is applied through applyWithScrollPreservation.
            applyWithScrollPreservation(() -> applyResponse(response));
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<LinkListWidget>> loader) {
        }

        private void applyResponse(LoaderResponse<LinkListWidget> response) {
            adapter.setFeedPromo(response.getData());
        }
    };

    /**
     * Bridges the adapter's view holders to this fragment. It answers tracking, ad-unit and
     * article queries from fragment state, and it turns taps into navigation, history entries and
     * tracking events.
     */
    private final WeekByWeekBuilder.Callback weekByWeekCallback = new WeekByWeekBuilder.CallbackAdapter() {
        @Override
        public String getSection() {
            return getTrackingSection();
        }

        @Override
        public String getScreen() {
            return getTrackingScreen();
        }

        @Override
        public String getAdUnitId() {
            // Derived from the current article, so the unit id follows whichever article
            // bindArticleResponse bound last.
            return Ad.createNativeArticlesUnitId(article);
        }

        @Override
        public long getActiveChildId() {
            return -1L;
        }

        @Nullable
        @Override
        public NativeArticle getNativeArticle() {
            return article;
        }

        @Override
        public int getConceptionType() {
            // Read into a local once so the null check and the call use the same reference; 0 is
            // returned when the account has no active trying-to-conceive record.
            TryingToConceive ttc = tryingToConceive;
            return ttc == null ? 0 : ttc.getConceptionType();
        }

        @Override
        public boolean isTrackingAllowed() {
            return TryingToConceiveFragment.this.isTrackingAllowed();
        }

        @Nullable
        private String getTtcMethodName() {
            // Maps the conception type to a tracking name, which may be null. Several tap events
            // below use it.
            return TrackingManager2Helper.getTTCMethodName(getConceptionType());
        }

        private void trackHideAd() {
            // Hide-ad events are sent only when the article permits tracking; both close callbacks
            // share this path.
            if (isTrackingAllowed()) {
                getTrackingManager().trackTapHideAd(getSection(), getScreen());
            }
        }

        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry ad) {
            trackHideAd();
        }

        @Override
        public void onCloseBannerAd(@NonNull BannerAdRequest adRequest) {
            trackHideAd();
        }

        @Override
        public void onEntryClick(@NonNull View view, PregnancyFeed.Entry entry) {
            // A history entry is recorded with timestamp -1L before navigating; addToHistory skips
            // users without a positive local id.
            addToHistory(entry, -1L);
            // The entry's curation source is passed on so the opened screen can attribute the
            // visit.
            openUri(entry.getLink(), entry.getTitle(), TrackingManager2Helper.getCurationSource(entry));
        }

        @Override
        public void onContentUrlClick(@NonNull View view, @NonNull String url) {
            openUri(url, null, null);
        }

        @Override
        public void onResourceClick(@NonNull View view, @NonNull String url,
                @NonNull String resourceType) {
            // The resource type and the tracking method name are recorded before the url opens;
            // the open happens whether or not tracking is allowed.
            if (isTrackingAllowed()) {
                getTrackingManager().trackTTCResourcesTap(resourceType, getNativeArticle(), getTtcMethodName());
            }
            onContentUrlClick(view, url);
        }

        @Override
        public void onPromoModuleTap(@NonNull View view, @NonNull PromoModule promoModule) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackFeaturedItemTap(getTtcMethodName());
            }
            onContentUrlClick(view, promoModule.getLink());
        }

        @Override
        public void onPromoModuleClick(@NonNull String url) {
            openUri(url, null, null);
        }

        @Override
        public void onDailyReadsSeeMore(@NonNull View view) {
            // getSectionIndex returns -1 when the tapped view is not inside a list item, and then
            // nothing opens. Otherwise the index picks the topic section whose title and position
            // go to the daily reads screen.
            int pos = getSectionIndex(view);
            if (pos > -1) {
                String title = adapter.getArticle().getTopicSections()[pos].getTitle();
                DailyReadsActivity.startTryingToConceive(requireContext(), title, pos, isTrackingAllowed());
            }
        }

        @Override
        public void onVideoClick(@NonNull View view, @NonNull ArrayList<PregnancyFeed.Entry> videos,
                int startIndex, boolean trackingAllowed) {
            Context context = view.getContext();
            Intent in = new Intent(Intent.ACTION_VIEW);
            // Setting the package restricts the playlist intent to this app's own activities.
            in.setPackage(context.getPackageName());
            in.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);
            Bundle extras = new Bundle();
            // The extras carry the tracking params with the inline-article source, ad extras from
            // the adapter's article (null when none is bound) under the callback's ad unit id, and
            // the playlist starting at startIndex.
            VideoActivity.putTrackingParams(extras, getSection(), getScreen(), "Inline_article");
            NativeArticle article = adapter.getArticle();
            Bundle adParams = article != null ? AdManager.buildNativeArticleAdExtras(article) : null;
            VideoActivity.putAdsExtras(extras, getAdUnitId(), adParams);
            VideoActivity.putPlaylist(extras, startIndex, videos);
            in.putExtras(extras);
            startActivityForResultCompat(in, REQUEST_CODE_SHARE);
        }

        @Override
        public void onFeatureDiscussionTap(@NonNull View view, @NonNull String url) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackTTCFeaturedDiscussionTap(getTtcMethodName());
            }
            onContentUrlClick(view, url);
        }
    };

    /**
     * Clears the fragment's snackbar reference when that snackbar is dismissed. The identity check
     * keeps the reference to a newer snackbar when an older one reports its dismissal later, as
     * when showRetrySnackbar dismisses the old bar and sets a new one.
     */
    static class TryingToConceiveSnackbarCallback
            extends WeakSnackbarCallback<TryingToConceiveFragment> {
        TryingToConceiveSnackbarCallback(TryingToConceiveFragment fragment) {
            super(fragment);
        }
        @Override
        protected void onDismissed(CustomSnackbar transientBottomBar, int event,
                @NonNull TryingToConceiveFragment fragment) {
            if (fragment.snackbar == transientBottomBar) {
                fragment.snackbar = null;
            }
        }
    }

    /**
     * Retry calls loadContent with update=true, which restarts the article and feed promo loaders.
     * Taps are ignored unless the fragment is resumed and the feed is enabled.
     */
    private static class RetryClickListener extends WeakSnackbarActionClickListener<TryingToConceiveFragment> {
        public RetryClickListener(TryingToConceiveFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onClick(View v, @NonNull TryingToConceiveFragment fragment) {
            if (fragment.isResumed() && fragment.ttcEnabled) {
                fragment.loadContent(true);
            }
        }
    }

    /**
     * Tapping a group opens its community page. Tapping its action joins at once for signed-in
     * users; otherwise the group is stored in the auth prompt args, and onAuthorizationComplete
     * joins it after sign-in.
     */
    private final EntryClickListener2<Group> joinGroupClickListener = new EntryClickListener2<Group>() {
        @Override
        public void onEntryClick(View view, Group group) {
            Context context = view.getContext();
            Intent intent = CommunityActivity.createIntent(context, group.getLink());
            startActivity(intent);
        }

        @Override
        public void onActionClick(View view, Group entry) {
            if (getCached().isAuthorized()) {
                joinGroup(entry);
            } else {
                Bundle args = new Bundle(1);
                args.putParcelable(GROUP, entry);
                requestAuthPrompt(AUTH_REQUEST_CODE_JOIN_GROUP, args);
            }
        }
    };

    /**
     * Only LOADER_ID_GROUP_STATUS is handled; the status, null included, is passed straight to the
     * adapter.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>> groupStatusLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>>() {
        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<GroupStatus>> loader,
                LoaderResponse<GroupStatus> response) {
            switch (loader.getId()) {
                case LOADER_ID_GROUP_STATUS: {
                    setGroupStatus(response.getData());
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<GroupStatus>> loader) {
        }

        @Override
        public @NonNull Loader<LoaderResponse<GroupStatus>> onCreateLoader(int id,
                @Nullable Bundle args) {
            switch (id) {
                case LOADER_ID_GROUP_STATUS: {
                    Context context = requireContext();
                    // The local user id and the group come from buildGroupStatusArgs.
                    long localUserId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                    Group group = args.getParcelable(GROUP);
                    return new GroupStatusLoader(context, localUserId, group);
                }
                default: {
                    return null;
                }
            }
        }
    };

    /**
     * Loader ids in use: 0 article, 1 featured groups, 3 feed promo, 4 promo widget, 5 banner ads,
     * 6 group status, 102 native ads, plus the native video range from 103.
     */
    private static final int LOADER_ID_MODULE_BASE = 3;
    private static final int LOADER_ID_FEED_PROMO = LOADER_ID_MODULE_BASE;
    private static final int LOADER_ID_PROMO_WIDGET = 4;

    /**
     * Loads the available feed promo modules and lets the trying-to-conceive matcher pick one. A
     * match goes to showFeedPromo, and no match clears the promo in the adapter.
     */
    private final LoaderManager.LoaderCallbacks<List<FeedPromoModule>> promoModuleLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<List<FeedPromoModule>>() {
        @Override
        public Loader<List<FeedPromoModule>> onCreateLoader(int id, Bundle args) {
            return id == LOADER_ID_FEED_PROMO
                    ? new FeedPromoModuleLoader(requireContext(),
                            (Account) args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT))
                    : null;
        }

        @Override
        public void onLoadFinished(Loader<List<FeedPromoModule>> loader, List<FeedPromoModule> data) {
            // The matcher's result is cast to FeedPromoModule; null means no module applies.
            FeedPromoModule module = (FeedPromoModule) ModuleMatcher.newTtcMatcher(requireContext())
                    .match(data);
            if (module != null) {
                showFeedPromo(module);
            } else {
                adapter.setFeedPromo(null);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<FeedPromoModule>> loader) {
        }
    };

    private static final int LOADER_ID_BANNER_ADS = 5;
    private static final int LOADER_ID_NATIVE_ADS = 102;

    /**
     * Requests native ads for the bound article under LOADER_ID_NATIVE_ADS, with slot positions,
     * ad-choices placement and per-slot extras taken from the fragment's ad config.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> adLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>() {
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_NATIVE_ADS) {
                Context context = getContext();
                AdOptions.Builder builder = buildAdOptions(args);
                // Native ads expect one ad per slot in adPositions. Cover media is enabled for the
                // same slots only when the ad strategy supports it.
                int[] nativeAdPositions = adPositions;
                builder.setExpectedPositions(nativeAdPositions);
                builder.setAdChoicesPosition(AdUtils.getAdChoices(requireContext()));
                setExtraParams(builder);
                if (adStrategy.isCoverSupported()) {
                    builder.setCoverMediaEnabledPositions(adPositions);
                }
                return new NativeAdLoader(context, builder.build());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader,
                LoaderResponse<List<PregnancyFeed.DFPAdEntry>> response) {
            switch (loader.getId()) {
                case LOADER_ID_NATIVE_ADS: {
                    // On error the adapter's ads are cleared and the loader is destroyed, so the
                    // next load starts a fresh request. The host check guards
                    // LoaderManager.getInstance, which needs an attached fragment.
                    if (response.getException() == null) {
                        setNativeAds(response.getData());
                    } else {
                        setNativeAds(null);
                        if (getHost() != null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(TryingToConceiveFragment.this),
                                    loader.getId());
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader) {
            // Reset clears the native ads so the adapter no longer shows entries from a discarded
            // loader.
            setNativeAds(null);
        }
    };

    /**
     * Requests banner-style ads for the same slots when loadAds chooses the banner path. Failures
     * are destroyed just like native ad failures.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>> bannerAdLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {
        @Override
        public @NonNull Loader<LoaderResponse<List<BannerAdRequest>>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_BANNER_ADS) {
                AdOptions.Builder builder = buildAdOptions(args);
                builder.setBannerNativeDesignPositions(adPositions);
                setExtraParams(builder);
                return new DisplayAdRequestsLoader(requireContext(), builder.build());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<BannerAdRequest>>> loader,
                LoaderResponse<List<BannerAdRequest>> response) {
            switch (loader.getId()) {
                case LOADER_ID_BANNER_ADS: {
                    // Data is applied before the error check, so a failed load still passes its
                    // data, possibly null, to the adapter.
                    setBannerAdRequests(response.getData());
                    if (response.getException() != null) {
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(TryingToConceiveFragment.this),
                                loader.getId());
                    }
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
            switch (loader.getId()) {
                case LOADER_ID_BANNER_ADS: {
                    setBannerAdRequests(null);
                    break;
                }
            }
        }
    };

    /**
     * The adapter registers per-item listeners through lifecycleProvider. The fragment forwards
     * its start, resume, pause, stop and destroy-view callbacks to all of them through this
     * observable.
     */
    private final LifecycleListenerObserver lifecycleObserver = new LifecycleListenerObserver();
    private final ViewLifecycleProvider lifecycleProvider = new ViewLifecycleProvider() {
        @Override
        public void registerLifecycleListener(Listener l) {
            lifecycleObserver.addObserver(l);
        }

        @Override
        public void unregisterLifecycleListener(Listener l) {
            lifecycleObserver.deleteObserver(l);
        }
    };

    /**
     * One loader per video slot. Each loader gets its Video config from args, and its result is
     * keyed by the loader's own video id.
     */
    private final LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>> videoLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>>() {
        @Override
        public Loader<LoaderResponse<PregnancyFeed.VideoEntry>> onCreateLoader(int id, Bundle args) {
            Video config = args.getParcelable(VIDEO_CONFIG);
            return id >= LOADER_ID_NATIVE_VIDEOS_BASE && id <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE && config != null
                    ? new VideoLoader(getContext(), config.getProvider(), config.getId(),
                            config.getVideoShareUrl(), config.isTrackingAllowed())
                    : null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader,
                LoaderResponse<PregnancyFeed.VideoEntry> response) {
            int id = loader.getId();
            if (id >= LOADER_ID_NATIVE_VIDEOS_BASE && id <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE) {
                PregnancyFeed.VideoEntry video = response.getData();
                VideoLoader videoLoader = (VideoLoader) loader;
                // The id comes from the loader, not the response, so the adapter hears about the
                // slot's video even when the response has no data.
                setResolvedVideo(videoLoader.getVideoId(), video);
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader) {
        }
    };

    /**
     * Created per view in initUI and torn down in onDestroyView.
     */
    private TtcHandler handler;
    /**
     * The currently bound article, or null. It decides progress visibility, tracking permission
     * and ad unit ids, and whether a feed promo must wait.
     */
    private NativeArticle article;
    /**
     * The account's active trying-to-conceive record, refreshed on every account change and read
     * by getConceptionType.
     */
    private @Nullable TryingToConceive tryingToConceive;
    @NonNull private View progressView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TryingToConceiveAdapter adapter;
    /**
     * Guid of the last bound article, kept across instance state so accepted commands are cleared
     * only when the guid changes.
     */
    private String lastArticleGuid;
    /**
     * The same instance is handed to the adapter and written to saved state, so whatever the
     * adapter keeps in it survives recreation.
     */
    private SparseArray<MyPregnancyAdapterState> adapterStates;
    /**
     * Set from the FORCE_ENABLED argument; when true, account changes never change ttcEnabled.
     */
    private boolean forceEnabled;
    /**
     * Gates all content loading in refresh and retry. It is restored from saved state and updated
     * from the account unless the feed is forced.
     */
    private boolean ttcEnabled;
    private CustomSnackbar snackbar;

    private LocationProvider locationProvider;
    /**
     * A promo module that arrived before any article. bindArticleResponse replays it once an
     * article is bound, and only the latest such module is kept.
     */
    private FeedPromoModule pendingFeedPromo;
    /**
     * Generated from the number of remote-config skip entries. The adapter, the native and banner
     * ad requests and the per-slot extras all use it.
     */
    private int[] adPositions;
    private int[] skipModulesNumbers;
    private NativeAdStrategy adStrategy;

    /**
     * Makes loadAds request banner-style ads instead of native ads.
     */
    private boolean bannerNativeDesignAdsEnabled;

    public static TryingToConceiveFragment getInstance() {
        return getInstance(false);
    }

    /**
     * fromADialog is stored as FORCE_ENABLED, so onCreate enables the feed whatever the account
     * setting.
     */
    public static TryingToConceiveFragment getInstance(boolean fromADialog) {
        TryingToConceiveFragment fragment = new TryingToConceiveFragment();
        Bundle args = new Bundle(1);
        args.putBoolean(FORCE_ENABLED, fromADialog);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any current snackbar is dismissed first. The new one is registered through setSnackbar so
     * its dismissal clears the field, and LENGTH_INDEFINITE keeps it up until retry or dismissal.
     */
    private void showRetrySnackbar(String error) {
        dismissCurrentSnackbar();
        CustomSnackbar snackbar = SnackbarUtil.makeWithAction(recyclerView, error,
                BaseTransientBottomBar.LENGTH_INDEFINITE, R.color.secondary4_5, R.string.retry, new RetryClickListener(this));
        setSnackbar(snackbar);
        snackbar.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments count as not forced.
        forceEnabled = args != null && args.getBoolean(FORCE_ENABLED);
        if (forceEnabled) {
            ttcEnabled = true;
        }
        locationProvider = LocationProviderFragment.get(this);

        SparseArray<MyPregnancyAdapterState> adapterStates = null;
        // Saved state takes precedence over the forced value: ttcEnabled is overwritten with
        // whatever was saved.
        if (savedInstanceState != null) {
            lastArticleGuid = savedInstanceState.getString(LAST_TTC_ARTICLE_GUID);
            ttcEnabled = savedInstanceState.getBoolean(TTC_ENABLED);
            adapterStates = savedInstanceState.getSparseParcelableArray(ADAPTER_STATES);
        }
        if (adapterStates == null) {
            adapterStates = new SparseArray<>();
        }
        this.adapterStates = adapterStates;
        AccountInfo acctInfo = getAccountInfo();
        // The refresh result is ignored here, because loading starts from onViewCreated.
        updateTtcState(acctInfo);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ttc_fragment, container, false);
    }

    /**
     * Must run before initUI, which reads adStrategy, skipModulesNumbers and adPositions.
     * generatePositions receives only the count of skip entries, not the entries themselves.
     */
    private void initAdConfig() {
        Context context = requireContext();
        skipModulesNumbers = RemoteConfigReader.getProvider(context).getAdPositions();

        adPositions = AdUtils.generatePositions(skipModulesNumbers.length);
        adStrategy = NativeAdStrategyProvider.getABTestVersion(context);
        bannerNativeDesignAdsEnabled = RemoteConfigReader.isSetting49Enabled(context);
    }

    /**
     * Always refreshes tryingToConceive. It returns true only when the feed is not forced and the
     * account's flag differs from ttcEnabled; for example, ttcEnabled false with the account now
     * enabled returns true, so onAccountInfoChanged restarts the loaders.
     */
    private boolean updateTtcState(@NonNull AccountInfo acctInfo) {
        boolean refresh = false;
        tryingToConceive = AccountInfo.getActiveTryingToConceive(acctInfo);
        if (!forceEnabled) {
            boolean ttcEnabled = acctInfo.isTryingToConceiveEnabled();
            if (ttcEnabled != this.ttcEnabled) {
                this.ttcEnabled = ttcEnabled;
                refresh = true;
            }
        }
        return refresh;
    }

    /**
     * Builds the list from its decorations, an extra ad divider when the ad strategy supports one,
     * the adapter, and a fresh handler. The adapter is wired to the lifecycle provider, the saved
     * adapter states, the ad positions and the week-by-week callback.
     */
    private void initUI(@NonNull View root) {
        Context context = root.getContext();
        Resources res = context.getResources();

        MyPregnancyFeedItemAnimator animator = new MyPregnancyFeedItemAnimator(res);

        progressView = root.findViewById(android.R.id.progress);
        recyclerView = root.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(animator);
        recyclerView.addItemDecoration(new MaxWidthDecoration(res.getDimensionPixelSize(R.dimen.feed_content_max_width)));
        recyclerView.addItemDecoration(new DailyReadsItemDecoration(context));
        recyclerView.addItemDecoration(new FeaturedDiscussionsCardDecoration(context));

        if (adStrategy.isDividerSupported()) {
            recyclerView.addItemDecoration(new MyPregnancyAdsItemDecoration(context));
        }

        TryingToConceiveAdapter adapter = new TryingToConceiveAdapter(context,
                skipModulesNumbers, lifecycleProvider, adapterStates, animator, adStrategy, weekByWeekCallback);
        adapter.setAdsPositions(adPositions);
        adapter.setJoinGroupClickListener(joinGroupClickListener);
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;
        handler = new TtcHandler(this);
    }

    /**
     * Maps any view inside a list item to its topic section index through the adapter, and returns
     * -1 when the view is not inside any item.
     */
    public int getSectionIndex(@NonNull View view) {
        int index = -1;
        view = recyclerView.findContainingItemView(view);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            TryingToConceiveAdapter adapter = this.adapter;
            index = adapter.getSectionIdx(holder);
        }
        return index;
    }

    @Override
    public boolean isTrackingAllowed() {
        // Permission follows the bound article, so it can change whenever a new article is bound.
        return TrackingManager2.isTrackingAllowed(article);
    }

    /**
     * A flag change restarts the loaders with update=true. Otherwise refresh(false) reuses the
     * existing loaders and still dismisses the snackbar.
     */
    private void onAccountInfoChanged(@NonNull AccountInfo acctInfo) {
        boolean refresh = updateTtcState(acctInfo);
        refresh(refresh);
    }

    @Override
    protected void onAccountChanged(@NonNull AccountInfo acctInfo,
            @NonNull UserDataCache cached) {
        onAccountInfoChanged(acctInfo);
    }

    @Override
    protected void onDueDateChanged(long dueDate, boolean synced) {
        AccountInfo acctInfo = getAccountInfo();
        onAccountInfoChanged(acctInfo);
    }

    @Override
    protected void onActivityResultCompat(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResultCompat(requestCode, resultCode, data);
    }

    @Override
    public void onTrackPage() {
        WeekByWeekBuilder.Callback callback = this.weekByWeekCallback;
        // Uses the callback's screen name, which is the value getTrackingScreen returns.
        getTrackingManager().trackScreen(requireActivity(), callback.getScreen(), getTrackingSection());
    }

    @Override
    protected boolean isTrackPageAllowed() {
        // Page tracking waits until an article is bound; bindArticleResponse then calls
        // trackPageIfAllowed.
        return super.isTrackPageAllowed() && article != null;
    }

    @Override
    public void onAuthorizationComplete(int requestCode, @Nullable Bundle args) {
        switch (requestCode) {
            case AUTH_REQUEST_CODE_JOIN_GROUP: {
                // joinGroupClickListener stored the group in the auth args; if it is missing,
                // nothing happens.
                Group group = args.getParcelable(GROUP);
                if (group != null) {
                    joinGroup(group);
                }
                break;
            }
            default: {
                super.onAuthorizationComplete(requestCode, args);
            }
        }
    }

    public void showWelcomeDialog(String title, Context context) {
        // The dialog is shown in the child fragment manager under TAG_DIALOG_WELCOME.
        WelcomeGroupDialog.getInstance(context, title)
                .show(getChildFragmentManager(), TAG_DIALOG_WELCOME);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initAdConfig must run before initUI. refresh(false) uses initLoader, so a recreated view
        // receives existing loader results instead of fetching again.
        initAdConfig();
        initUI(view);
        refresh(false);
    }

    private void refresh(boolean update) {
        // The snackbar is dismissed even when the feed is disabled and nothing loads.
        dismissCurrentSnackbar();
        if (ttcEnabled) {
            loadContent(update);
        }
    }

    /**
     * update=true restarts the article and feed-promo loaders and drops their old data;
     * update=false reuses them when they exist. Both loaders get the same Bundle, which holds the
     * cached account.
     */
    private void loadContent(boolean update) {
        setProgressEnabled(true);
        Bundle args = new Bundle(1);
        UserDataCache cached = getCached();
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cached.getAccount());

        LoaderManager mgr = LoaderManager.getInstance(this);
        if (update) {
            mgr.restartLoader(0, args, articleLoaderCallbacks);
        } else {
            mgr.initLoader(0, args, articleLoaderCallbacks);
        }
        if (update) {
            mgr.restartLoader(LOADER_ID_FEED_PROMO, args, promoModuleLoaderCallbacks);
        } else {
            mgr.initLoader(LOADER_ID_FEED_PROMO, args, promoModuleLoaderCallbacks);
        }
    }

    /**
     * Binds the article and starts everything that depends on it, in order: video loaders, the
     * adapter update with scroll handling, clearing of accepted commands, ads, any pending promo,
     * featured discussions and page tracking. A null response binds no article.
     */
    private void bindArticleResponse(@Nullable SublandingFeedLoader.Response response) {
        NativeArticle article = null;
        Spannable[] descriptions = null;
        if (response != null) {
            article = response.getArticle();
            descriptions = response.getDescriptions();
        }

        // Reference comparison: a redelivered result with the same article instance, or null after
        // null, leaves articleChanged false, so ads are not reloaded.
        boolean articleChanged = this.article != article;
        this.article = article;
        // Load videos
        LinkedList<Video> videos = null;
        if (article != null) {
            videos = new LinkedList<>();
            BaseNativeArticleFragment.collectSectionVideos(article.getTopicSections(), videos);
        }
        // loadVideos ignores a null or empty list, so an article without videos starts no video
        // loaders.
        loadVideos(videos);
        // Captured before setArticle so it reflects where the user was; a list that was at the top
        // is pinned back to position 0 after the adapter changes.
        boolean scroll = recyclerView.canScrollVertically(-1);
        adapter.setArticle(article, descriptions);
        if (!scroll) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        // Clear accepted commands when a different article is shown.
        if (this.article != null) {
            // The first article after a fresh start also triggers clearing, because
            // lastArticleGuid is null then.
            if (!TextUtils.equals(lastArticleGuid, this.article.getGuid())) {
                EntryTrackingManager etm = EntryTrackingManager.getInstance(requireContext());
                etm.clearAcceptedCommands(this.article.getGuid());
            }
            lastArticleGuid = this.article.getGuid();
        }

        loadAds(article, articleChanged);

        // A promo that arrived before the article is shown now; if article is still null,
        // showFeedPromo stores it back as pending.
        FeedPromoModule feedPromo = pendingFeedPromo;
        if (feedPromo != null) {
            pendingFeedPromo = null;
            showFeedPromo(feedPromo);
        }

        LoaderManager mgr = LoaderManager.getInstance(this);
        String guid = TryingToConceiveUtils.getCommunityFeaturedDiscussionsGroupUid();
        // An empty guid tears down any featured-groups loader.
        if (TextUtils.isEmpty(guid)) {
            LoaderUtils.destroyLoader(mgr, LOADER_ID_FEATURED_GROUPS);
        } else {
            Account account = getCached().getAccount();
            Bundle args = new Bundle(2);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            args.putString(COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID, guid);
            // The double cast turns the generic Loader into the concrete class; getLoader returns
            // null when no loader exists yet.
            GroupCommunityFeaturedGroupsLoader loader = (GroupCommunityFeaturedGroupsLoader) (Loader<?>) mgr.getLoader(LOADER_ID_FEATURED_GROUPS);
            // The loader restarts only when an existing one was built for a different guid or
            // account; otherwise initLoader reuses it or creates the first one. For example, the
            // same guid with the user signed into another account gives restart true.
            boolean restart = loader != null && (!ObjectsCompat.equals(guid, loader.getGroupId()) || !ObjectsCompat.equals(account, loader.getAccount()));
            if (restart) {
                mgr.restartLoader(LOADER_ID_FEATURED_GROUPS, args, featuredDiscussionsLoaderCallbacks);
            } else {
                mgr.initLoader(LOADER_ID_FEATURED_GROUPS, args, featuredDiscussionsLoaderCallbacks);
            }
        }

        trackPageIfAllowed();
    }

    private void setGroupStatus(GroupStatus groupStatus) {
        adapter.setGroupStatus(groupStatus);
    }

    /**
     * Status needs a local user id, so only signed-in users get a status load.
     */
    private void loadGroupStatus(@NonNull LoaderManager mgr, @NonNull Group group) {
        UserDataCache cached = getCached();
        if (cached.isAuthorized()) {
            Bundle args = buildGroupStatusArgs(cached.getLocalUserId(), group);
            int loaderId = LOADER_ID_GROUP_STATUS;
            mgr.initLoader(loaderId, args, groupStatusLoaderCallbacks);
        }
    }

    /**
     * The callback is added before the field is stored, so this snackbar's dismissal clears the
     * field.
     */
    private void setSnackbar(@NonNull CustomSnackbar snackbar) {
        snackbar.addCallback(new TryingToConceiveSnackbarCallback(this));
        this.snackbar = snackbar;
    }

    private void dismissCurrentSnackbar() {
        dismissSnackbar(snackbar);
    }

    /**
     * The welcome dialog shows before the join command is submitted. The command is submitted
     * without a callback, and tracking runs regardless of its outcome.
     */
    public void joinGroup(Group group) {
        UserDataCache cached = getCached();
        Context context = requireContext();
        Account account = cached.getAccount();
        showWelcomeDialog(group.getTitle().toString(), requireContext());
        boolean join = true;
        CommunityGroupActionCommand.join(account, group, join).submit(context, null);

        getTrackingManager().trackJoinGroup(
                getTrackingScreen(),
                group.getTitle().toString(),
                group.getCategories()
        );
    }

    /**
     * Only users with a positive local id get history entries; others are skipped without notice.
     */
    private void addToHistory(PregnancyFeed.Entry entry, long timestamp) {
        UserDataCache userDataCache = getCached();
        long localUserId = userDataCache.getLocalUserId();
        if (localUserId > 0) {
            AddShallowEntryCommand.from(WTEContract.History.CONTENT_URI, localUserId, entry)
                    .setTimestamp(timestamp).submit(requireActivity(), null);
        }
    }

    /**
     * The helper can return no intent for a uri, and then nothing is launched.
     */
    private void openUri(@NonNull String uri, @Nullable String title, @Nullable String curationSrc) {
        UriOpenHelper uoh = UriOpenHelper.getInstance();
        Intent in = uoh.uri(uri).title(title).trackingProvider(this).curationSource(curationSrc)
                .build(requireContext());
        if (in != null) {
            startActivityForResultCompat(in, REQUEST_CODE_SHARE);
        }
    }

    @NonNull
    private Bundle buildGroupStatusArgs(long userId, @NonNull Group group) {
        // Starts from a copy of the fragment arguments, which getInstance always sets, then adds
        // the user id and group that the group status loader reads.
        Bundle args = new Bundle(requireArguments());
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userId);
        args.putParcelable(GROUP, group);
        return args;
    }

    public void setBannerAdRequests(@Nullable List<BannerAdRequest> bannerAdRequests) {
        // Banner changes go through applyWithScrollPreservation, unlike setNativeAds.
        applyWithScrollPreservation(() -> setBannerAds(bannerAdRequests));
    }

    private void setBannerAds(List bannerRequest) {
        adapter.setBannerNativeDesignAds(bannerRequest);
    }

    /**
     * Runs only for a non-null article with force true, meaning a new article instance. Ads are
     * requested only when remote config gave skip entries and positions were generated, and the
     * remote setting picks the banner or native path; restartLoader discards earlier ads.
     * Otherwise both kinds of ad are cleared.
     */
    private void loadAds(@Nullable NativeArticle article, boolean force) {
        if (article != null && force) {
            int adsCount = skipModulesNumbers.length;
            boolean loadAds = adsCount > 0 && adPositions.length > 0;
            if (loadAds) {
                Bundle args = new Bundle(1);
                args.putParcelable(ARTICLE, article);
                LoaderManager mgr = LoaderManager.getInstance(this);
                if (bannerNativeDesignAdsEnabled) {
                    mgr.restartLoader(LOADER_ID_BANNER_ADS, args, bannerAdLoaderCallbacks);
                } else {
                    mgr.restartLoader(LOADER_ID_NATIVE_ADS, args, adLoaderCallbacks);
                }
            } else {
                setNativeAds(null);
                setBannerAdRequests(null);
            }
        }
    }

    public void setNativeAds(@Nullable List<PregnancyFeed.DFPAdEntry> nativeAds) {
        adapter.setNativeAds(nativeAds);
    }

    /**
     * Each video gets loader id base plus its index, capped at 100 videos. An existing VideoLoader
     * in a slot restarts when its id, provider or tracking flag differs from the new video;
     * otherwise initLoader keeps it. For example, if a second article's first video matches slot
     * 103 it is reused, while a different second video restarts 104.
     */
    public void loadNativeVideos(@NonNull Video[] videos) {
        LoaderManager manager = LoaderManager.getInstance(this);
        int loaderId = LOADER_ID_NATIVE_VIDEOS_BASE;
        int count = Math.min(videos.length, 100);
        for (int idx = 0, i = loaderId; idx < count; idx++, i++) {
            Video video = videos[idx];
            Bundle args = new Bundle(1);
            args.putParcelable(VIDEO_CONFIG, video);
            Loader<?> loader = manager.getLoader(i);
            boolean restartLoader = false;
            if (loader instanceof VideoLoader) {
                VideoLoader vl = (VideoLoader) loader;
                if (!ObjectsCompat.equals(video.getId(), vl.getVideoId()) ||
                        !ObjectsCompat.equals(video.getProvider(), vl.getProvider()) ||
                        video.isTrackingAllowed() != vl.isTrackingAllowed()) {
                    restartLoader = true;
                }
            }
            if (restartLoader) {
                manager.restartLoader(i, args, videoLoaderCallbacks);
            } else {
                manager.initLoader(i, args, videoLoaderCallbacks);
            }
        }
    }

    private void loadVideos(@Nullable List<Video> videos) {
        // Nothing is posted while the fragment is being removed, or for a null or empty list.
        if (videos != null && !videos.isEmpty() && !isRemoving()) {
            TtcHandler h = handler;
            h.loadVideos(videos.toArray(new Video[videos.size()]));
        }
    }

    private void setResolvedVideo(@NonNull String videoId,
            @Nullable PregnancyFeed.VideoEntry video) {
        TryingToConceiveAdapter adapter = this.adapter;
        // Guards against an adapter that has not been created yet.
        if (adapter != null) {
            adapter.setResolvedVideo(videoId, video);
        }
    }

    /**
     * Slot i gets parameters built from adPositions[i], so the builder's slot indexes line up with
     * the positions. For example, positions {4, 9} give slot 0 the parameters for 4 and slot 1
     * those for 9.
     */
    private void setExtraParams(@NonNull AdOptions.Builder builder) {
        int i = 0;
        int[] adPositions = this.adPositions;
        while (i < adPositions.length) {
            Bundle extras = AdManager.buildNativeAdPositionSlotParameters(adPositions[i]);
            builder.setExtraParams(i++, extras);
        }
    }

    /**
     * The article comes in args from loadAds. The ad unit id, extras and tracking flag all follow
     * it; the content stage goes under the csw key and the location comes from the location
     * provider.
     */
    private AdOptions.Builder buildAdOptions(@NonNull Bundle arg) {
        NativeArticle article = arg.getParcelable(ARTICLE);
        Bundle extras = AdManager.buildNativeArticleAdExtras(article);
        extras.putString("csw", AdManager.buildContentStageTryingToConceive());
        return new AdOptions.Builder(Ad.createNativeArticlesUnitId(article))
                .setLocation(locationProvider.getLocation())
                .setExtraParams(extras)
                .setContentUrl(AdManager.getContentUrlTryingToConceive())
                .setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));
    }

    private static void dismissSnackbar(@Nullable BaseTransientBottomBar<?> snackbar) {
        // Only a bar that is shown or queued is dismissed.
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    private void setProgressEnabled(boolean enabled) {
        // Progress shows only while loading with no article bound, so a refresh over existing
        // content keeps the list visible.
        progressView.setVisibility(enabled && article == null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With an article bound, loads the module's widget, restarting only when the existing widget
     * loader has a different id. Without an article, the module waits in pendingFeedPromo.
     */
    private void showFeedPromo(@NonNull FeedPromoModule module) {
        if (article != null) {
            Bundle args = new Bundle(3);
            String widgetId = module.getWidgetId();
            args.putString(PROMO_WIDGET_ID, widgetId);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, isTrackingAllowed());
            LoaderManager lm = LoaderManager.getInstance(this);
            GlobalLinkListWidgetLoader loader = (GlobalLinkListWidgetLoader) (Loader<?>) lm.getLoader(LOADER_ID_PROMO_WIDGET);
            boolean restart = loader != null && !widgetId.equals(loader.getWidgetId());
            if (restart) {
                lm.restartLoader(LOADER_ID_PROMO_WIDGET, args, linkListLoaderCallbacks);
            } else {
                lm.initLoader(LOADER_ID_PROMO_WIDGET, args, linkListLoaderCallbacks);
            }
        } else {
            pendingFeedPromo = module;
        }
    }

    interface Applier {
        void apply();
    }

    // Scrolls back to the top after the change unless the list was already scrolled down.
    private void applyWithScrollPreservation(Applier applier) {
        boolean restoreScroll = recyclerView.canScrollVertically(-1);
        applier.apply();
        if (!restoreScroll) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners and the handler are told about the resume before screen tracking runs.
        lifecycleObserver.notifyResume();
        handler.onResume();
        // The home screen event is sent only when no screen has been tracked yet or the last
        // tracked screen has a different id, so coming back to this screen when it was the last
        // one tracked does not send it again.
        if (isTrackingAllowed() && (getTrackingManager().getLastSnowplowScreen() == null
                || !getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId()))) {
            trackHomeScreen();
        }
    }

    private void trackHomeScreen() {
        // The id literal matches the one returned by the screen-id getter below, which onResume
        // compares against.
        getTrackingManager().trackScreenHomeScreen(getTrackingScreen(), "ttc", "feed", "homescreen_ttc", "ttc",
                "1e384f54acc440478bebd74ff24d92d4", "homescreen", "home");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleObserver.notifyPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The guid, the adapter states and the enabled flag are restored in onCreate.
        outState.putString(LAST_TTC_ARTICLE_GUID, lastArticleGuid);
        outState.putSparseParcelableArray(ADAPTER_STATES, adapterStates);
        outState.putBoolean(TTC_ENABLED, ttcEnabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are told of the destruction and then removed, so the next view's adapter
        // starts with no listeners. The handler then drops queued video loads, and any snackbar is
        // dismissed.
        lifecycleObserver.notifyDestroy();
        lifecycleObserver.deleteObservers();
        handler.onDestroyView();
        dismissCurrentSnackbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleObserver.notifyStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleObserver.notifyStop();
    }

    @Nullable
    @Override
    protected String getTrackingScreen() {
        return "TTC_feed";
    }

    @Nullable
    @Override
    protected String getTrackingSection() {
        return "TTC";
    }

    @Nullable
    @Override
    protected String getTrackingSubSource() {
        return "homescreen";
    }

    @Nullable
    @Override
    protected String getSnowplowTrackingScreenId() {
        // onResume compares this with the id of the last tracked screen.
        return "1e384f54acc440478bebd74ff24d92d4";
    }
}
