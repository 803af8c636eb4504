/*
 * Shows a native article and drives the loading of everything embedded in it. showArticle takes a
 * loaded response, picks a builder for the article's content type, wires the click and lifecycle
 * callbacks into it and builds the adapter into the scroll content. It then queues follow-up work
 * through ArticleMessageHandler: ads, product carousels, inline videos, the video carousel and
 * anchor scrolling. Each kind of work runs on LoaderManager loaders whose ids sit in separate
 * numeric ranges, and each callback maps an id back to an index for the adapter. Link taps go
 * through openLink, which either scrolls to an in-article anchor or builds an intent; host events
 * go to a NativeArticleCallback found in onAttach. showArticle needs the views from onViewCreated,
 * so a response that arrives earlier waits in pendingResponse until onStart.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdSize;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.Correlator;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.NativeProduct;
import com.zennezo.content.ProductCommunityReview;
import com.zennezo.content.commands.AddArticleFeedbackCommand;
import com.zennezo.content.loaders.VideoStatusLoader;
import com.zennezo.content.loaders.VotedArticleFeedbackLoader;
import com.zennezo.content.model.ArticleFeedbackStatus;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.AdConfig;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.SectionItem;
import com.zennezo.content.model.articles.Slide;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.html.marker.Image;
import com.zennezo.html.marker.InlineCarousel;
import com.zennezo.html.marker.InlineVideo;
import com.zennezo.net.loaders.NativeArticlePlaylistIdLoader;
import com.zennezo.net.loaders.NativeArticlesLoader;
import com.zennezo.net.loaders.RecommendedProductsArticleLoader;
import com.zennezo.net.loaders.VideoLoader;
import com.zennezo.net.loaders.VideoPlaylistLoader;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.ProductTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.tracking.Trackable;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.DailyReadsActivity;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.WebViewLauncher;
import com.zennezo.ui.adapter.ArticleFeedbackCallback;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.articles.ArticleActionListener;
import com.zennezo.ui.adapter.articles.ArticleFeedbackAdapter;
import com.zennezo.ui.adapter.articles.ArticleFeedbackBuilder;
import com.zennezo.ui.adapter.articles.BaseArticleAdapter;
import com.zennezo.ui.adapter.articles.BaseArticleBuilder;
import com.zennezo.ui.adapter.articles.BuilderFactory;
import com.zennezo.ui.adapter.articles.MonthByMonthBuilder;
import com.zennezo.ui.adapter.articles.ProductCarouselBuilder;
import com.zennezo.ui.adapter.articles.ProductCarouselsAdapter;
import com.zennezo.ui.adapter.articles.ProductRoundupsAdapter;
import com.zennezo.ui.adapter.articles.PromoModuleBuilder;
import com.zennezo.ui.adapter.articles.RecommendedReadingsBuilder;
import com.zennezo.ui.adapter.articles.SlidesBuilder;
import com.zennezo.ui.adapter.articles.SponsorTire3BuilderCompatible;
import com.zennezo.ui.adapter.articles.SponsorUtil;
import com.zennezo.ui.adapter.articles.SublandingBuilder;
import com.zennezo.ui.adapter.articles.VideoAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.OnTopicCollectionItemClickListener;
import com.zennezo.ui.fragment.dialogs.ProductRoundupSponsoredInfoDialogFragment;
import com.zennezo.ui.fragment.dialogs.TopicCollectionDialogFragment;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.ui.view.AdsCallback;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.ui.view.BannerAdsCallback;
import com.zennezo.ui.view.ExpandableVerticalContainer;
import com.zennezo.ui.view.SimpleBannerAdsCallback;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for native article screens.
 * <p/>
 * This class is responsible for handling click on links and asking host
 * to load new article if Article Url has been pressed.
 */
@SuppressWarnings({"unused"})
public class BaseNativeArticleFragment extends BaseAccountFragment
        implements RecommendedProductAdLoaderCallback.Listener,
        DialogClickListener,
        OnTopicCollectionItemClickListener, Trackable {

    /**
     * Implementations of this interface should notify Host Activity
     * about events from Fragment.
     */
    public interface NativeArticleCallback {
        /**
         * Callback from Fragment to Host Activity indicating that
         * article has been displayed
         *
         * @param fragment    article fragment that displayed the article
         * @param response    data containing loaded article
         */
        void onArticleDisplayed(@NonNull BaseNativeArticleFragment fragment,
                                @NonNull NativeArticlesLoader.Response response);

        /**
         * Callback from Fragment that user requested Article Page.
         *
         * @param source fragment that requested content
         * @param data   content for new Article Page
         */
        void onLoadArticle(@NonNull BaseNativeArticleFragment source, @NonNull Uri data);

        /**
         * Callback from Fragment indicating that Native Article is not supported.
         *
         * @param fragment source fragment that determined that this
         *                 Native Article is not supported
         * @param article  data containing unsupported article.<br/>
         *                 Could be null if finishes with no data
         */

        void onUnsupportedArticle(@NonNull BaseNativeArticleFragment fragment,
                                  @Nullable NativeArticlesLoader.Response article);

        /**
         * Callback from Fragment indicating that the Article is a Video.
         *
         * @param fragment source fragment that determined that the Article is
         *                 a Video
         * @param data     content to pass for target Video Page
         */
        void onVideoArticle(@NonNull BaseNativeArticleFragment fragment, @NonNull Intent data);
    }

    /**
     * Queues work for {@link BaseNativeArticleFragment} through messages.
     *
     * @see FragmentHandler
     */
    public static class ArticleMessageHandler extends FragmentHandler<BaseNativeArticleFragment> {

        /**
         * Message codes only need to be distinct within this handler; cancelPendingMessages
         * removes all seven of them.
         */
        private static final int MSG_ANCHOR_LINK = 3;
        private static final int MSG_LOAD_ADS = 0;

        private static final int MSG_LOAD_NATIVE_VIDEO = 1;
        private static final int MSG_LOAD_NATIVE_VIDEOS = 4;
        private static final int MSG_LOAD_PRODUCT_CAROUSELS = 2;
        private static final int MSG_LOAD_VIDEO_CAROUSEL = 5;
        private static final int MSG_VIDEO_PLAYLIST = 6;

        /**
         * The fragment given here is the one later passed to onHandleMessage for every dispatched
         * message.
         */
        public ArticleMessageHandler(BaseNativeArticleFragment fragment) {
            super(fragment);
        }

        /**
         * Two strings cannot travel in Message.obj, so provider and id go into the message's data
         * Bundle under the fragment's playlist extra keys, and onHandleMessage reads them back
         * under the same keys.
         */
        public void requestPlaylist(@NonNull String provider, @NonNull String id) {
            Message msg = obtainMessage(MSG_VIDEO_PLAYLIST);
            Bundle data = new Bundle(2);
            data.putString(EXTRA_PLAYLIST_PROVIDER, provider);
            data.putString(EXTRA_PLAYLIST_ID, id);
            msg.setData(data);
            sendMessage(msg);
        }

        /**
         * Runs each queued request once the message comes off the queue, which is after the call
         * that queued it has returned. The cast of msg.obj must match the type the matching queue
         * method stored; a code with no case is ignored.
         */
        @Override
        public void onHandleMessage(BaseNativeArticleFragment fragment, Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_PLAYLIST: {
                    Bundle data = msg.getData();
                    // Leads to startPlaylistLoader, which restarts the playlist loader if one
                    // exists and initializes it otherwise.
                    fragment.startPlaylistLoader(
                            data.getString(EXTRA_PLAYLIST_PROVIDER),
                            data.getString(EXTRA_PLAYLIST_ID)
                    );
                    break;
                }
                case MSG_LOAD_VIDEO_CAROUSEL:
                    fragment.loadVideoCarousel((NativeArticle) msg.obj);
                    break;
                case MSG_LOAD_ADS:
                    fragment.loadAds((NativeArticle) msg.obj);
                    break;
                case MSG_LOAD_NATIVE_VIDEO:
                    fragment.loadAndOpenNativeVideo((NativeArticle) msg.obj);
                    break;
                case MSG_LOAD_PRODUCT_CAROUSELS:
                    // arg1 carries the tracking flag as an int because Message has no boolean
                    // slot: queueProductCarousels stores 1 for true and 0 for false, and only 1 is
                    // read back as true.
                    fragment.loadProductCarousels((String[]) msg.obj, msg.arg1 == 1);
                    break;
                case MSG_LOAD_NATIVE_VIDEOS:
                    fragment.loadNativeVideos((Video[]) msg.obj);
                    break;
                case MSG_ANCHOR_LINK:
                    fragment.resolveAnchorLink((String) msg.obj);
                    break;
            }
        }

        /**
         * Called from onDestroyView so that queued work, which reads contentView, the adapter and
         * loaders, does not run after the view hierarchy has been torn down.
         */
        public void cancelPendingMessages() {
            removeMessages(MSG_LOAD_ADS);
            removeMessages(MSG_LOAD_NATIVE_VIDEO);
            removeMessages(MSG_LOAD_PRODUCT_CAROUSELS);
            removeMessages(MSG_ANCHOR_LINK);
            removeMessages(MSG_LOAD_NATIVE_VIDEOS);
            removeMessages(MSG_LOAD_VIDEO_CAROUSEL);
            removeMessages(MSG_VIDEO_PLAYLIST);
        }

        /**
         * The scroll is deferred so that it runs after the current call, such as showArticle, has
         * finished adding the article's views to the content container.
         */
        public void queueAnchorLink(@NonNull String articleLink) {
            sendMessage(obtainMessage(MSG_ANCHOR_LINK, articleLink));
        }

        /**
         * Ads are requested through this queue rather than directly, so showArticle finishes
         * building the adapter before loadAds runs.
         */
        public void queueLoadAds(NativeArticle article) {
            sendMessage(obtainMessage(MSG_LOAD_ADS, article));
        }

        /**
         * showArticle uses this path for content type 131073; loadAndOpenNativeVideo then resolves
         * the article's first video.
         */
        public void queueLoadNativeVideo(NativeArticle article) {
            sendMessage(obtainMessage(MSG_LOAD_NATIVE_VIDEO, article));
        }

        /**
         * The order of the array matters: the position of each video becomes its loader offset and
         * its adapter index in loadNativeVideos and setResolvedVideo.
         */
        public void queueLoadNativeVideos(@NonNull Video[] videos) {
            sendMessage(obtainMessage(MSG_LOAD_NATIVE_VIDEOS, videos));
        }

        /**
         * The boolean is folded into arg1 as 1 or 0 and decoded in onHandleMessage before
         * loadProductCarousels is called.
         */
        public void queueProductCarousels(@NonNull String[] carouselIds, boolean trackingAllowed) {
            sendMessage(obtainMessage(MSG_LOAD_PRODUCT_CAROUSELS,
                    trackingAllowed ? 1 : 0, 0, carouselIds));
        }

        /**
         * Queued only when the builder reports the video carousel as enabled.
         */
        public void queueVideoCarousel(NativeArticle article) {
            sendMessage(obtainMessage(MSG_LOAD_VIDEO_CAROUSEL, article));
        }
    }

    // Sizes of the loader id ranges below: at most 100 product carousels, 50 carousels with their
    // own ad loader, and 100 resolved videos.
    public static final int MAX_CAROUSELS = 100;
    public static final int MAX_CAROUSELS_WITH_ADS = 50;
    public static final int MAX_VIDEOS = 100;

    // Fixed ids for the banner ads loader and the roundup ads loader; onAds and
    // bannerAdsLoaderCallbacks compare against these exact values.
    public static final int LOADER_ID_BANNER_ADS = 0;
    public static final int LOADER_ID_PRODUCT_ROUNDUP_ADS = 1;

    public static final int LOADER_ID_NATIVE_VIDEO = 2;

    // Carousel loader ids run from base 3 to max 103 inclusive; loadProductCarousels uses 3 to
    // 102, one per carousel URL.
    public static final int LOADER_ID_RECOMMENDED_PRODUCTS_BASE = 3;

    public static final int LOADER_ID_RECOMMENDED_PRODUCTS_MAX_VALUE =
            LOADER_ID_RECOMMENDED_PRODUCTS_BASE + MAX_CAROUSELS;

    // Carousel ad ids start right after the carousel range: 103 + 1 = 104, ending at 104 + 50 =
    // 154.
    public static final int LOADER_ID_RECOMMENDED_PRODUCTS_ADS_BASE =
            LOADER_ID_RECOMMENDED_PRODUCTS_MAX_VALUE + 1;

    public static final int LOADER_ID_RECOMMENDED_PRODUCTS_ADS_MAX_VALUE =
            LOADER_ID_RECOMMENDED_PRODUCTS_ADS_BASE + MAX_CAROUSELS_WITH_ADS;

    // Per-video ids start at 154 + 1 = 155 and end at 155 + 100 = 255, so the fixed ids from 256
    // upward never collide with any range.
    public static final int LOADER_ID_NATIVE_VIDEOS_BASE =
            LOADER_ID_RECOMMENDED_PRODUCTS_ADS_MAX_VALUE + 1;

    public static final int LOADER_ID_NATIVE_VIDEOS_MAX_VALUE =
            LOADER_ID_NATIVE_VIDEOS_BASE + MAX_VIDEOS;

    // Fixed ids for the video carousel: its playlist videos, their watched statuses, and the
    // lookup of the carousel's playlist id.
    public static final int LOADER_ID_VIDEO_CAROUSEL_VIDEOS = 256;
    public static final int LOADER_ID_VIDEO_CAROUSEL_VIDEOS_STATUS = 257;
    public static final int LOADER_ID_VIDEO_CAROUSEL_PLAYLIST_ID = 258;

    // 259 serves playlists requested through loadVideoPlaylist, and 260 serves the user's earlier
    // feedback vote on this article.
    public static final int LOADER_ID_VIDEO_PLAY_LIST = 259;
    public static final int LOADER_ID_VOTED_ARTICLES_FEEDBACKS = 260;

    // Highest id used by this class, 260.
    public static final int LAST_LOADER_ID = LOADER_ID_VOTED_ARTICLES_FEEDBACKS;

    // The NestedScrollView looked up in onViewCreated; the article's content container is found
    // inside it.
    @IdRes
    public static final int PARENT_LAYOUT_ID = R.id.scroll_container;
    // Prefixing every extra key with the class name keeps these keys apart from other keys stored
    // in the same Bundle.
    public static final String CLASS_NAME4 = BaseNativeArticleFragment.class.getName();
    public static final String EXTRA_URL = CLASS_NAME4 + ".URL";
    public static final String EXTRA_VIDEO_CONFIG = CLASS_NAME4 + ".VIDEO_CONFIG";
    public static final String EXTRA_PRODUCT_URL = CLASS_NAME4 + ".PRODUCT_URL";

    // The anchor that has not been scrolled to yet is saved under this key and restored in
    // onCreate.
    public static final String EXTRA_PENDING_ANCHOR_LINK_FRAGMENT =
            CLASS_NAME4 + ".PENDING_ANCHOR_LINK_FRAGMENT";

    // The adapter's state is kept in getStorage() rather than in the saved Bundle; showArticle
    // removes it when it builds the next adapter, so it is applied only once.
    public final static String EXTRA_ADAPTER_STATE = CLASS_NAME4 + ".ADAPTER_STATE";

    public final static String EXTRA_ARTICLE = CLASS_NAME4 + ".ARTICLE";

    // The guid saved here becomes articleGuid after a restore, and showArticle compares it with
    // the guid of the article being shown.
    public static final String EXTRA_ARTICLE_GUID = CLASS_NAME4 + ".ARTICLE_GUID";

    public static final String EXTRA_PLAYLIST_ID = CLASS_NAME4 + ".PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_PROVIDER = CLASS_NAME4 + ".PLAYLIST_PROVIDER";
    public static final String EXTRA_VIDEO_SHARE_URL = CLASS_NAME4 + ".VIDEO_SHARE_URL";
    public static final String EXTRA_TRACKING_ALLOWED = ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED;

    // Unit id computed for one fixed zone; an article whose unit id equals it gets no banner ads
    // from onSetupAdsCallback and no carousel ads from setRecommendedProducts.
    public static final String UNIT_ID_NO_ADS = Ad.createNativeArticlesUnitId("/cs/corppages");

    // Views : START
    public NestedScrollView scrollView;
    // Receives the built article views; it stays null until onViewCreated, and showArticle defers
    // its work while it is null.
    public AdsLinearLayout contentView;
    // The result of builder.build() for the current article; callbacks check which adapter
    // interfaces it implements before passing it loaded data.
    public BaseArticleAdapter adapter;
    // Views : END

    // Loader Callbacks : START
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>> recommendedProductsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>>() {
                @Override
                public Loader<LoaderResponse<NativeArticle>> onCreateLoader(int id, Bundle params) {
                    // Creates a loader only for ids in the carousel range and returns null for any
                    // other id. The account, product URL and tracking flag come from the Bundle
                    // built in loadProductCarousels; the flag defaults to true when the Bundle
                    // lacks it.
                    Loader<LoaderResponse<NativeArticle>> loader = null;
                    if (id >= LOADER_ID_RECOMMENDED_PRODUCTS_BASE && id <= LOADER_ID_RECOMMENDED_PRODUCTS_MAX_VALUE) {
                        Account account = params.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                        String productsUrl = params.getString(EXTRA_PRODUCT_URL);
                        boolean trackingAllowed = params.getBoolean(EXTRA_TRACKING_ALLOWED, true);
                        loader = new RecommendedProductsArticleLoader(getContext(), account, productsUrl, trackingAllowed);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<NativeArticle>> loader, LoaderResponse<NativeArticle> data) {
                    // The carousel index is the loader id minus the base; for example, id 5 fills
                    // carousel 2.
                    final int index = loader.getId();
                    if (index >= LOADER_ID_RECOMMENDED_PRODUCTS_BASE &&
                            index <= LOADER_ID_RECOMMENDED_PRODUCTS_MAX_VALUE) {
                        NativeArticle article = data.getData();
                        Exception error = data.getException();
                        // When the response carries an exception the result is not passed on, so
                        // the adapter keeps whatever it had for that carousel.
                        if (error == null) {
                            setRecommendedProducts(index - LOADER_ID_RECOMMENDED_PRODUCTS_BASE, article);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<NativeArticle>> loader) {

                }
            };

    // Resolves which playlist the video carousel shows, starting from the month-by-month URL that
    // loadVideoCarousel(NativeArticle) puts under EXTRA_URL.
    public LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticlePlaylistIdLoader.Result>> playlistIdLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticlePlaylistIdLoader.Result>>() {

                @Override
                public Loader<LoaderResponse<NativeArticlePlaylistIdLoader.Result>> onCreateLoader(int id, Bundle args) {
                    Loader<LoaderResponse<NativeArticlePlaylistIdLoader.Result>> loader = null;
                    if (id == LOADER_ID_VIDEO_CAROUSEL_PLAYLIST_ID) {
                        Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                        String url = args.getString(EXTRA_URL);
                        loader = new NativeArticlePlaylistIdLoader(requireContext(), account, url);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<NativeArticlePlaylistIdLoader.Result>> loader, LoaderResponse<NativeArticlePlaylistIdLoader.Result> data) {
                    int id = loader.getId();
                    if (id == LOADER_ID_VIDEO_CAROUSEL_PLAYLIST_ID) {
                        // A load can finish after the fragment has left its host; the result is
                        // ignored then, because loadVideoCarousel needs the fragment's
                        // LoaderManager and arguments.
                        if (getHost() != null) {
                            NativeArticlePlaylistIdLoader.Result result = data.getData();
                            String provider = null;
                            String videoId = null;
                            boolean trackingAllowed = true;
                            // A null result leaves provider and id null, which makes the
                            // three-argument loadVideoCarousel destroy both carousel loaders.
                            // Otherwise element 0 of the playlist data is read as the provider and
                            // element 1 as the id.
                            if (result != null) {
                                String[] playlist = result.getPlaylistData();
                                provider = playlist[0];
                                videoId = playlist[1];
                                trackingAllowed = result.isTrackingAllowed();
                            }
                            // Calls the three-argument overload, not the one that takes a
                            // NativeArticle.
                            loadVideoCarousel(provider, videoId, trackingAllowed);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<NativeArticlePlaylistIdLoader.Result>> loader) {

                }
            };

    // One callback object serves two ids: 259 for playlists from loadVideoPlaylist and 256 for the
    // carousel videos. Both use the same loader class with the same argument keys.
    public LoaderManager.LoaderCallbacks<LoaderResponse<ArrayList<PregnancyFeed.VideoEntry>>> videoPlaylistLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<ArrayList<PregnancyFeed.VideoEntry>>>() {
                @Override
                public Loader<LoaderResponse<ArrayList<PregnancyFeed.VideoEntry>>> onCreateLoader(int id, Bundle params) {
                    Loader<LoaderResponse<ArrayList<PregnancyFeed.VideoEntry>>> loader = null;
                    if (id == LOADER_ID_VIDEO_PLAY_LIST || id == LOADER_ID_VIDEO_CAROUSEL_VIDEOS) {
                        final Context context = requireContext();
                        final String provider = params.getString(EXTRA_PLAYLIST_PROVIDER);
                        final String playListId = params.getString(EXTRA_PLAYLIST_ID);
                        final String videoShareUrl = params.getString(EXTRA_VIDEO_SHARE_URL);
                        // The tracking flag defaults to true when absent, as in
                        // startPlaylistLoader, which never sets it.
                        final boolean trackingAllowed = params.getBoolean(EXTRA_TRACKING_ALLOWED, true);
                        loader = new VideoPlaylistLoader(context, provider, playListId, videoShareUrl, trackingAllowed);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<ArrayList<PregnancyFeed.VideoEntry>>> loader, LoaderResponse<ArrayList<PregnancyFeed.VideoEntry>> data) {
                    if (getHost() != null) {
                        ArrayList<PregnancyFeed.VideoEntry> entries = data.getData();
                        int id = loader.getId();
                        // Carousel results go to onCarouselVideos, which also starts the status
                        // load; playlist results go to the overridable onPlaylist hook.
                        switch (id) {
                            case LOADER_ID_VIDEO_CAROUSEL_VIDEOS:
                                onCarouselVideos(entries);
                                break;
                            case LOADER_ID_VIDEO_PLAY_LIST:
                                onPlaylist(entries);
                                break;
                        }
                        // On an error the entries are still delivered first, possibly null. The
                        // loader is then destroyed, so the next initLoader or restartLoader with
                        // this id creates a new loader instead of re-delivering the failed result.
                        Exception error = data.getException();
                        if (error != null) {
                            LoaderManager lm = LoaderManager.getInstance(BaseNativeArticleFragment.this);
                            LoaderUtils.destroyLoader(lm, loader.getId());
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<ArrayList<PregnancyFeed.VideoEntry>>> loader) {

                }
            };

    // Resolves videos from their Video configs, both the single video of a video article (id 2)
    // and the per-video loaders of an ordinary article (ids 155 to 255).
    public final LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>> videoLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>>() {

                @Override
                public Loader<LoaderResponse<PregnancyFeed.VideoEntry>> onCreateLoader(int id, Bundle params) {
                    final Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader;
                    Video config = params.getParcelable(EXTRA_VIDEO_CONFIG);
                    // Without a Video config under EXTRA_VIDEO_CONFIG, or for an id outside both
                    // cases, no loader is created.
                    if ((id == LOADER_ID_NATIVE_VIDEO ||
                            (id >= LOADER_ID_NATIVE_VIDEOS_BASE && id <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE))
                            && config != null) {
                        final Context context = requireContext();
                        loader = new VideoLoader(
                                context,
                                config.getProvider(),
                                config.getId(),
                                config.getVideoShareUrl(),
                                config.isTrackingAllowed()
                        );
                    } else {
                        loader = null;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader, LoaderResponse<PregnancyFeed.VideoEntry> data) {
                    final int id = loader.getId();
                    // For the video article, a missing entry reports the whole article as
                    // unsupported; a resolved entry opens it through the host callback, because
                    // isViaCallback is true.
                    if (id == LOADER_ID_NATIVE_VIDEO) {
                        PregnancyFeed.VideoEntry entry = data.getData();
                        if (entry == null) {
                            notifyUnsupportedArticle(currentResponse);
                        } else {
                            showNativeVideo(entry, true);
                        }
                    } else if (id >= LOADER_ID_NATIVE_VIDEOS_BASE && id <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE) {
                        PregnancyFeed.VideoEntry entry = data.getData();
                        // The adapter index is the loader id minus 155; for example, id 157
                        // resolves index 2. A null entry is passed with the error flag set so the
                        // adapter can mark that slot.
                        setResolvedVideo(id - LOADER_ID_NATIVE_VIDEOS_BASE, entry, entry == null);
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader) {

                }
            };

    // Builds the banner ad requests for articles that are not on the roundup path of loadAds.
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>> bannerAdsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {
                @Override
                public Loader<LoaderResponse<List<BannerAdRequest>>> onCreateLoader(int id, Bundle params) {
                    final Loader<LoaderResponse<List<BannerAdRequest>>> loader;
                    if (id == LOADER_ID_BANNER_ADS) {
                        // The article was parcelled into the Bundle by loadAds, and the ad options
                        // are built from it here.
                        NativeArticle article = params.getParcelable(EXTRA_ARTICLE);
                        final AdOptions options = onCreateBannerAdsOptions(article);
                        loader = new DisplayAdRequestsLoader(requireContext(), options);
                    } else {
                        loader = null;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<List<BannerAdRequest>>> loader, LoaderResponse<List<BannerAdRequest>> data) {
                    final int id = loader.getId();
                    if (id == LOADER_ID_BANNER_ADS) {
                        // Requests reach the ads callback even when an error came back, since
                        // data.getData() may be null and setBannerAdRequests passes null through.
                        // The loader is destroyed only after that.
                        setBannerAdRequests(data.getData());
                        Exception error = data.getException();
                        if (error != null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(BaseNativeArticleFragment.this), id);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
                    // A reset clears the requests held by the ads callback, so it does not keep
                    // requests from a loader that is gone.
                    if (loader.getId() == LOADER_ID_BANNER_ADS) {
                        setBannerAdRequests(null);
                    }
                }
            };
    // Loader Callbacks : END

    @SuppressWarnings("FieldCanBeLocal")
    public final ClickableSpanCallback linkClickCallback = (v, link) -> {
        // open article link
        openLink(link);
    };

    // Handles taps and layout events raised by article views; most actions end in openLink, an
    // activity launch or a scroll change.
    public final ArticleActionListener actionListener = new ArticleActionListener() {
        @Override
        public void onBodyCollapsed(View trigger, @NonNull ExpandableVerticalContainer view) {
            // When a body collapses, content below it moves up by the removed height, so the
            // scroll position is moved up by the same amount. For example, trigger 800 px,
            // collapsed 200 px and scrollY 1000 give 1000 - 600 = 400; if the result is 0 or less,
            // the scroll is left alone.
            NestedScrollView scrollView = getScrollContainer();
            if (scrollView != null) {
                int triggerHeight = trigger.getHeight();
                int cutHeight = triggerHeight - view.getCollapsedHeight();
                int scrollY = scrollView.getScrollY();
                int offset = scrollY - cutHeight;
                if (offset > 0) {
                    scrollView.scrollTo(0, offset);
                }
            }
        }

        @Override
        public void onExpandImage(@NonNull View trigger, @NonNull String inlineImageUrl) {
            // With no article on screen, the gallery gets an empty title.
            String title = currentResponse != null ? currentResponse.getArticle().getTitle() : "";

            String[] inlineImageUrls = BaseNativeArticleFragment.this.inlineImageUrls;
            int position = 0;
            // When the article's inline image list is known, the gallery gets the full list and
            // starts at the tapped URL; indexOf returns -1 when the URL is not in the list, and
            // that value is passed on as the position. Otherwise a one-item list at position 0 is
            // used.
            if (inlineImageUrls != null && BaseNativeArticleFragment.this.inlineImageUrls.length > 0) {
                inlineImageUrls = BaseNativeArticleFragment.this.inlineImageUrls;
                position = indexOf(inlineImageUrls, inlineImageUrl);
            } else {
                inlineImageUrls = new String[1];
                inlineImageUrls[0] = inlineImageUrl;
            }
            Context context = trigger.getContext();
            Intent intent = new Intent(context, CommunityPhotosActivity.class);
            Bundle extras = new Bundle(3);
            CommunityPhotosActivity.putPhotoArgs(extras, title, position, inlineImageUrls);
            intent.putExtras(extras);
            BaseNativeArticleFragment.this.startActivity(intent);
        }

        // Linear search returning the first match or -1. The elements must be non-null because
        // equals is called on each element.
        private int indexOf(String[] array, String element) {
            int index = -1;
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(element)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        @Override
        public void onSponsoredInfoClick(@NonNull View trigger) {
            // Shown in the child fragment manager, so the dialog belongs to this fragment and not
            // to the activity.
            ProductRoundupSponsoredInfoDialogFragment
                    .getInstance(BaseNativeArticleFragment.this.getContext())
                    .show(BaseNativeArticleFragment.this.getChildFragmentManager(),
                            ProductRoundupSponsoredInfoDialogFragment.TAG);
        }

        @Override
        public void onAuthorClick(View btn, @NonNull String url) {
            // Author links go through the same openLink path as links in the article body.
            BaseNativeArticleFragment.this.openLink(url);
        }

        @Override
        public void onVideoClick(View btn, PregnancyFeed.VideoEntry config) {
            // Passes false so the video activity starts directly rather than through the host
            // callback.
            BaseNativeArticleFragment.this.showNativeVideo(config, false);
        }
    };

    // Passes registrations to lifecycleObserver. Between onDestroyView, which nulls it, and the
    // next onViewCreated, which recreates it, registrations and removals are silently skipped.
    public final ViewLifecycleProvider lifecycleProvider = new ViewLifecycleProvider() {
        @Override
        public void registerLifecycleListener(final Listener listener) {
            // A listener registered while the observer is null is never added, and it will not
            // receive later start, pause or destroy events.
            if (lifecycleObserver != null) {
                lifecycleObserver.addObserver(listener);
            }
        }

        @Override
        public void unregisterLifecycleListener(Listener listener) {
            if (lifecycleObserver != null) {
                lifecycleObserver.deleteObserver(listener);
            }
        }
    };

    // Fans view lifecycle events out to the listeners registered by article views; onStart,
    // onResume, onPause, onStop and onDestroyView each send their matching notify call.
    public LifecycleListenerObserver lifecycleObserver = new LifecycleListenerObserver();

    // One callback shared by the week-by-week, video carousel, product carousel, recommended
    // readings and sublanding builders. getTrackingInfoProvider also returns it as the ads
    // tracking info provider.
    public final WeekByWeekBuilder.Callback weekByWeekCallback = new WeekByWeekBuilder.CallbackAdapter(){
        @Override
        public void onDailyReadsSeeMore(@NonNull View btn) {
            if (currentResponse != null) {
                // The button's tag holds the topic section index. Only an Integer inside the
                // bounds of the article's sections is used; for example, tag 2 with three sections
                // opens the third section.
                Object index = btn.getTag();
                if (index instanceof Integer) {
                    NativeArticle article = currentResponse.getArticle();
                    TopicSection[] sections = article.getTopicSections();
                    int sectionIndex = (int) index;
                    if (sectionIndex > -1 && sectionIndex < sections.length) {
                        TopicSection section = sections[sectionIndex];

                        Context context = btn.getContext();
                        // The topic section's feed opens as a HomeFeedFragment; its link travels
                        // under SUBLANDING_LINK_KEY.
                        Bundle args = new Bundle();
                        // Arguments for the daily reads screen: the feed mode, the section title,
                        // the article link, the section index and this screen's tracking section
                        // and flag.
                        args.putString(HomeFeedFragment.FEED_MODE_KEY, app.ads2.AdPlacement.NATIVE_ARTICLE.name());
                        args.putString(HomeFeedFragment.TITLE_KEY, section.getTitle());
                        args.putString(HomeFeedFragment.SUBLANDING_LINK_KEY, article.getLink());
                        args.putInt(HomeFeedFragment.SECTION_NAME_KEY, sectionIndex);
                        args.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, BaseNativeArticleFragment.this.getTrackingSection());
                        args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, isTrackingAllowed());
                        DailyReadsActivity.startWithBundle(
                                context,
                                args
                        );
                    }
                }
            }
        }

        @Override
        public void onEntryClick(@NonNull View v, PregnancyFeed.Entry featuredEntry) {
            BaseNativeArticleFragment.this.openLink(featuredEntry.getLink());
        }

        @Override
        public void onResourceClick(@NonNull View v, @NonNull String link, @NonNull String name) {
            // The tap is tracked only when allowed; the link opens either way.
            if (isTrackingAllowed()) {
                BaseNativeArticleFragment.this.getTrackingManager().trackResourceTap(
                        getSection(),
                        getScreen(),
                        name,
                        BaseNativeArticleFragment.this.getArticle()
                );
            }
            onContentUrlClick(v, link);
        }

        @Override
        public void onVideoClick(@NonNull View v, @NonNull ArrayList<PregnancyFeed.Entry> videos, int position, boolean isViaCarousel) {
            // open video page
            Context context = v.getContext();

            // The implicit playlist intent is limited to this app's own package, so only an
            // activity of this app can resolve it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(context.getPackageName());
            intent.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);

            Bundle extras = new Bundle();
            // The source label tells the video screen whether the tap came from the carousel or
            // from an inline video.
            VideoActivity.putTrackingParams(
                    extras,
                    getSection(),
                    getScreen(),
                    isViaCarousel ? "Video_carousel" : "Inline_article");
            // Ad extras are built only when an article is on screen; otherwise null is passed
            // together with a null unit id from getAdUnitId.
            VideoActivity.putAdsExtras(
                    extras,
                    getAdUnitId(),
                    currentResponse == null ? null :
                            AdManager.buildNativeArticleAdExtras(
                                    currentResponse.getArticle()
                            )
            );
            VideoActivity.putPlaylist(extras, position, videos);

            intent.putExtras(extras);
            BaseNativeArticleFragment.this.startActivity(intent);
        }

        @Override
        public void trackSymptomReadMore() {
            if (isTrackingAllowed()) {
                BaseNativeArticleFragment.this.getTrackingManager().trackCommonSymptomsReadMore(getSection(), getScreen());
            }
        }

        @Override
        public void onContentUrlClick(@NonNull View v, @NonNull String url) {
            BaseNativeArticleFragment.this.openLink(url);
        }

        @Override
        public void trackSeePlayListTap() {
            if (isTrackingAllowed()) {
                BaseNativeArticleFragment.this.getTrackingManager().trackSeePlayListTap(getSection(), getScreen());
            }
        }

        @Override
        public void trackSymptomViewDetails() {
            if (isTrackingAllowed()) {
                BaseNativeArticleFragment.this.getTrackingManager().trackCommonSymptomsExpand(getSection(), getScreen());
            }
        }

        @Override
        public void onProductClick(@NonNull View v, @NonNull NativeArticle article, @NonNull NativeProduct product, int position) {
            // Tracking info pairs the page id of the article on screen, null if none, with the
            // page id of the article that holds the product; the product URL is rewritten with it
            // before it is opened.
            NativeArticle currentArticle = currentResponse == null ? null :
                    currentResponse.getArticle();
            ProductTrackingInfo productTrackingInfo =
                    new ProductTrackingInfo(
                            product.getId(),
                            position,
                            currentArticle != null ? currentArticle.getPageId() : null,
                            article.getPageId()
                    );

            String link = RecommendedProductsTrackingManager.updateProductUrl(
                    BaseNativeArticleFragment.this.getContext(),
                    product.getUrl(),
                    productTrackingInfo
            );
            // Products open in a custom tab when one launches, otherwise in the in-app web view
            // titled with the product name.
            openCustomTabOrWebView(product.getTitle(), link);
        }

        @Override
        public void onProductAddToRegistryClick(@NonNull View btn, @NonNull NativeArticle article, @NonNull NativeProduct product, int position) {
            // The registry URL opens directly, without the tracking rewrite used for product taps.
            openCustomTabOrWebView(product.getTitle(), product.getAddToRegistryUrl());
        }

        @Override
        public void onProductSeeAll(@NonNull View btn, @NonNull NativeArticle article) {
            BaseNativeArticleFragment.this.openLink(article.getLink());
        }

        @Override
        public void onProductReviewClick(@NonNull View btn, @NonNull ProductCommunityReview review) {
            BaseNativeArticleFragment.this.openLink(review.getLink());
        }

        @Override
        public boolean isTrackingAllowed() {
            // Delegates to the fragment, so the answer follows the article currently on screen and
            // is true when there is none.
            return BaseNativeArticleFragment.this.isTrackingAllowed();
        }

        @Override
        public String getScreen() {
            return BaseNativeArticleFragment.this.getTrackingScreen();
        }

        @Override
        public String getSection() {
            return BaseNativeArticleFragment.this.getTrackingSection();
        }

        @Override
        public String getAdUnitId() {
            // Null when no article is shown; otherwise the unit id comes from the current article.
            return currentResponse == null ? null :
                    Ad.createNativeArticlesUnitId(
                            currentResponse.getArticle()
                    );
        }
    };

    // Call-to-action links go through openLink and can therefore be anchors or in-app routes.
    @SuppressWarnings("FieldCanBeLocal")
    public final PromoModuleCallback promoModuleCallback = new PromoModuleCallback() {
        @Override
        public void onCallToActionClick(View btn, @NonNull String link) {
            BaseNativeArticleFragment.this.openLink(link);
        }

        @Override
        public void onSponsorClick(View btn, @NonNull String link) {
            // Sponsor links skip openLink and its tracking rewrite and open with no title in a
            // custom tab or web view.
            openCustomTabOrWebView(null, link);
        }
    };


    // Feedback buttons submit through submitArticleFeedback and report this fragment's tracking
    // sub-source.
    public final ArticleFeedbackCallback feedbackCallback = new ArticleFeedbackCallback() {
        @Override
        public void onCallToActionClick(@NonNull NativeArticle article, int feedback) {
            submitArticleFeedback(article, feedback);
        }

        @Override
        public String getTrackingSubsource() {
            return BaseNativeArticleFragment.this.getTrackingSubSource();
        }
    };

    // Tracking values read from the fragment arguments in onCreate; they stay null when the
    // arguments lack the keys.
    @Nullable
    public String trackingSection;
    @Nullable
    public String trackingSubSource;
    public String trackingCurationSource;
    // The article on screen, set only by showArticle and null until then. isTrackingAllowed treats
    // null as allowed; openLink, resolveAnchorLink and onTrackPage read it without a null check
    // and so need an article shown first.
    public NativeArticlesLoader.Response currentResponse;
    // Holds a response that arrived before contentView existed; onStart hands it to showArticle,
    // which clears it once it has views.
    public NativeArticlesLoader.Response pendingResponse;
    // Found in onAttach; the notify and on* methods call it without a null check.
    public NativeArticleCallback callback;

    // Loaded videos from playlist for carousel
    @Nullable
    public List<PregnancyFeed.VideoEntry> carouselVideos;
    // Video statuses loader
    @Nullable
    public VideoStatusLoader.Helper videoStatusHelper;

    // Found in onAttach; getCustomTabs dereferences it directly.
    public ChromeCustomTabs.ChromeCustomTabsProvider customTabsProvider;
    // guid of the article shown before the state was restored
    public String articleGuid;
    // URLs of inline images
    public String[] inlineImageUrls;
    // scroll to anchor link
    public String pendingAnchorLink;
    // Messages
    public ArticleMessageHandler handler;
    // Ad callback
    @Nullable
    public AdsCallback adsCallback;
    // Correlator provider
    public CorrelatorProvider correlatorProvider;

    public BaseNativeArticleFragment() {
        super();
    }

    /**
     * Creates a video config for an inline video of the article.
     */
    public static Video createVideo(@NonNull NativeArticle article,
                                    @NonNull InlineVideo source) {
        // The video's guid is its own id, while the share URL and name come from the article, so
        // every inline video of one article shares the article's link and title.
        return new Video(source.getProvider(), source.getId())
                .setGuid(source.getId())
                .setVideoShareUrl(article.getLink())
                .setVideoName(article.getTitle());
    }

    // Writes all three keys even when a value is null and returns the same Bundle for chaining;
    // onCreate reads these keys back into the tracking fields.
    public static Bundle addTrackingData(@NonNull Bundle args,
                                         @Nullable String source,
                                         @Nullable String curationSource,
                                         @Nullable String subSource) {
        args.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, source);
        args.putString(ZenneZoConfig.Intent.EXTRA_ARTICLE_CURATION_SOURCE, curationSource);
        args.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SUB_SOURCE, subSource);
        return args;
    }

    public static String getTrackingSection(@NonNull Bundle source, @Nullable String defaultValue) {
        // Returns defaultValue only when the key is absent from the Bundle.
        return source.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, defaultValue);
    }

    public static void readInlineImageUrls(@NonNull Spannable[] paragraphs,
                                           @NonNull List<String> inlineimageUrls) {
        // Appends image links in paragraph order, and within a paragraph in the order getSpans
        // returns them; the list is not cleared, so callers can collect across several paragraph
        // groups.
        for (Spannable paragraph : paragraphs) {
            Image[] images = paragraph.getSpans(0, paragraph.length(), Image.class);
            for (Image image : images) {
                inlineimageUrls.add(image.getLink());
            }
        }
    }

    public static void readInlineProductCarouselUrls(@NonNull Spannable[] paragraphs,
                                                     @NonNull List<String> productCarouselUrls) {
        // Appends carousel links in the same order as readInlineImageUrls; each link later becomes
        // one carousel loader, indexed by its position in the list.
        for (Spannable paragraph : paragraphs) {
            InlineCarousel[] carousels = paragraph.getSpans(
                    0,
                    paragraph.length(),
                    InlineCarousel.class
            );
            for (InlineCarousel carousel : carousels) {
                productCarouselUrls.add(carousel.getLink());
            }
        }
    }

    public static void readInlineVideos(@NonNull Spannable[] paragraphs,
                                        @NonNull NativeArticle article,
                                        @NonNull List<Video> videos) {
        // Collects video configs from every paragraph into one list whose order later becomes the
        // loader and adapter index.
        for (Spannable paragraph : paragraphs) {
            readInlineVideos(paragraph, article, videos);
        }
    }

    public static void readInlineVideos(Spannable paragraph,
                                        @NonNull NativeArticle article,
                                        @NonNull List<Video> videos) {
        // Each InlineVideo span becomes a Video built by createVideo, so it carries the article's
        // link and title.
        InlineVideo[] inlineVideos = paragraph.getSpans(0, paragraph.length(), InlineVideo.class);
        for (InlineVideo video : inlineVideos) {
            videos.add(createVideo(article, video));
        }
    }

    @NonNull
    public AdSize[] getAdSizes(int positions, @Nullable AdConfig adConfig) {
        // Ad sizes come only from a BannerAdsCallback; any other callback, including null, throws
        // IllegalStateException, so banner options may only be built when the banner callback is
        // installed.
        final AdsCallback adsCallback = getAdsCallback();
        if (adsCallback instanceof BannerAdsCallback) {
            return ((BannerAdsCallback) adsCallback).getAdSizes(positions);
        } else {
            throw new IllegalStateException("Banner Ads callback is missing");
        }
    }

    @NonNull
    public CorrelatorProvider getAdsCorrelatorProvider() {
        // Created on first use and then reused; showArticle calls refresh() on it before each
        // article, and the same provider feeds every ad request of that article.
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        return correlatorProvider;
    }

    @Nullable
    public Correlator getAdsCorrelator() {
        return getAdsCorrelatorProvider().get();
    }

    private void setCarouselAds(int index, List<PregnancyFeed.DFPAdEntry> ads) {
        final BaseArticleAdapter adapter = this.adapter;
        if (adapter instanceof ProductCarouselsAdapter) {
            // A null or empty list clears the carousel's ads; otherwise the list is converted to
            // an array before it reaches the adapter.
            if (ads == null || ads.isEmpty()) {
                ((ProductCarouselsAdapter) adapter).setProductCarouselAds(index, null);
            } else {
                PregnancyFeed.DFPAdEntry[] adEntries = AdUtils.toArray(ads, 2);
                ((ProductCarouselsAdapter) adapter).setProductCarouselAds(index, adEntries);
            }
        }
    }

    @Nullable
    public final BaseArticleAdapter getAdapter() {
        return adapter;
    }

    @Nullable
    public NativeArticle getArticle() {
        // Null-safe view of the current article; it is null before the first showArticle.
        return currentResponse == null ? null : currentResponse.getArticle();
    }

    public final void setBannerAdRequests(@Nullable List<BannerAdRequest> data) {
        final AdsCallback adsCallback = getAdsCallback();
        if (adsCallback instanceof BannerAdsCallback) {
            // The list is copied into an array, and null stays null so the callback clears its
            // requests.
            BannerAdRequest[] requests = data == null ? null :
                    data.toArray(new BannerAdRequest[data.size()]);
            ((BannerAdsCallback) adsCallback).setRequests(requests);
        }
    }

    public final AdsLinearLayout getContentView() {
        return contentView;
    }

    public final void setRoundupAds(List<PregnancyFeed.DFPAdEntry> adModels) {
        final BaseArticleAdapter adapter = this.adapter;
        // Only a roundup adapter receives roundup ads; with any other adapter they are dropped.
        if (adapter instanceof ProductRoundupsAdapter) {
            ((ProductRoundupsAdapter) adapter).setAds(adModels);
        }
    }

    @Nullable
    public final AdsCallback getAdsCallback() {
        return adsCallback;
    }

    @Nullable
    public ChromeCustomTabs getCustomTabs() {
        // The result may be null, but openCustomTabOrWebView and openLink use it without a check.
        return customTabsProvider.getCustomTabs();
    }

    @NonNull
    public static Map<String, String> buildTrackingDataForArticleFeedback(
            @NonNull NativeArticle article,
            @Nullable String section,
            @Nullable String subsource
    ) {
        // LinkedHashMap keeps the properties in insertion order. Content types outside the switch
        // map to "standard"; for example, 196609 gives "slideshow", and both 393217 and 458753
        // give "topic_page".
        Map<String, String> properties = new LinkedHashMap<>();
        String pageType;
        switch (article.getContentType()) {
            case 327681:
                pageType = "roundup";
                break;
            case 196609:
                pageType = "slideshow";
                break;
            case 393217:
            case 458753:
                pageType = "topic_page";
                break;
            default:
                pageType = "standard";
                break;
        }
        // Subsource, section and page id may be null; the map stores them as they are.
        properties.put("internal_subsource", subsource);
        properties.put("internal_section", section);
        properties.put("internal_page_type", pageType);
        properties.put("internal_page_id", article.getPageId());
        properties.put("internal_content_stage_name", article.getTitle());
        return properties;
    }

    private void openCustomTabOrWebView(@Nullable String title, @NonNull String link) {
        // The in-app web view is the fallback when the custom tab does not launch the URI; it
        // copies this fragment's tracking values.
        boolean isLaunched = getCustomTabs().launchUri(Uri.parse(link));
        if (!isLaunched) {
            WebViewLauncher launcher = new WebViewLauncher();
            launcher.copyTrackingFrom(this);
            launcher.title = title;
            launcher.url = link;
            launcher.launch(requireContext());
        }
    }

    @NonNull
    public final ViewLifecycleProvider getLifecycleProvider() {
        return lifecycleProvider;
    }

    @NonNull
    public final LocationProvider getLocationProvider() {
        // Looked up on each call; onStart calls it once, ignoring the result, before any ad
        // request reads a location.
        return LocationProviderFragment.get(this);
    }

    public RecommendedProductAdLoaderCallback.Listener getRecommendedProductsLoaderCallbackListener() {
        // An overridable hook; loadAds passes its result to the roundup ads loader, while carousel
        // ads in setRecommendedProducts always use this fragment.
        return this;
    }

    public final NestedScrollView getScrollContainer() {
        return scrollView;
    }

    public String getTrackingCurationSource() {
        return trackingCurationSource;
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return trackingSection;
    }

    public static void collectSectionVideos(@NonNull TopicSection[] sections, @NonNull List<Video> videos) {
        // Items without a video are skipped; the rest are appended section by section, in item
        // order.
        for (TopicSection section : sections) {
            SectionItem[] items = section.getItems();
            for (SectionItem item : items) {
                Video video = item.getVideo();
                if (video != null) {
                    videos.add(video);
                }
            }
        }
    }

    private void trackBannerHide(BannerAdRequest request) {
        // Hiding a banner is tracked only when the article allows tracking; the request itself is
        // not read.
        if (isTrackingAllowed()) {
            getTrackingManager().trackTapHideAd(getTrackingSection(), getTrackingScreen());
        }
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        // Every article shown here reports the same screen name.
        return "Native_article";
    }

    /** Links opened from the article carry the screen's sub-source. */
    @Nullable
    @Override
    public String getTrackingSubSource() {
        // Returns the sub-source from the base class, not the trackingSubSource field read in
        // onCreate.
        return getSubSource();
    }

    public boolean isTrackingAllowed() {
        NativeArticlesLoader.Response response = currentResponse;
        // With no article on screen tracking counts as allowed; otherwise the article's own flag
        // decides.
        return response == null || response.getArticle().isTrackingAllowed();
    }

    @Override
    public boolean isScreenTrackable() {
        // Screen tracking also waits for an article, because onTrackPage reads currentResponse
        // without a null check.
        return super.isScreenTrackable() && currentResponse != null;
    }

    private void loadVideoStatuses() {
        // Skipped while the fragment is being removed, so no status loader starts on the way out.
        if (isRemoving()) {
            return;
        }
        List<String> videoIds = new LinkedList<>();
        List<String> videoProviders = new LinkedList<>();
        List<PregnancyFeed.VideoEntry> entries = carouselVideos;
        if (entries != null) {
            for (PregnancyFeed.VideoEntry video : entries) {
                videoIds.add(video.getGuid());
                videoProviders.add(video.getProvider());
            }
        }
        long localId = getCached().getLocalUserId();
        // With no carousel videos, or with a local user id of zero or below, the status loader is
        // destroyed so it cannot deliver statuses for an older list.
        if (videoIds.isEmpty() || localId <= 0) {
            LoaderUtils.destroyLoader(LoaderManager.getInstance(this), LOADER_ID_VIDEO_CAROUSEL_VIDEOS_STATUS);
        } else {
            VideoStatusLoader.Helper helper = videoStatusHelper;
            // The helper is created in onStart, so statuses requested before the first start are
            // not loaded.
            if (helper != null) {
                // Providers and ids are passed as parallel arrays built in the same loop, so index
                // i in both refers to the same video.
                helper.load(
                        localId,
                        videoProviders.toArray(new String[0]),
                        videoIds.toArray(new String[0])
                );
            }
        }
    }

    public final void openLink(@Nullable String link) {
        // Null or empty links are ignored.
        if (TextUtils.isEmpty(link)) {
            return;
        }

        // Subclasses can consume a link by returning true from onOpenLink; the default returns
        // false.
        if (onOpenLink(link)) {
            return;
        }

        // Tags the link with the current article's page id; this needs currentResponse to be set.
        final ProductTrackingInfo productTrackingInfo =
                new ProductTrackingInfo(null, -1, currentResponse.getArticle().getPageId(),
                null);
        link = RecommendedProductsTrackingManager.updateProductUrl(getContext(), link, productTrackingInfo);

        Uri data = Uri.parse(link);
        if (data.getScheme() != null || !link.startsWith("#")) {
            // real URL
            Intent intent = UriOpenHelper.getInstance()
                    .uri(data)
                    .trackingProvider(this)
                    .customTabs(getCustomTabs())
                    .build(requireContext());
            // UriOpenHelper may return no intent, and then nothing happens.
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            // resolve an anchor article link
            resolveAnchorLink(link);
        }
    }

    public final void resolveAnchorLink(@Nullable String anchorLink) {
        // Empty anchors are ignored before tracking, so no tap is recorded for them.
        if (TextUtils.isEmpty(anchorLink)) {
            return;
        }
        NativeArticle article = currentResponse.getArticle();
        if (isTrackingAllowed()) {
            getTrackingManager().trackTapAnchorLink(getTrackingSection(), article, getTrackingCurationSource());
        }
        // One leading '#' is removed because views are tagged with the bare anchor name; "#faq"
        // becomes "faq".
        if (anchorLink.startsWith("#")) {
            anchorLink = anchorLink.substring(1);
        }
        scrollToAnchor(anchorLink, getContentView());
    }

    // Depth-first search for the first descendant whose anchor tag, compared as a string, equals
    // the name. It returns true after starting a smooth scroll to it, and false when no view
    // matches.
    public final boolean scrollToAnchor(String anchorLink, ViewGroup parent) {
        // Scroll to anchor link hyperlink
        for (int i = 0, size = parent.getChildCount(); i < size; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                Object tag = child.getTag(R.id.native_article_view_anchor);
                if (tag != null && TextUtils.equals(tag.toString(), anchorLink)) {
                    Rect area = new Rect();
                    // The hit rectangle is measured relative to the content view, so area.top is a
                    // y position inside the scrolled content.
                    UIUtils.getRelativeHitRectangle(child, getContentView(), area);
                    @Px int margin = getTopMargin(child);
                    // The view's top margin is subtracted so the margin stays visible above it;
                    // for example, top 1200 with margin 24 scrolls to 1176.
                    int y = area.top - margin;
                    NestedScrollView scrollView = getScrollContainer();
                    scrollView.smoothScrollTo(0, y);
                    return true;
                } else if (child instanceof ViewGroup
                        && scrollToAnchor(anchorLink, (ViewGroup) child)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Px
    public final int getTopMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views whose layout params carry no margins count as having a 0 margin.
        int margin = 0;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            margin = mlp.topMargin;
        }
        return margin;
    }

    public final void loadArticleFeedbackStatus(@NonNull String articleGuid) {
        LoaderManager lm = LoaderManager.getInstance(this);
        // Loads the local user's earlier vote for this article guid; onArticleFeedbackStatus
        // receives it and then destroys the loader.
        new VotedArticleFeedbackLoader.Helper(requireContext(), lm,
                LOADER_ID_VOTED_ARTICLES_FEEDBACKS) {
            @Override
            public void onVotedArticlesFeedback(ArticleFeedbackStatus status) {
                BaseNativeArticleFragment.this.onArticleFeedbackStatus(status);
            }
        }.load(getCached().getLocalUserId(), articleGuid);
    }

    public final void startPlaylistLoader(@NonNull String provider, @NonNull String id) {
        LoaderManager lm = LoaderManager.getInstance(this);
        Bundle args = new Bundle(2);
        args.putString(EXTRA_PLAYLIST_PROVIDER, provider);
        args.putString(EXTRA_PLAYLIST_ID, id);
        NativeArticle article = getArticle();
        if (article != null) {
            args.putString(EXTRA_VIDEO_SHARE_URL, article.getLink());
        }
        // restartLoader is used when a loader exists so the new provider and id apply, since
        // initLoader would keep an existing loader and its old arguments.
        if (lm.getLoader(LOADER_ID_VIDEO_PLAY_LIST) != null) {
            lm.restartLoader(LOADER_ID_VIDEO_PLAY_LIST, args, videoPlaylistLoaderCallbacks);
        } else {
            lm.initLoader(LOADER_ID_VIDEO_PLAY_LIST, args, videoPlaylistLoaderCallbacks);
        }
    }

    public void addAdExtras(NativeArticle article, Bundle args) {
        Bundle adExtras = null;
        // Without an article the ad extras stay null, while the unit id is still computed from the
        // null article.
        if (article != null) {
            adExtras = AdManager.buildNativeArticleAdExtras(article);
        }
        VideoActivity.putAdsExtras(
                args,
                Ad.createNativeArticlesUnitId(article),
                adExtras
        );
    }

    public final void submitArticleFeedback(NativeArticle article, int feedback) {
        // A detached fragment or a user with no account submits nothing and tracks nothing.
        if (getHost() == null) {
            return;
        }
        AccountInfo account = AccountManagerHelper.getAccountInfo(requireContext());
        if (!account.hasAccount()) {
            return;
        }
        if (isTrackingAllowed()) {
            // The vote is tracked as the string "true" only for feedback 1; every other value is
            // tracked as "false".
            getTrackingManager().trackArticleFeedback(
                    getTrackingScreen(),
                    getTrackingSection(),
                    buildTrackingDataForArticleFeedback(
                            article,
                            getTrackingSection(),
                            getTrackingSubSource()
                    ),
                    feedback == 1 ? "true" : "false",
                    article.getGuid(),
                    article.getLink()
            );
        }
        // The vote is stored through a scheduled command keyed by the user's local id and the
        // article guid.
        new AddArticleFeedbackCommand(account.getLocalId(),
                article.getGuid(), feedback)
                .schedule(requireContext(), null);
    }

    public AdsTrackingInfoProvider getTrackingInfoProvider() {
        // The shared week-by-week callback doubles as the ads tracking info provider.
        return weekByWeekCallback;
    }

    // Delivers loaded ads to the roundup or to the product carousel
    @Override
    public void onAds(int loaderId, @Nullable List<PregnancyFeed.DFPAdEntry> adModels) {
        // Carousel ad loader ids map back to carousel indexes; for example, loader 110 gives 110 -
        // 104 = 6.
        if (loaderId == LOADER_ID_PRODUCT_ROUNDUP_ADS) {
            setRoundupAds(adModels);
        } else if (loaderId >= LOADER_ID_RECOMMENDED_PRODUCTS_ADS_BASE &&
                loaderId <= LOADER_ID_RECOMMENDED_PRODUCTS_ADS_MAX_VALUE) {
            setCarouselAds(loaderId - LOADER_ID_RECOMMENDED_PRODUCTS_ADS_BASE, adModels);
        }
    }

    public void onAdsViewPort(@NonNull ViewGroup viewPort) {
        final AdsCallback adsCallback = getAdsCallback();
        // Only a SimpleBannerAdsCallback takes a viewport; other callbacks ignore it.
        if (adsCallback instanceof SimpleBannerAdsCallback) {
            ((SimpleBannerAdsCallback) adsCallback).setViewPort(viewPort);
        }
    }

    public void onArticleDisplayed(@NonNull NativeArticlesLoader.Response data) {
        callback.onArticleDisplayed(this, data);
    }

    public void onArticleFeedbackStatus(@Nullable ArticleFeedbackStatus status) {
        BaseArticleAdapter adapter = getAdapter();
        // Only an adapter that shows the feedback module receives the vote.
        if (adapter instanceof ArticleFeedbackAdapter) {
            ((ArticleFeedbackAdapter) adapter).setArticleFeedbackStatus(status);
        }
        // The loader is destroyed after delivery so the next loadArticleFeedbackStatus starts a
        // new query.
        LoaderUtils.destroyLoader(LoaderManager.getInstance(this), LOADER_ID_VOTED_ARTICLES_FEEDBACKS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both the host callback and the custom tabs provider are found once here and used later
        // without null checks.
        callback = CallbackUtils.getCallback(this, NativeArticleCallback.class);
        customTabsProvider = CallbackUtils.getCallback(this, ChromeCustomTabs.ChromeCustomTabsProvider.class);
    }

    public void onCarouselVideos(@Nullable List<PregnancyFeed.VideoEntry> videos) {
        // The list is kept for loadVideoStatuses, which builds its id and provider arrays from it.
        this.carouselVideos = videos;
        BaseArticleAdapter adapter = getAdapter();
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setVideoCarouselVideos(videos);
        }
        // Statuses are requested after the adapter has the videos, so they arrive for slots that
        // exist.
        loadVideoStatuses();
    }

    public void onCarouselVideosStatus(@Nullable VideoStatus data) {
        BaseArticleAdapter adapter = getAdapter();
        // Statuses go to the adapter only when it shows videos.
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setVideoStatus(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore, the pending anchor and the guid of the previous article come back;
        // showArticle uses both.
        if (savedInstanceState != null) {
            pendingAnchorLink = savedInstanceState.getString(EXTRA_PENDING_ANCHOR_LINK_FRAGMENT);
            articleGuid = savedInstanceState.getString(EXTRA_ARTICLE_GUID);
        }
        final Bundle args = getArguments();
        if (args != null) {
            trackingSection = args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION);
            trackingSubSource =
                    args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SUB_SOURCE);
            trackingCurationSource =
                    args.getString(ZenneZoConfig.Intent.EXTRA_ARTICLE_CURATION_SOURCE);
        }
    }

    // The default callback is a SimpleBannerAdsCallback that records hide-ad taps; onViewCreated
    // installs whatever this returns.
    @Nullable
    public AdsCallback onCreateAdsCallback() {
        SimpleBannerAdsCallback adsCallback = new SimpleBannerAdsCallback(lifecycleProvider);
        adsCallback.setOnBannerAdCloseListener(request -> trackBannerHide(request));
        return adsCallback;
    }

    @NonNull
    public BaseArticleBuilder onCreateArticleBuilder(@NonNull Context context,
                                                     int contentType,
                                                     @NonNull NativeArticlesLoader.Response data) {
        // BuilderFactory picks a builder by content type; showArticle treats an
        // IllegalArgumentException from here as an unsupported article.
        return BuilderFactory.getInstance(context, contentType);
    }

    @NonNull
    public AdOptions onCreateBannerAdsOptions(@NonNull NativeArticle article) {
        final AdConfig adConfig = article.getAdConfig();
        // Three ad positions when the config enables tile 3, otherwise two; a missing config gives
        // two.
        final int adsPositionsCount = adConfig != null && adConfig.isTileEnabled(3) ? 3 : 2;
        int[] positions = AdUtils.generatePositions(adsPositionsCount);
        // Unit id, prebid id, sizes, positions, location, extras, content URL, correlator and
        // tracking flag all come from the article and this fragment; getAdSizes throws unless the
        // ads callback is a banner callback.
        AdOptions.Builder builder = new AdOptions.Builder(
                Ad.createNativeArticlesUnitId(adConfig != null ? adConfig.getAdZone() : null)
        ).setPrebidRequestId(adConfig != null ? adConfig.getPrebidRequestId() : null)
                .setAdsSizes(getAdSizes(adsPositionsCount, adConfig))
                .setExpectedPositions(positions)
                .setLocation(getLocationProvider().getLocation())
                .setExtraParams(AdManager.buildNativeArticleAdExtras(article))
                .setContentUrl(AdManager.getContentUrlNativeArticle(article))
                .setCorrelator(getAdsCorrelator())
                .setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));

        // Each generated position gets its own slot parameters, matched by index i to
        // positions[i].
        for (int i = 0; i < positions.length; i++) {
            builder.setExtraParams(
                    i,
                    AdManager.buildNativeArticleBannerAdPositionSlotParameters(positions[i])
            );
        }
        return builder.build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are told about the destroy and then dropped; the observer is recreated in
        // onViewCreated if the view is built again.
        if (lifecycleObserver != null) {
            lifecycleObserver.notifyDestroy();
            lifecycleObserver.deleteObservers();
            lifecycleObserver = null;
        }
        // Queued work is dropped along with the views it would touch.
        handler.cancelPendingMessages();
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle args) {
    }

    public void onLoadArticle(@NonNull Uri data) {
        callback.onLoadArticle(this, data);
    }

    public boolean onOpenLink(@NonNull String link) {
        // Default hook: the link is not consumed, so openLink goes on with its own handling.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on lifecycleObserver having been recreated in onViewCreated.
        lifecycleObserver.notifyPause();
    }


    // Empty hook for subclasses that request playlists through loadVideoPlaylist.
    public void onPlaylist(@Nullable ArrayList<PregnancyFeed.VideoEntry> entries) {
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle args) {
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleObserver.notifyResume();
        // Resume is passed to the handler after the lifecycle listeners have been told.
        handler.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending anchor is saved even when null; the current guid is saved only when an
        // article is shown.
        outState.putString(EXTRA_PENDING_ANCHOR_LINK_FRAGMENT, pendingAnchorLink);
        NativeArticlesLoader.Response currentResponse = this.currentResponse;
        if (currentResponse != null) {
            outState.putString(EXTRA_ARTICLE_GUID, currentResponse.getArticle().getGuid());
        }
        final BaseArticleAdapter adapter = this.adapter;
        if (adapter != null) {
            Bundle adapterState = adapter.onSaveInstanceState();
            // The adapter state goes to getStorage() instead of outState; showArticle removes and
            // applies it on the next build.
            getStorage().set(EXTRA_ADAPTER_STATE, adapterState);
        }
    }

    public boolean onSetupAdsCallback(@NonNull NativeArticle article) {
        final AdsCallback adsCallback = getAdsCallback();
        boolean supported = false;
        // Ads are supported only with a SimpleBannerAdsCallback. An article in the no-ads zone
        // returns false; otherwise the extra ad follows the tile 3 flag, and a missing config
        // disables it.
        if (adsCallback instanceof SimpleBannerAdsCallback) {
            AdConfig adConfig = article.getAdConfig();
            if (adConfig != null) {
                if (UNIT_ID_NO_ADS.equals(Ad.createNativeArticlesUnitId(adConfig.getAdZone()))) {
                    return false;
                }
                ((SimpleBannerAdsCallback) adsCallback).setExtraAdEnabled(adConfig.isTileEnabled(3));
            } else {
                ((SimpleBannerAdsCallback) adsCallback).setExtraAdEnabled(false);
            }
            supported = true;
        }
        return supported;
    }

    public final void loadArticle(@NonNull Uri link) {
        // Passes the link to the host through onLoadArticle.
        onLoadArticle(link);
    }

    public void loadVideoPlaylist(@NonNull String provider, @NonNull String playlistId) {
        // The playlist load is deferred through the handler, which then calls startPlaylistLoader.
        handler.requestPlaylist(provider, playlistId);
    }

    public void loadVideoCarousel(@Nullable String provider, @Nullable String playlistId, boolean isTrackingAllowed) {
        LoaderManager lm = LoaderManager.getInstance(this);
        // An empty provider or playlist id tears down both carousel loaders, the videos and the
        // playlist lookup.
        if (TextUtils.isEmpty(provider) || TextUtils.isEmpty(playlistId)) {
            LoaderUtils.destroyLoader(lm, LOADER_ID_VIDEO_CAROUSEL_VIDEOS);
            LoaderUtils.destroyLoader(lm, LOADER_ID_VIDEO_CAROUSEL_PLAYLIST_ID);
        } else {
            Bundle args = new Bundle(4);
            args.putString(EXTRA_PLAYLIST_PROVIDER, provider);
            args.putString(EXTRA_PLAYLIST_ID, playlistId);
            NativeArticle article = getArticle();
            if (article != null) {
                args.putString(EXTRA_VIDEO_SHARE_URL, article.getLink());
                // The flag for the videos is ANDed with the article's flag; for example, a
                // playlist that allows tracking in an article that does not gives false.
                isTrackingAllowed &= article.isTrackingAllowed();
            }
            // trackingAllowed for video
            args.putBoolean(EXTRA_TRACKING_ALLOWED, isTrackingAllowed);
            // restartLoader is used so a new playlist replaces whatever the carousel loader held.
            lm.restartLoader(LOADER_ID_VIDEO_CAROUSEL_VIDEOS, args, videoPlaylistLoaderCallbacks);
        }
    }

    // Each notify method calls an overridable on* hook, and the default hooks forward to the host
    // callback.
    public final void notifyArticleDisplayed(@NonNull NativeArticlesLoader.Response data) {
        onArticleDisplayed(data);
    }

    public final void notifyUnsupportedArticle(@Nullable NativeArticlesLoader.Response article) {
        onUnsupportedArticle(article);
    }

    public final void notifyVideoArticle(@NonNull Intent intent) {
        onVideoArticle(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called for its side effect only, so the location provider exists before ads read a
        // location.
        getLocationProvider();
        // A new status helper is made on every start, bound to id 257; its results go to
        // onCarouselVideosStatus.
        videoStatusHelper = new VideoStatusLoader.Helper(
                requireContext(),
                LoaderManager.getInstance(this),
                LOADER_ID_VIDEO_CAROUSEL_VIDEOS_STATUS
        ) {
            @Override
            public void onVideoStatus(@Nullable VideoStatus data) {
                BaseNativeArticleFragment.this.onCarouselVideosStatus(data);
            }
        };

        NativeArticlesLoader.Response response = this.pendingResponse;
        // A response that arrived before the views existed is shown now.
        if (response != null) {
            showArticle(response);
        }
        lifecycleObserver.notifyStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleObserver.notifyStop();
    }

    @Override
    public void onTopicCollectionItemClick(@NonNull String link) {
        // Opens the link only if its host or path differs from the current article's; for example,
        // a link to the same page with a different query is ignored. If any host or path is null,
        // nothing opens.
        NativeArticle article = getArticle();
        if (article != null) {
            final Uri data = Uri.parse(article.getLink());
            final Uri link1 = Uri.parse(link);
            if (data.getHost() != null && link1.getHost() != null &&
                    data.getPath() != null && link1.getPath() != null) {
                if (!data.getHost().equals(link1.getHost()) || !data.getPath().equals(link1.getPath())) {
                    openLink(link);
                }
            }
        }
    }

    public void onTrackContentView(NativeArticle article) {
        // Content type 131073, which showArticle routes to the native video path, records no
        // content view.
        if (article.getContentType() != 131073) {
            getTrackingManager().trackNativeArticleContentView(
                    getTrackingSection(),
                    getTrackingCurationSource(),
                    article
            );
        }
    }

    @Override
    public void onTrackPage() {
        // Needs an article on screen, which isScreenTrackable ensures before screen tracking.
        getTrackingManager().trackScreen(requireActivity(), getTrackingScreen(), getTrackingSection());

        // Track native article content view.
        final NativeArticle article = currentResponse.getArticle();
        onTrackContentView(article);

        // track Native article content screen view.
        onTrackScreenView(article);
    }

    public void onTrackScreenView(NativeArticle article) {
        final String screen = getTrackingScreen();
        final String section = getTrackingSection();
        // Uses the same content type grouping as buildTrackingDataForArticleFeedback, and each
        // group passes its own fixed identifier string and label.
        switch (article.getContentType()) {
            case 327681:
                getTrackingManager().trackScreenContentDetail(
                        screen,
                        section,
                        "roundup",
                        article.getPageId(),
                        null,
                        "d83e6141e6914ee89542b5d2ca32ca23",
                        "roundup"
                );
                break;
            case 196609:
                getTrackingManager().trackScreenContentDetail(
                        screen,
                        section,
                        "slideshow",
                        article.getPageId(),
                        null,
                        "64b0571e01974d52a57f93a5cd74d5a3",
                        "slideshow"
                );
                break;
            case 393217:
            case 458753:
                getTrackingManager().trackScreenContentDetail(
                        screen,
                        section,
                        "topic_page",
                        article.getPageId(),
                        null,
                        "3c1a3b85a4534dafa6c09bafade8bfba",
                        "topic"
                );
                break;
            default:
                getTrackingManager().trackScreenContentDetail(
                        screen,
                        section,
                        "standard",
                        article.getPageId(),
                        null,
                        "9d140dd09a75440b92deaae73479d6d6",
                        "article"
                );
                break;
        }
    }

    public void loadAds(@NonNull NativeArticle article) {
        LoaderManager lm = LoaderManager.getInstance(this);
        // Content type 327681 gets roundup ads on id 1, with a fixed template id, the article as
        // both page and source, and its tracking flag; every other type gets banner requests on id
        // 0. restartLoader makes a newly shown article replace the last one's ads.
        if (article.getContentType() == 327681) {
            RecommendedProductAdLoaderCallback adLoaderCallback = new RecommendedProductAdLoaderCallback(
                    LOADER_ID_PRODUCT_ROUNDUP_ADS,
                    requireContext(),
                    getRecommendedProductsLoaderCallbackListener()
            );
            adLoaderCallback.setCorrelator(getAdsCorrelator());
            adLoaderCallback.setArticle(
                    article,
                    article,
                    Ad.createNativeArticlesUnitId(article)
            );
            adLoaderCallback.setLocation(getLocationProvider().getLocation());
            adLoaderCallback.setAdsTemplateId("11833137");
            adLoaderCallback.setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));
            lm.restartLoader(LOADER_ID_PRODUCT_ROUNDUP_ADS, null, adLoaderCallback);
        } else {
            Bundle args = new Bundle(1);
            args.putParcelable(EXTRA_ARTICLE, article);
            lm.restartLoader(LOADER_ID_BANNER_ADS, args, bannerAdsLoaderCallbacks);
        }
    }

    public void loadAndOpenNativeVideo(@NonNull NativeArticle article) {
        Video[] videos = article.getVideos();
        // An article with no videos is reported as unsupported.
        if (videos.length == 0) {
            notifyUnsupportedArticle(currentResponse);
        } else {
            Bundle args = new Bundle(1);
            args.putParcelable(EXTRA_VIDEO_CONFIG, videos[0]);
            LoaderManager lm = LoaderManager.getInstance(this);
            // initLoader reuses an existing loader on id 2, so a loaded result is delivered again
            // instead of fetched anew.
            lm.initLoader(LOADER_ID_NATIVE_VIDEO, args, videoLoaderCallbacks);
        }
    }

    public void loadNativeVideos(@NonNull Video[] videos) {
        LoaderManager lm = LoaderManager.getInstance(this);
        // At most 100 videos get loaders; with 120 videos only indexes 0 to 99 (ids 155 to 254)
        // are loaded.
        for (int i = 0, size = Math.min(videos.length, MAX_VIDEOS); i < size; i++) {
            Video config = videos[i];
            Bundle args = new Bundle(1);
            args.putParcelable(EXTRA_VIDEO_CONFIG, config);
            int loaderId = LOADER_ID_NATIVE_VIDEOS_BASE + i;
            Loader<?> loader = lm.getLoader(loaderId);
            // An existing loader is restarted only when its video id, provider or tracking flag
            // differ from the config; a matching loader is kept by initLoader and its result is
            // delivered again.
            if (loader instanceof VideoLoader) {
                VideoLoader loader1 = (VideoLoader) loader;
                boolean isEquals = ObjectsCompat.equals(config.getId(), loader1.getVideoId()) &&
                        ObjectsCompat.equals(config.getProvider(), loader1.getProvider()) &&
                        config.isTrackingAllowed() == loader1.isTrackingAllowed();
                if (!isEquals) {
                    lm.restartLoader(loaderId, args, videoLoaderCallbacks);
                    continue;
                }
            }
            lm.initLoader(loaderId, args, videoLoaderCallbacks);
        }
    }

    public void loadProductCarousels(@NonNull String[] productsUrls, boolean isTrackingAllowed) {
        // Every carousel loader gets the current account; onAccountChanged destroys these loaders
        // when the account changes.
        Account account = getCached().getAccount();
        LoaderManager lm = LoaderManager.getInstance(this);
        LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>> callbacks =
                recommendedProductsLoaderCallbacks;
        for (int i = 0, size = Math.min(productsUrls.length, MAX_CAROUSELS); i < size; i++) {
            String productsUrl = productsUrls[i];
            Bundle args = new Bundle(3);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            args.putString(EXTRA_PRODUCT_URL, productsUrl);
            args.putBoolean(EXTRA_TRACKING_ALLOWED, isTrackingAllowed);
            // initLoader keeps an existing loader at each index, so carousels already loaded at
            // the same position are not fetched again.
            lm.initLoader(LOADER_ID_RECOMMENDED_PRODUCTS_BASE + i, args, callbacks);
        }
    }

    public void loadVideoCarousel(NativeArticle article) {
        AccountInfo accountInfo = getAccountInfo();
        PregnancyController controller = new PregnancyController(accountInfo.getDueDateSafe());
        // The carousel is looked up only when the due date makes the user a parent of a child; the
        // screen id comes from that age.
        if (controller.isChild(true)) {
            int screenId = MonthByMonthUtils.getScreenId(controller);
            // create url
            String url = MonthByMonthUtils.getContentUrl(requireContext(), screenId);
            LoaderManager lm = LoaderManager.getInstance(this);
            // No URL means no lookup, and any existing carousel loaders are left as they are.
            if (!TextUtils.isEmpty(url)) {
                Bundle args = new Bundle(2);
                args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, accountInfo.account);
                args.putString(EXTRA_URL, url);
                lm.restartLoader(
                        LOADER_ID_VIDEO_CAROUSEL_PLAYLIST_ID,
                        args,
                        playlistIdLoaderCallbacks
                );
            }
        }
    }

    public boolean isVideosCarouselSupported(@NonNull NativeArticle article) {
        boolean supported = false;
        // Clearing the low 16 bits keeps only the content type family; for example, 65537 &
        // ~0xffff gives 65536, which matches.
        int contentType = article.getContentType() & ~0xffff;
        if (contentType == 65536) {
            AccountInfo account = getAccountInfo();
            if (account.getAccountStatus() == AccountInfo.AccountStatus.CHILD) {
                // Beyond the family match, the account must have CHILD status and the article's
                // tracking category must be one of two names, compared case-insensitively.
                String category = article.getTrackingConfig().getCategory();
                if ("First Year".equalsIgnoreCase(category) ||
                        "Toddler".equalsIgnoreCase(category)) {
                    supported = true;
                }
            }
        }
        return supported;
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo oldAccount, @NonNull UserDataCache cache) {
        super.onAccountChanged(oldAccount, cache);
        if (getHost() != null) {
            LoaderManager lm = LoaderManager.getInstance(this);
            // Destroys carousel loaders from id 3 upward and stops at the first id with no loader,
            // so only the run of ids starting at 3 is cleared.
            for (int i = LOADER_ID_RECOMMENDED_PRODUCTS_BASE;
                 lm.getLoader(i) != null &&
                         i <= LOADER_ID_RECOMMENDED_PRODUCTS_MAX_VALUE; i++) {
                LoaderUtils.destroyLoader(lm, i);
            }
        }
    }

    @Override
    public void onError(int loaderId, @NonNull Exception e) {
        // Any loader that reports an error through this listener is destroyed so a later load
        // starts fresh.
        LoaderUtils.destroyLoader(LoaderManager.getInstance(this), loaderId);
    }

    public void onUnsupportedArticle(@Nullable NativeArticlesLoader.Response data) {
        callback.onUnsupportedArticle(this, data);
    }

    public void onVideoArticle(@NonNull Intent data) {
        callback.onVideoArticle(this, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final int resourceId = R.layout.native_article_parent_include;
        // The parent layout holds the scroll view that onViewCreated looks up.
        return inflater.inflate(resourceId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is recreated here after an earlier onDestroyView nulled it.
        if (lifecycleObserver == null) {
            lifecycleObserver = new LifecycleListenerObserver();
        }

        // The ads callback is created before onAdsViewPort, so the viewport is set on this new
        // callback.
        adsCallback = onCreateAdsCallback();
        scrollView = (NestedScrollView) view.findViewById(PARENT_LAYOUT_ID);
        AdUtils.fixFocus(scrollView);
        contentView = (AdsLinearLayout) scrollView.findViewById(R.id.content_container);
        // The handler is created with the views, and showArticle needs it because it queues every
        // follow-up load.
        handler = new ArticleMessageHandler(this);

        onAdsViewPort(scrollView);
    }

    public void setPendingAnchorLink(@Nullable String link) {
        ArticleMessageHandler handler;
        // With an empty link, no adapter or no handler, the link is only stored, and showArticle
        // queues it later; otherwise the stored link is cleared and the scroll is queued now.
        if (TextUtils.isEmpty(link) || adapter == null ||
                (handler = this.handler) == null) {
            pendingAnchorLink = link;
        } else {
            pendingAnchorLink = null;
            handler.queueAnchorLink(link);
        }
    }

    public void setRecommendedProducts(int index, @Nullable NativeArticle article) {
        final BaseArticleAdapter adapter = this.adapter;
        // Ads are considered only when the carousel adapter accepts the article, reported by
        // setProductCarousel returning true.
        if (adapter instanceof ProductCarouselsAdapter &&
                ((ProductCarouselsAdapter) adapter).setProductCarousel(index, article)) {
            // Indexes above 50 have no ad loader; index 50 still maps to 104 + 50 = 154, the last
            // id of the range.
            if (index > MAX_CAROUSELS_WITH_ADS) {
                // no ad loaders are reserved beyond this carousel
                return;
            }
            final int loaderId = LOADER_ID_RECOMMENDED_PRODUCTS_ADS_BASE + index;
            LoaderManager lm = LoaderManager.getInstance(this);
            // A null article destroys that carousel's ad loader so stale ads are not delivered.
            if (article == null) {
                LoaderUtils.destroyLoader(lm, loaderId);
            } else {
                // The unit id comes from the article on screen, or from the carousel article when
                // none is shown; a carousel in the no-ads zone gets no ad loader.
                NativeArticle currentArticle =
                        currentResponse == null ? article : currentResponse.getArticle();
                // Fetch ads for recommended products
                final String unitPath =
                        Ad.createNativeArticlesUnitId(currentArticle);
                if (!UNIT_ID_NO_ADS.equals(unitPath)) {
                    RecommendedProductAdLoaderCallback adLoaderCallback =
                            new RecommendedProductAdLoaderCallback(
                                    loaderId,
                                    requireContext(),
                                    this
                            );
                    adLoaderCallback.setCorrelator(getAdsCorrelator());
                    adLoaderCallback.setCarouselPosition(index);
                    adLoaderCallback.setArticle(currentArticle, article, unitPath);
                    adLoaderCallback.setLocation(getLocationProvider().getLocation());
                    // Tracking for carousel ads follows the carousel's own article, not the
                    // article on screen.
                    adLoaderCallback.setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));
                    lm.restartLoader(loaderId, null, adLoaderCallback);
                }
            }
        }
    }

    public void setResolvedVideo(int index, @Nullable PregnancyFeed.VideoEntry entry, boolean isError) {
        final BaseArticleAdapter adapter = this.adapter;
        // Only an adapter that shows videos receives the resolved entry.
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setResolvedVideo(index, entry, isError);
        }
    }

    public void showNativeVideo(@NonNull PregnancyFeed.VideoEntry video, boolean isViaCallback) {
        Bundle args = new Bundle();
        NativeArticle article = currentResponse == null ? null : currentResponse.getArticle();
        VideoActivity.fromNativeVideo(args, video, AdUtils.isSponsoredArticle(article));
        // When the video replaces the article, tracking values are taken from the fragment
        // arguments where present and the intent goes to the host; a tap inside the article starts
        // the activity directly.
        if (isViaCallback) {
            VideoActivity.putTrackingParamsOpt(
                    args,
                    requireArguments(),
                    getTrackingSection(),
                    getTrackingScreen(),
                    "Inline_article");
        } else {
            VideoActivity.putTrackingParams(
                    args,
                    getTrackingSection(),
                    getTrackingScreen(),
                    "Inline_article"
            );
        }
        final Context context = requireContext();
        addAdExtras(article, args);

        final Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtras(args);

        if (isViaCallback) {
            notifyVideoArticle(intent);
        } else {
            startActivity(intent);
        }
    }

    public void showArticle(@NonNull NativeArticlesLoader.Response response) {
        // Showing the same response instance again does nothing.
        if (currentResponse == response) {
            return;
        }
        final AdsLinearLayout contentView = getContentView();
        // Without views the response waits in pendingResponse for onStart.
        if (contentView == null) {
            pendingResponse = response;
            return;
        }
        pendingResponse = null;
        // The correlator is refreshed once per article before any ad request for it.
        getAdsCorrelatorProvider().refresh();
        final Context context = contentView.getContext();
        // The previous article's views are removed before the new ones are built.
        if (currentResponse != null) {
            contentView.removeAllViews();
        }
        currentResponse = response;
        // The old image list is cleared so the gallery cannot show images from the previous
        // article while the new list is built.
        inlineImageUrls = null;
        final NativeArticle article = response.getArticle();
        final int contentType = article.getContentType();

        // Content type 262145 is reported as unsupported, and 131073 goes to the native video
        // path; neither builds views.
        if (262145 == contentType) {
            notifyUnsupportedArticle(response);
        } else if (contentType == 131073) {
            handler.queueLoadNativeVideo(article);
        } else {
            if ((contentType == 393217 ||
                    contentType == 458753)) {
                // For the two topic content types, accepted entry commands are cleared only when
                // the guid differs from the one shown before the restore, so restoring the same
                // article keeps them.
                if (!TextUtils.equals(articleGuid, article.getGuid())) {
                    EntryTrackingManager.getInstance(context).clearAcceptedCommands(article.getGuid());
                }
            }
            // The pending anchor is taken and cleared here, then queued after the build.
            String pendingAnchorLink = this.pendingAnchorLink;
            this.pendingAnchorLink = null;
            // Ad slots are wired into the content view only when the ads callback supports this
            // article.
            boolean supportAds = onSetupAdsCallback(article);
            if (supportAds) {
                contentView.setAdsCallback((app.ui.widgets.AdSlotCallbacks) getAdsCallback());
            }
            final Spannable[] paragraphs = response.getParagraphs();
            BaseArticleBuilder builder;

            // A content type the factory cannot build ends as an unsupported article, with no
            // views added.
            try {
                builder = onCreateArticleBuilder(context, contentType, response);
            } catch (IllegalArgumentException e) {
                notifyUnsupportedArticle(response);
                return;
            }
            builder.setContainer(contentView);
            builder.setArticle(article);
            builder.setParagraphs(paragraphs);
            builder.setOnLinkClickCallback(linkClickCallback);
            builder.setActionListener(actionListener);
            builder.setLifecycleProvider(lifecycleProvider);
            builder.setVideoCarouselEnabled(isVideosCarouselSupported(article));
            builder.setVideoCarouselCallback(weekByWeekCallback);

            if (builder instanceof ProductCarouselBuilder) {
                ((ProductCarouselBuilder) builder).setRecommendedProductsCallback(weekByWeekCallback);
                ((ProductCarouselBuilder) builder).setTrackingInfoProvider(getTrackingInfoProvider());
            }

            // Image, carousel and video references are collected from the body first; later steps
            // append those from slides, month-by-month parts and sections.
            final List<String> inlineImageUrls = new LinkedList<>();
            readInlineImageUrls(paragraphs, inlineImageUrls);

            final List<String> productCarouselUrls = new LinkedList<>();
            readInlineProductCarouselUrls(paragraphs, productCarouselUrls);

            List<Video> inlineVideo = new LinkedList<>();
            readInlineVideos(paragraphs, article, inlineVideo);

            // Slide paragraphs are read by the same index as the slide descriptions, so slides[i]
            // must exist for every description; each slide image comes before that slide's inline
            // images.
            if (response instanceof NativeArticlesLoader.SlidesResponse && builder instanceof SlidesBuilder) {
                Spannable[][] slides = ((NativeArticlesLoader.SlidesResponse) response).getSlidesParagraphs();
                ((SlidesBuilder) builder).setSlidesParagraphs(slides);

                Slide[] slidesDescriptions = article.getSlides();
                for (int i = 0, size = slidesDescriptions.length; i < size; i++) {
                    Slide slide = slidesDescriptions[i];
                    String slideImageUrl = slide.getImage() == null ? null : slide.getImage().getLink();
                    if (!TextUtils.isEmpty(slideImageUrl)) {
                        inlineImageUrls.add(slideImageUrl);
                    }
                    Spannable[] slideParagraphs = slides[i];
                    readInlineImageUrls(slideParagraphs, inlineImageUrls);
                    readInlineProductCarouselUrls(slideParagraphs, productCarouselUrls);
                    readInlineVideos(slideParagraphs, article, inlineVideo);
                }
            }
            if (response instanceof NativeArticlesLoader.SublandingResponse &&
                    builder instanceof SublandingBuilder) {
                @SuppressWarnings("UnnecessaryLocalVariable")
                final NativeArticlesLoader.SublandingResponse sublandingResponse =
                        (NativeArticlesLoader.SublandingResponse) response;
                final Spannable[] topicSectionsDescriptions =
                        sublandingResponse.getTopicSectionsDescriptions();
                final SublandingBuilder sublandingBuilder = ((SublandingBuilder) builder);
                sublandingBuilder.setTopicSectionsDescriptions(topicSectionsDescriptions);
                // Topic collections open in a dialog, and showTopicCollectionDialog prevents
                // duplicates.
                sublandingBuilder.setTopicCollectionClickListener(this::showTopicCollectionDialog);
                sublandingBuilder.setCallback(weekByWeekCallback);
                sublandingBuilder.setSponsorCallback(promoModuleCallback);

                final AdsLinearLayout container = getContentView();
                container.setBackgroundColor(UIUtils.getColor(
                        requireContext(),
                        R.color.feed_window_background
                ));

                // Collect videos for each section
                TopicSection[] topicSections = article.getTopicSections();
                // Videos in topic section items are added after the inline videos, so they get
                // later loader indexes.
                collectSectionVideos(topicSections, inlineVideo);
            }
            if (response instanceof NativeArticlesLoader.MonthByMonthResponse &&
                    builder instanceof MonthByMonthBuilder) {

                Spannable[] yourBabyParagraphs =
                        ((NativeArticlesLoader.MonthByMonthResponse) response).getYourBabyParagraphs();
                Spannable[] yourBodyParagraphs =
                        ((NativeArticlesLoader.MonthByMonthResponse) response).getYourBodyParagraphs();

                ((MonthByMonthBuilder) builder).setYourBabyBodyParagraphs(
                        yourBabyParagraphs, yourBodyParagraphs);

                // Baby paragraphs are read before body paragraphs, which fixes the order of their
                // images, carousels and videos.
                Spannable[][] mbmParagraphs = {yourBabyParagraphs, yourBodyParagraphs};

                for (Spannable[] mbmParagraph : mbmParagraphs) {
                    readInlineImageUrls(mbmParagraph, inlineImageUrls);
                    readInlineProductCarouselUrls(mbmParagraph, productCarouselUrls);
                    readInlineVideos(mbmParagraph, article, inlineVideo);
                }
            }
            if (builder instanceof ArticleFeedbackBuilder) {
                ((ArticleFeedbackBuilder) builder).setArticleFeedbackCallback(feedbackCallback);
            }
            if (builder instanceof PromoModuleBuilder) {
                ((PromoModuleBuilder) builder).setPromoModuleCallback(promoModuleCallback);
            }
            if (builder instanceof RecommendedReadingsBuilder) {
                ((RecommendedReadingsBuilder) builder).setRecommendedReadingsCallback(weekByWeekCallback);
            }
            // The saved adapter state is removed from storage as it is applied, so it is used only
            // once.
            builder.setRestoredInstanceState((Bundle) getStorage().remove(EXTRA_ADAPTER_STATE));
            if (SponsorUtil.isSponsorTier3(article) &&
                    builder instanceof SponsorTire3BuilderCompatible) {
                SponsorTire3BuilderCompatible tire3Builder = ((SponsorTire3BuilderCompatible) builder);
                // A tier 3 sponsored article swaps in a converted builder, which gets the article
                // and the carousel flag set again.
                if (tire3Builder.isSponsorTire3Allowed()) {
                    // convert builder to SponsorTire3Builder
                    builder = BuilderFactory.toTier3Builder(builder);
                    builder.setArticle(article);
                    builder.setVideoCarouselEnabled(isVideosCarouselSupported(article));
                }
            }
            // The adapter is built now; later steps check its type.
            adapter = builder.build();
            // populate content
            if (supportAds) {
                // Setup Ads loader.
                handler.queueLoadAds(article);
            }
            // The user's earlier vote is loaded for every built article.
            loadArticleFeedbackStatus(article.getGuid());

            // Carousels inside article : START
            this.inlineImageUrls = inlineImageUrls.toArray(new String[0]);
            // Created a loader for product that may appear within article
            boolean trackingAllowed = article.isTrackingAllowed();
            // Carousel URLs are queued in collection order, so carousel index i matches loader id
            // 3 + i.
            handler.queueProductCarousels(
                    productCarouselUrls.toArray(new String[0]),
                    trackingAllowed
            );
            final List<Video> videosLoad = new LinkedList<>();
            Video[] videos = article.getVideos();
            final BaseArticleAdapter adapter = this.adapter;
            if (adapter instanceof VideoAdapter) {
                // load videos from Carousel
                @SuppressWarnings("UnnecessaryLocalVariable")
                final VideoAdapter videoAdapter = (VideoAdapter) adapter;
                // A video adapter loads the first min(supported, available) article videos; for
                // example, 3 supported and 5 available gives 3. Any other adapter adds only the
                // first video, after the inline ones.
                int size = videoAdapter.getSupportedArticleVideosCount(article);
                size = Math.min(size, videos.length);
                for (int i = 0; i < size; i++) {
                    Video video = videos[i];
                    videosLoad.add(video);
                }
            } else if (videos.length > 0) {
                // load main video
                inlineVideo.add(videos[0]);
            }
            // Article videos come first and inline videos after them, and this order sets each
            // video's loader offset and adapter index.
            videosLoad.addAll(inlineVideo);
            // A video keeps tracking only if both it and the article allow it.
            for (Video video : videosLoad) {
                // trackingAllowed for video
                video.setTrackingAllowed(video.isTrackingAllowed() && trackingAllowed);
            }
            // Resolving the videos is queued, so it runs after this method returns.
            handler.queueLoadNativeVideos(videosLoad.toArray(new Video[0]));
            // The carousel lookup is queued only when the final builder has the video carousel
            // enabled.
            if (builder.isVideoCarouselEnabled()) {
                // restore Video Carousel
                handler.queueVideoCarousel(article);
            }

            // If the current article has an anchor link fragment,
            // try to scroll if exists.
            if (!TextUtils.isEmpty(pendingAnchorLink)) {
                // The anchor scroll is queued after the other loads, by which time the views above
                // exist.
                handler.queueAnchorLink(pendingAnchorLink);
            }
            // Fire event
            notifyArticleDisplayed(response);
        }
        // Runs on every path except the deferred and same-response returns and a failed builder,
        // including unsupported and video articles.
        trackScreenIfVisible();
    }

    public final void showTopicCollectionDialog(@NonNull LinkListWidget widget) {
        final FragmentManager fm = getChildFragmentManager();
        final String tag = TopicCollectionDialogFragment.TAG;
        // A second tap while the dialog is showing does not add another one.
        if (fm.findFragmentByTag(tag) == null) {
            TopicCollectionDialogFragment.getInstance(widget)
                    .show(fm, tag);
        }
    }
}
