/*
 * Shows the baby or body content for one pregnancy week, together with a week selector, a
 * skin-tone header image, product carousels, videos and ads. The flow runs in stages. selectWeek
 * starts the article and tone-picker loaders, and the article result goes to bindWeekSummary.
 * bindWeekSummary sets the header image, requests the video playlist and posts a
 * personalized-summary load through MessageHandler. bindPersonalizedSummary then rebuilds the
 * content views with a builder and posts follow-up loads for carousels, videos and ads. Loader ids
 * are split into ranges: carousel 5 + index, carousel ads 106 + position, videos 157 + index.
 * Callbacks map these ids back to indexes, and shared fields such as article, articleAdapter,
 * carouselVideos and videoStatus carry results between the stages.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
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
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.NativeProduct;
import com.zennezo.content.ProductCommunityReview;
import com.zennezo.content.loaders.VideoStatusLoader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.SkinToneImage;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.AdConfig;
import com.zennezo.content.model.articles.Image;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.content.model.skintone.TonePicker;
import com.zennezo.net.loaders.PregnancyWeekPersonalizedSummaryLoader2;
import com.zennezo.net.loaders.PregnancyWeekSummaryLoader2;
import com.zennezo.net.loaders.RecommendedProductsArticleLoader;
import com.zennezo.net.loaders.SkinTonePickerLoader;
import com.zennezo.net.loaders.VideoLoader;
import com.zennezo.net.loaders.VideoPlaylistLoader;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.ProductTrackingInfo;
import com.zennezo.tracking.RecommendedProductsTrackingManager;
import com.zennezo.tracking.Trackable;
import app.imageloader.BitmapShaders;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.SharedElementPreparedListener;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.WebViewLauncher;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.YourBabyBodyWeekNavigationAdapter;
import com.zennezo.ui.adapter.articles.ArticleImageListener;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.adapter.articles.BaseArticleAdapter;
import com.zennezo.ui.adapter.articles.BaseArticleBuilder;
import com.zennezo.ui.adapter.articles.BuilderFactory;
import com.zennezo.ui.adapter.articles.ProductCarouselBuilder;
import com.zennezo.ui.adapter.articles.ProductCarouselsAdapter;
import com.zennezo.ui.adapter.articles.TopTitleAdapter;
import com.zennezo.ui.adapter.articles.VideoAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.articles.YouBabyBodyAdapter;
import com.zennezo.ui.adapter.articles.YourBabyBodyContentBuilder;
import com.zennezo.ui.adapter.articles.YourBodyBuilder;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.adapter.viewholder.YourBabyBodyArticleImageViewHolder;
import com.zennezo.ui.fragment.dialogs.SkinTonePickerDialogFragment;
import com.zennezo.ui.fragment.util.DateRangeCalculator;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.ui.view.AdsCallback;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.ui.view.BannerAdsCallback;
import com.zennezo.ui.view.NativeAdsCallback;
import com.zennezo.ui.view.YourBabyBodyAdPositionHelper;
import com.zennezo.ui.view.YourBabyBodyBannerAdCallback;
import com.zennezo.ui.view.YourBabyBodyNativeAdCallback;
import com.zennezo.ui.view.YourBabyBodyNativeGuidedDesignsAdCallback;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationProvider;
import com.zennezo.utils.LocationProviderFragment;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.tooltip.BodySkinTonePickerTooltip;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class YourBabyBodyDetailsFragment extends BaseAccountFragment
        implements ActionBarCreator,
        SkinTonePickerDialogFragment.OnSkinToneSetListener,
        SkinTonePickerDialogFragment.OnSkinToneSetListenerProvider, Trackable {
    /**
     * Every bundle key below is this tag plus a suffix, so each key is distinct from keys that
     * other classes write into the same Bundle.
     */
    public static final String TAG = FragmentUtils.getTag(YourBabyBodyDetailsFragment.class);
    public static final String TYPE_KEY = TAG + ".TYPE";
    public static final String IMAGE_URL_KEY = TAG + ".IMAGE_URL";
    public static final String SKIN_TONE_IMAGE_URLS_KEY = TAG + ".SKIN_TONE_IMAGE_URLS";
    public static final String SUMMARY_KEY = TAG + ".SUMMARY";
    public static final String BABY_GENDER_KEY = TAG + ".BABY_GENDER";
    public static final String ADAPTER_STATE_KEY = TAG + ".ADAPTER_STATE";
    public static final String SYMPTOMS_STATE_KEY = TAG + ".SYMPTOMS_STATE";
    public static final String ARTICLE_KEY = TAG + ".ARTICLE";
    public static final String PRODUCTS_URL_KEY = TAG + ".PRODUCTS_URL";
    /**
     * onSaveInstanceState writes this key and onCreate reads it instead of the arguments, so a
     * restored fragment keeps the week it was first opened with.
     */
    public static final String INITIAL_WEEK_KEY = TAG + ".INITIAL_WEEK_OF_PREGNANCY";
    public static final String VIDEO_CONFIG_KEY = TAG + ".VIDEO_CONFIG";

    // Content types
    private static final int TYPE_BABY = 2;
    /**
     * contentType holds one of these two values; getArticleForType and getParagraphsForType throw
     * for any other value.
     */
    private static final int TYPE_BODY = 3;
    // Ad type served as display banners
    private static final int AD_TYPE_BANNER = 1;

    // Loader ids
    private static final int ID_ARTICLE = 0;
    /**
     * Fixed loader ids; the range comments on the next lines give the span each indexed family may
     * occupy.
     */
    private static final int ID_SUMMARY = 1;
    private static final int ID_NATIVE_ADS = 2;
    private static final int ID_BANNER = 3;
    private static final int ID_BANNER_NATIVE_DESIGN = 4;
    /**
     * Carousel i from loadProductCarousels uses id 5 + i, so the third carousel (i = 2) loads
     * under id 7; at most 100 carousels are started, giving ids 5 to 104.
     */
    private static final int ID_CAROUSELS = 5;               // 5-105
    /**
     * Carousel position p gets its ad loader at 106 + p, and setRecommendedProducts only starts
     * one for p up to 50; for example, position 3 uses id 109, and carouselAdListener subtracts
     * 106 to get 3 back.
     */
    private static final int ID_CAROUSEL_ADS_NEAR = 106;     // 106-156
    /**
     * Video i from loadNativeVideos uses id 157 + i, with i below 100, and videoLoaderCallbacks
     * subtracts 157 to recover the index passed to setResolvedVideo.
     */
    private static final int ID_ASYNC_VIDEOS = 157;          // 157-257
    private static final int ID_VIDEO_PLAYLIST = 258;
    private static final int ID_VIDEO_STATUS = 259;
    private static final int ID_SKIN_TONE_PICKER = 260;
    // Adapter positions
    public final int[] adPositions = AdUtils.generatePositions(YourBabyBodyAdPositionHelper.ADS_COUNT);

    /**
     * Read once in onCreate from TYPE_KEY; it selects the baby or body article and paragraphs, the
     * video carousel, symptoms, the skin-tone button and the tracking screen name.
     */
    public int contentType;
    /**
     * Initial selected week (passed within arguments).
     */
    public int initialWeek;
    /**
     * Currently selected week.
     */
    public int selectedWeek;
    /**
     * Gender last used for the personalized summary; refreshBabyGender compares the account's
     * current value against it to decide whether to reload.
     */
    public String babyGender;
    // Views.
    public View progressView;
    /**
     * Holds the retry snackbar only while an error is shown; dismissSnackbar and the retry
     * listener set it back to null.
     */
    @Nullable
    public CustomSnackbar snackbar;
    public NestedScrollView scrollContainer;
    public AdsLinearLayout contentContainer;
    // Handlers.
    public MessageHandler messageHandler;
    // Strategies.
    public LocationProvider locationProvider;
    /**
     * Created on first use by getAdsCorrelatorProvider; bindPersonalizedSummary refreshes it
     * before each rebuild so every ad request of that build shares one correlator.
     */
    public CorrelatorProvider correlatorProvider;
    public ChildToolbarHandler childToolbarHandler;
    public ToolbarPainter toolbarPainter;
    public SharedElementPreparedListener sharedElementListener;
    public ChromeCustomTabs.ChromeCustomTabsProvider customTabsProvider;
    public FeedScrollTracker feedScrollTracker;
    public NativeAdStrategy adStrategy;
    public AdsCallback adsCallback;
    /**
     * Forwards this fragment's start, resume, pause, stop and destroy events to the listeners
     * registered through lifecycleProvider.
     */
    public final LifecycleListenerObserver lifecycleObserver = new LifecycleListenerObserver();
    /**
     * Taken from the loaded article in articleLoaderCallbacks; refreshBabyGender can only request
     * a new summary while this is non-null.
     */
    public PregnancyWeekSummary weekSummary;
    /**
     * Raw pregnancy week derived from the due date, recomputed in onCreate and onDueDateChanged.
     */
    public int currentPregnancyWeek;
    /**
     * Null from each reset in bindPersonalizedSummary until the builder returns; its runtime type
     * (ProductCarouselsAdapter, VideoAdapter, TopTitleAdapter, YouBabyBodyAdapter) decides which
     * later results the adapter can receive.
     */
    public BaseArticleAdapter articleAdapter;
    public NativeArticle article;
    public AccountInfo accountInfo;
    /**
     * Per-tone variants of the header image from the current article; kept so onSkinToneSet can
     * rebind the header after the user picks a tone.
     */
    public List<SkinToneImage> skinToneImages;
    public YourBabyBodyArticleImageViewHolder articleImageHolder;
    /**
     * URL currently bound to the header; setArticleImage rebinds only when the newly resolved URL
     * differs from this one.
     */
    public String skinToneImageUrl;
    /**
     * Expanded-card state, saved under SYMPTOMS_STATE_KEY, updated by onExpandCard and cleared
     * when the user picks another week.
     */
    public MyPregnancyAdapterState adapterState;
    /**
     * Inline image URLs of the current build, used by the photo viewer; null until a build
     * completes.
     */
    public String[] articleImageUrls;
    @Nullable
    public DateRangeCalculator dateRangeCalculator;
    public RecyclerView weekNavigationList;
    public YourBabyBodyWeekNavigationAdapter weekNavigationAdapter;
    public AppBarLayout appBar;
    public BodySkinTonePickerTooltip skinTonePickerTooltip;
    public ViewGroup tooltipContainer;
    public LocalBroadcastManager broadcastManager;
    public ImageView skinTonePickerButton;
    /**
     * Skin-tone choices from the tone-picker loader; while null, showSkinTonePicker shows an error
     * snackbar instead of the dialog.
     */
    public TonePicker tonePicker;
    /**
     * Ad type from remote config; AD_TYPE_BANNER selects banner ads, and any other value selects
     * native or native-design ads depending on bannerNativeDesignAdsEnabled.
     */
    public int adType;
    public boolean bannerNativeDesignAdsEnabled;

    /**
     * Writes the arguments that onCreate and onViewCreated read; the image URL and skin-tone
     * images are applied only when the week being shown equals the initial week.
     */
    public static void prepareArgs(@NonNull Bundle args, int initialWeek, int type, @Nullable String imageUrl,
                                   @Nullable ArrayList<SkinToneImage> images) {
        args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, initialWeek);
        args.putInt(TYPE_KEY, type);
        args.putString(IMAGE_URL_KEY, imageUrl);
        args.putParcelableArrayList(SKIN_TONE_IMAGE_URLS_KEY, images);
    }

    /**
     * Returns null unless personalization is enabled for the account.
     */
    @Nullable
    public static String getBabyName(@NonNull AccountInfo accountInfo) {
        String babyName = isPersonalizationEnabled(accountInfo) ? accountInfo.getBabyName() : null;
        // Default placeholder names are not treated as a baby name
        return !"Baby-To-Be".equalsIgnoreCase(babyName) && !"Baby".equalsIgnoreCase(babyName) ? babyName : null;
    }

    /**
     * Personalization depends only on the account status being PREGNANCY.
     */
    public static boolean isPersonalizationEnabled(@NonNull AccountInfo accountInfo) {
        return accountInfo.getAccountStatus() == AccountInfo.AccountStatus.PREGNANCY;
    }

    /**
     * Falls back to a fresh state when nothing was saved, so adapterState is non-null from
     * onCreate onward.
     */
    public final void restoreAdapterState(@Nullable Bundle savedState) {
        this.adapterState = savedState == null ?
                null : savedState.getParcelable(YourBabyBodyDetailsFragment.SYMPTOMS_STATE_KEY);
        if (adapterState == null) {
            adapterState = new MyPregnancyAdapterState();
        }
    }

    /**
     * Returns false so the back press is not consumed. When the user has moved away from the
     * initial week, it first tells the listener to disable the shared-element transition.
     */
    private boolean handleBackPress() {
        if (initialWeek != selectedWeek) {
            sharedElementListener.onDisabledSharedElementTransition();
        }
        return false;
    }

    /**
     * Callback called when ads for the product carousel with given index are loaded.
     *
     * @param carouselPosition - used for setting carousel into adapter
     * @param ads              - loaded ads
     */
    public void setCarouselAds(int carouselPosition, List<PregnancyFeed.DFPAdEntry> ads) {
        // Only a ProductCarouselsAdapter shows carousel ads; with any other adapter the call does
        // nothing.
        if (articleAdapter instanceof ProductCarouselsAdapter) {
            if (ads != null && !ads.isEmpty()) {
                // A null or empty list clears the carousel's ads by passing null; otherwise the
                // list goes through AdUtils.toArray before it reaches the adapter.
                PregnancyFeed.DFPAdEntry[] array = AdUtils.toArray(ads, 2);
                ((ProductCarouselsAdapter) articleAdapter).setProductCarouselAds(carouselPosition, array);
            } else {
                ((ProductCarouselsAdapter) articleAdapter).setProductCarouselAds(carouselPosition, null);
            }
        }
    }

    /**
     * Callback called when product carousel with given index is loaded.
     *
     * @param carouselPosition - to select Carousel.
     * @param product          - recommended products to set, null to reset.
     */
    public void setRecommendedProducts(int carouselPosition, @Nullable NativeArticle product) {
        // Ads are requested only when the adapter accepts the carousel, and only for positions 0
        // to 50 so that the id stays within 106 to 156; a null product destroys that position's ad
        // loader instead.
        BaseArticleAdapter adapter = articleAdapter;
        if (adapter != null && ((ProductCarouselsAdapter) adapter).setProductCarousel(carouselPosition, product)) {
            if (carouselPosition <= 50) {
                int carouselAdLoaderId = ID_CAROUSEL_ADS_NEAR + carouselPosition;
                if (product == null) {
                    // Destroy an ad loader as a corresponding carousel has just been reset
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(this), carouselAdLoaderId);
                } else {
                    // restartLoader replaces any earlier ad request under the same id, so the ads
                    // match the products that were just set.
                    NativeArticle a = article;
                    RecommendedProductAdLoaderCallback ac =
                            new RecommendedProductAdLoaderCallback(carouselAdLoaderId, requireContext(), carouselAdListener);
                    ac.setCarouselPosition(carouselPosition);
                    ac.setCorrelator(getAdsCorrelator());
                    ac.setArticle(a, product, Ad.createNativeArticlesUnitId(a));
                    ac.setLocation(locationProvider.getLocation());
                    ac.setContentStage(getContentStage());
                    ac.setTrackingAllowed(TrackingManager2.isTrackingAllowed(product));
                    LoaderManager.getInstance(this).restartLoader(carouselAdLoaderId, null, ac);
                }
            }
        }
    }

    /**
     * Callback called when video is resolved.
     *
     * @param index    - video index.
     * @param video    - video to set.
     * @param errorHit - whether or not the video failed to resolve.
     */
    public void setResolvedVideo(int index, @Nullable PregnancyFeed.VideoEntry video, boolean errorHit) {
        // The resolved video and its error flag are also cached by index; setupArticleVideos hands
        // these caches to the next builder so a rebuild can reuse the results.
        if (articleAdapter instanceof VideoAdapter) {
            ((VideoAdapter) articleAdapter).setResolvedVideo(index, video, errorHit);
            previousBabyVideos.put(index, video);
            previousVideoErrors.put(index, errorHit);
        }
    }

    /**
     * Null args are ignored. The choice of callbacks follows the same ad-type and flag checks as
     * createAdCallback, so the loader's results suit the kind of adsCallback in use.
     */
    public void restartLoaderForType(int type, @Nullable Bundle args) {
        if (args != null) {
            LoaderManager lm = LoaderManager.getInstance(YourBabyBodyDetailsFragment.this);
            if (type == AD_TYPE_BANNER) {
                lm.restartLoader(ID_BANNER, args, bannerAdLoaderCallbacks);
            } else {
                if (bannerNativeDesignAdsEnabled) {
                    lm.restartLoader(ID_BANNER_NATIVE_DESIGN, args, nativeDesignAdLoaderCallbacks);
                } else {
                    lm.restartLoader(ID_NATIVE_ADS, args, dfpAdLoaderCallbacks);
                }
            }
        }
    }

    /**
     * Send request to load playlist to fragment's own loader.
     */
    public final void loadVideoPlaylist(String provider, String playlistId, boolean trackingAllowed) {
        // The helper is created in onViewCreated; before that the request is dropped. The content
        // URL is built from selectedWeek, so the week must be set first.
        if (videoPlaylistHelper != null) {
            videoPlaylistHelper.load(provider, playlistId,
                    WeekByWeekUtils.getWeeklyContentUrl(selectedWeek), true, trackingAllowed);
        }
    }

    /**
     * Builds parallel guid and provider lists, carousel videos first and then non-null article
     * videos, and asks the status helper for those pairs. With no videos or no local user (id zero
     * or below), it destroys the status loader instead; a fragment that is being removed is
     * skipped.
     */
    public final void reloadVideoStatus() {
        if (isRemoving()) {
            return;
        }
        List<String> guids = new LinkedList<>();
        List<String> providers = new LinkedList<>();
        List<PregnancyFeed.VideoEntry> carouselVideos = this.carouselVideos;
        if (carouselVideos != null) {
            for (PregnancyFeed.VideoEntry ve : carouselVideos) {
                guids.add(ve.getGuid());
                providers.add(ve.getProvider());
            }
        }
        List<Video> videos = this.articleVideos;
        if (videos != null) {
            for (Video v : videos) {
                if (v != null) {
                    guids.add(v.getId());
                    providers.add(v.getProvider());
                }
            }
        }

        long userId = getCached().getLocalUserId();
        if (guids.isEmpty() || userId <= 0L) {
            LoaderUtils.destroyLoader(LoaderManager.getInstance(this), ID_VIDEO_STATUS);
        } else if (videoStatusHelper != null) {
            videoStatusHelper.load(userId,
                    providers.toArray(new String[providers.size()]),
                    guids.toArray(new String[guids.size()]));
        }
    }

    /**
     * selectedWeek is assigned first because loadVideoPlaylist, getContentStage and the date-range
     * code read it. Carousel videos and status from the old week are cleared before the new load.
     */
    public void selectWeek(int week, boolean forceRestart) {
        selectedWeek = week;

        int position = weekNavigationAdapter.setWeek(week);
        if (position != RecyclerView.NO_POSITION) {
            weekNavigationList.scrollToPosition(position);
        }
        setCarouselVideos(null);
        setVideoStatus(null);

        // A new scroll-tracking session starts only on forced restarts, that is, when the user
        // picks a week or retries.
        FeedScrollTracker ft = this.feedScrollTracker;
        if (ft != null) {
            if (forceRestart) {
                ft.onNewSession();
            }
        }
        // Load content of the selected week
        loadWeekContent(week, forceRestart);
    }

    /**
     * New week summary just has been resolved from a loader, let's embrace it.
     */
    public void bindWeekSummary(@Nullable NativeArticle article, @Nullable PregnancyWeekSummary summary) {
        // The header image changes only when the summary contains an article of this type. The
        // playlist is requested only for baby content, with a null provider and id when no article
        // arrived. A null summary resets the content, and a non-null one posts a
        // personalized-summary load.
        PregnancyWeekSummary.Article requiredArticle = getArticleForType(summary, contentType);

        String skinToneUrl = requiredArticle == null ? null : requiredArticle.getSecondaryImageUrl();

        if (requiredArticle != null) {
            skinToneImages = requiredArticle.getSkinToneImageList();
            setArticleImage(skinToneImages, skinToneUrl);
        }
        if (contentType == TYPE_BABY) {
            String playlistId = null;
            String playlistProvider = null;
            boolean trackingAllowed = true;
            if (article != null) {
                playlistId = article.getPlaylistId();
                playlistProvider = article.getPlaylistProvider();
                trackingAllowed = article.isTrackingAllowed();
            }
            loadVideoPlaylist(playlistProvider, playlistId, trackingAllowed);
        }

        if (summary == null) {
            // Reset content
            bindPersonalizedSummary(null);
        } else {
            messageHandler.requestSummaryLoad(summary, getBabyGender2(this.getAccountInfo()));
        }
    }

    /**
     * Set to the adapter videos received from carousels block.
     *
     * @param videos - list of videos.
     */
    public final void setCarouselVideos(List<PregnancyFeed.VideoEntry> videos) {
        // The list is kept so that bindPersonalizedSummary can give it to an adapter built later;
        // the video status is reloaded because the set of guids changed.
        carouselVideos = videos;
        BaseArticleAdapter adapter = articleAdapter;
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setVideoCarouselVideos(videos);
        }
        reloadVideoStatus();
    }

    /**
     * Video progress status to set to the adapter.
     *
     * @param videoProgress for the current logged in user.
     */
    public final void setVideoStatus(VideoStatus videoProgress) {
        // Kept for the same reason as carouselVideos: a later rebuild pushes it into the new
        // adapter.
        this.videoStatus = videoProgress;
        BaseArticleAdapter adapter = articleAdapter;
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setVideoStatus(videoProgress);
        }
    }

    /**
     * Only BannerAdsCallback instances receive requests; a null list is passed on as a null array.
     */
    public final void setBannerRequests(@Nullable AdsCallback adsCallback, @Nullable List<BannerAdRequest> requests) {
        if (adsCallback instanceof BannerAdsCallback) {
            BannerAdRequest[] array = null;
            if (requests != null) {
                array = requests.toArray(new BannerAdRequest[requests.size()]);
            }
            ((BannerAdsCallback) adsCallback).setRequests(array);
        }
    }

    /**
     * Any current snackbar is dismissed first, so a call with isError false just hides the
     * previous error. When isError is true, an indefinite snackbar with a retry action is shown.
     */
    public void showErrorSnackbar(boolean isError, String errorText) {
        dismissSnackbar();
        if (isError) {
            snackbar = SnackbarUtil.makeWithAction(
                    contentContainer,
                    errorText,
                    BaseTransientBottomBar.LENGTH_INDEFINITE,
                    R.color.secondary4_5,
                    R.string.retry,
                    new RetryClickListener(this));
            snackbar.show();
        }
    }

    /**
     * Only NativeAdsCallback instances receive ads; a null list is passed on as a null array,
     * which clears the slots.
     */
    public final void setNativeAds(@Nullable AdsCallback adsCallback, @Nullable List<PregnancyFeed.DFPAdEntry> dfpAds) {
        if (adsCallback instanceof NativeAdsCallback) {
            NativeAdsCallback callback = (NativeAdsCallback) adsCallback;
            PregnancyFeed.AbstractAdEntry[] array = null;
            if (dfpAds != null) {
                array = dfpAds.toArray(new PregnancyFeed.AbstractAdEntry[dfpAds.size()]);
            }
            callback.setAds(array);
        }
    }

    /**
     * Rebuilds the content from a personalized response and then starts the dependent loads.
     * Passing the same response object again does nothing. Passing null clears the state, and the
     * container stays empty until both an article and a response are present.
     */
    public void bindPersonalizedSummary(@Nullable PregnancyWeekPersonalizedSummaryLoader2.Response response) {
        if (personalizedResponse == response) {
            return;
        }
        // If previous response was not null then it's a refresh
        if (personalizedResponse != null) {
            // Remove all views from the content container, views will be added later.
            contentContainer.removeAllViews();
            contentContainer.setAdsCallback(null);
        }
        personalizedResponse = response;
        // Reset
        articleImageUrls = null;
        articleAdapter = null;
        NativeArticle a = article;
        if (a != null && response != null) {
            // Refresh correlator ID to make it the same for all ads
            getAdsCorrelatorProvider().refresh();
            PregnancyWeekSummary summary = response.getSummary();
            PregnancyWeekSummary.Article requiredArticle = getArticleForType(summary, contentType);
            Spannable[] paragraphs = getParagraphsForType(response, contentType);
            // Ads are shown only when there is content
            boolean viewsVisible = hasContent(requiredArticle, paragraphs);

            boolean trackingAllowed = a.isTrackingAllowed();
            BaseArticleBuilder builder = BuilderFactory
                    .getYourBabyBodyContentBuilder(requireActivity(),
                            summary.getWeek(),
                            requiredArticle,
                            paragraphs,
                            linkClickCallback,
                            imageListener,
                            videoListener,
                            lifecycleProvider,
                            trackingAllowed);
            builder.setContainer(contentContainer);
            builder.setVideoCarouselEnabled(contentType == TYPE_BABY);
            builder.setVideoCarouselCallback(cardCallback);
            setupArticleVideos(a, builder);
            setupSymptoms(summary, builder);

            if (builder instanceof ProductCarouselBuilder) {
                ((ProductCarouselBuilder) builder).setRecommendedProductsCallback(cardCallback);
                ((ProductCarouselBuilder) builder).setTrackingInfoProvider(cardCallback);
            }
            // Read available content from paragraphs.
            List<String> inlineImageUrls = new LinkedList<>();
            BaseNativeArticleFragment.readInlineImageUrls(paragraphs, inlineImageUrls);
            List<String> carouselUrls = new LinkedList<>();
            BaseNativeArticleFragment.readInlineProductCarouselUrls(paragraphs, carouselUrls);
            List<Video> videos = new LinkedList<>();
            BaseNativeArticleFragment.readInlineVideos(paragraphs, a, videos);
            // Obtain instance state
            builder.setRestoredInstanceState((Bundle) getStorage().remove(ADAPTER_STATE_KEY));
            // Build adapter which adds to the container all necessary views.
            articleAdapter = builder.build();

            // setCarouselVideos and setVideoStatus only reach the adapter that existed when they
            // ran, so results loaded before this build are pushed into the new adapter here.
            if (articleAdapter instanceof YouBabyBodyAdapter) {
                VideoAdapter adapter = (VideoAdapter) this.articleAdapter;
                adapter.setVideoCarouselVideos(this.carouselVideos);
                adapter.setVideoStatus(this.videoStatus);
            }
            if (articleAdapter instanceof TopTitleAdapter) {
                ((TopTitleAdapter) articleAdapter).setTitle(getActionBarTitle());
            }


            AccountInfo accountInfo = getAccountInfo();
            // The date range is set only when there is an account with a due date. The local
            // accountInfo here is the fresh getAccountInfo value, not the field.
            if (articleAdapter instanceof YouBabyBodyAdapter && dateRangeCalculator != null && accountInfo.hasAccount()) {
                // Week 2 is handled as week 1, and week 1 uses range type 2 while every other week
                // uses 1. For example, selectedWeek 2 gives effectiveWeek 1 and dateType 2, and
                // selectedWeek 10 gives 10 and 1.
                int effectiveWeek = selectedWeek == 2 ? 1 : selectedWeek;

                int dateType = effectiveWeek == 1 ? 2 : 1;

                ((YouBabyBodyAdapter) articleAdapter).setDateRange(dateRangeCalculator.getRange(accountInfo.getDueDate(), effectiveWeek, dateType));
            }
            // Keep image urls for the photo viewer.
            articleImageUrls = inlineImageUrls.toArray(new String[inlineImageUrls.size()]);
            // Load carousels
            messageHandler.requestProductCarousels(carouselUrls.toArray(new String[carouselUrls.size()]), trackingAllowed);
            trackScreenIfVisible();
            // Load videos
            List<Video> nativeVideos = new LinkedList<>();
            Video[] articleVideos = a.getVideos();
            // A VideoAdapter gets as many leading article videos as it supports, limited by the
            // array length. Any other adapter gets only the first article video, added after the
            // inline ones.
            if (articleAdapter instanceof VideoAdapter) {
                int loadVideos = Math.min(((VideoAdapter) articleAdapter).getSupportedArticleVideosCount(a), articleVideos.length);
                for (int i = 0; i < loadVideos; i++) {
                    nativeVideos.add(articleVideos[i]);
                }
            } else if (articleVideos.length > 0) {
                videos.add(articleVideos[0]);
            }
            nativeVideos.addAll(videos);
            // A video stays trackable only if both the video and the article allow tracking.
            for (Video v : nativeVideos) {
                v.setTrackingAllowed(v.isTrackingAllowed() && trackingAllowed);
            }
            Video[] arrayNativeArticleVideos = nativeVideos.toArray(new Video[nativeVideos.size()]);
            messageHandler.requestVideoLoad(arrayNativeArticleVideos);

            // The ads callback is attached before the ad load is posted, so delivered ads have
            // slots in the container.
            if (viewsVisible) {
                contentContainer.setAdsCallback((app.ui.widgets.AdSlotCallbacks) adsCallback);
                messageHandler.requestArticleLoad(adType, a);
            }
        }
    }

    /**
     * The image of the tone the user selected overrides the given URL; without an account no tone
     * id matches. An empty result hides and unbinds the header, and an unchanged URL is not
     * rebound.
     */
    public void setArticleImage(@Nullable List<SkinToneImage> images, String imageUrl) {
        if (images != null) {
            // Prefer the image of the skin tone selected by the user
            String selectedId = accountInfo.hasAccount() ? accountInfo.getSkinToneSelectedId() : "";
            for (SkinToneImage image : images) {
                if (image.getSkinToneId().equals(selectedId)) {
                    imageUrl = image.getSkinToneUrl();
                    break;
                }
            }
        }
        if (!TextUtils.equals(skinToneImageUrl, imageUrl)) {
            skinToneImageUrl = imageUrl;
            if (TextUtils.isEmpty(imageUrl)) {
                articleImageHolder.itemView.setVisibility(View.GONE);
                articleImageHolder.bind(null);
            } else {
                articleImageHolder.itemView.setVisibility(View.VISIBLE);
                articleImageHolder.bind(new Image().setLink(imageUrl));
                Log.e("BabyBodyTransition", "bind");
            }
        }
    }

    /**
     * Runs only with a context, the remote-config flag on, baby content and a
     * YourBabyBodyContentBuilder. It keeps at most the first article video.
     */
    public final void setupArticleVideos(@NonNull NativeArticle article, @NonNull BaseArticleBuilder builder) {
        final Context context = getContext();
        if (context != null && RemoteConfigReader.getProvider(context).isYourBabyVideosEnabled()
                && contentType == TYPE_BABY
                && builder instanceof YourBabyBodyContentBuilder) {
            Video[] videos = article.getVideos();
            if (videos != null) {
                articleVideos.clear();
                int loadVideos = Math.min(1, videos.length);
                for (int i = 0; i < loadVideos; i++) {
                    articleVideos.add(videos[i]);
                }
                // articleVideos changed, so the status request is rebuilt for the new guid set.
                reloadVideoStatus();

                YourBabyBodyContentBuilder ybb = (YourBabyBodyContentBuilder) builder;
                ybb.setPreviousBabyVideos(previousBabyVideos);
                ybb.setPreviousVideoErrors(previousVideoErrors);
                ybb.setVideos(this.articleVideos);

                // Without article videos the cached resolutions no longer apply and are dropped.
                // The builder received the same map objects, so it sees them emptied.
                if (loadVideos == 0) {
                    previousBabyVideos.clear();
                    previousVideoErrors.clear();
                }
            }
        }
    }

    /**
     * Symptoms are added only for body content built by a YourBodyBuilder, together with the
     * shared expand state.
     */
    public final void setupSymptoms(@NonNull PregnancyWeekSummary weekSummary, @NonNull BaseArticleBuilder builder) {
        if (contentType == TYPE_BODY && builder instanceof YourBodyBuilder) {
            ((YourBodyBuilder) builder).setSymptoms(weekSummary.getSymptoms(), cardCallback, adapterState);
        }
    }

    /**
     * Queues loader work as messages and hands each one to the matching fragment method when it is
     * handled. Each request type has its own message id, so cancelPendingMessages can drop all
     * four kinds.
     */
    public static class MessageHandler extends FragmentHandler<YourBabyBodyDetailsFragment> {
        private static final int ID_LOAD_SUMMARY = 0;
        private static final int ID_LOAD_CAROUSELS = 1;
        private static final int ID_LOAD_VIDEOS = 2;
        private static final int ID_RESTART_LOADER = 3;

        public MessageHandler(YourBabyBodyDetailsFragment fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(YourBabyBodyDetailsFragment fragment, Message msg) {
            switch (msg.what) {
                case ID_LOAD_SUMMARY:
                    fragment.restartPersonalizedSummaryLoader(msg.getData());
                    break;
                case ID_LOAD_CAROUSELS:
                    // arg1 carries the tracking flag encoded by requestProductCarousels as 1 or 0.
                    fragment.loadProductCarousels((String[]) msg.obj, msg.arg1 == 1);
                    break;
                case ID_LOAD_VIDEOS:
                    fragment.loadNativeVideos((Video[]) msg.obj);
                    break;
                case ID_RESTART_LOADER:
                    // arg1 is the ad type and obj the bundle built by requestArticleLoad.
                    fragment.restartLoaderForType(msg.arg1, (Bundle) msg.obj);
                    break;
            }
        }

        /**
         * Request summary loading.
         *
         * @param summary     - summary
         * @param babyGender  - baby gender.
         */
        public void requestSummaryLoad(@NonNull PregnancyWeekSummary summary, @Nullable String babyGender) {
            // Summary and gender travel in the message data bundle, which becomes the
            // personalized-summary loader's arguments.
            Bundle args = new Bundle(2);
            args.putParcelable(YourBabyBodyDetailsFragment.SUMMARY_KEY, summary);
            args.putString(YourBabyBodyDetailsFragment.BABY_GENDER_KEY, babyGender);
            Message message = obtainMessage(ID_LOAD_SUMMARY);
            message.setData(args);
            sendMessage(message);
        }

        /**
         * Request to load product carousels urls.
         *
         * @param carouselUrls    - url to set.
         * @param trackingAllowed - whether or not tracking is allowed.
         */
        public void requestProductCarousels(@NonNull String[] carouselUrls, boolean trackingAllowed) {
            sendMessage(obtainMessage(ID_LOAD_CAROUSELS, trackingAllowed ? 1 : 0, 0, carouselUrls));
        }

        /**
         * Request to load videos.
         *
         * @param videos - videos to load.
         */
        public void requestVideoLoad(@NonNull Video[] videos) {
            sendMessage(obtainMessage(ID_LOAD_VIDEOS, videos));
        }

        /**
         * Request to restart the ads loader for the given advertising type
         *
         * @param adSlotId - type.
         * @param article  - article the ads are requested for.
         */
        public void requestArticleLoad(int adSlotId, @NonNull NativeArticle article) {
            Bundle args = new Bundle(1);
            args.putParcelable(YourBabyBodyDetailsFragment.ARTICLE_KEY, article);
            // The value passed in is the fragment's adType, which restartLoaderForType uses to
            // pick the ad loader.
            sendMessage(obtainMessage(ID_RESTART_LOADER, adSlotId, 0, args));
        }

        /**
         * Cancel all unprocessed messages.
         */
        public void cancelPendingMessages() {
            removeMessages(ID_LOAD_SUMMARY);
            removeMessages(ID_LOAD_CAROUSELS);
            removeMessages(ID_LOAD_VIDEOS);
            removeMessages(ID_RESTART_LOADER);
        }
    }

    /**
     * One callback object handles tracking names, the ad unit, product, video and review clicks,
     * card expansion and ad closing; it is passed to builders and ad callbacks, so all of them
     * report under the same section and screen.
     */
    public final WeekByWeekBuilder.CallbackAdapter cardCallback =
            new WeekByWeekBuilder.CallbackAdapter() {
                @Override
                public String getSection() {
                    return YourBabyBodyDetailsFragment.this.getTrackingSection();
                }

                @Override
                public String getScreen() {
                    return YourBabyBodyDetailsFragment.this.getTrackingScreen();
                }

                @Override
                public String getAdUnitId() {
                    // The article may still be null here.
                    return Ad.createNativeArticlesUnitId(article);
                }

                @Override
                public boolean isTrackingAllowed() {
                    return YourBabyBodyDetailsFragment.this.isTrackingAllowed();
                }

                @Override
                public void trackSymptomReadMore() {
                    if (isTrackingAllowed()) {
                        getTrackingManager().trackCommonSymptomsReadMore(getSection(), getScreen());
                    }
                }

                @Override
                public void trackSymptomViewDetails() {
                    if (isTrackingAllowed()) {
                        getTrackingManager().trackCommonSymptomsExpand(getSection(), getScreen());
                    }
                }

                @Override
                public void onProductClick(@NonNull View view, @NonNull NativeArticle carousel, @NonNull NativeProduct product, int position) {
                    // The host article's page id and the carousel's page id go into the tracking
                    // info that is appended to the product URL before it is opened.
                    final String carouselPageId = article == null ? null : article.getPageId();
                    ProductTrackingInfo info =
                            new ProductTrackingInfo(product.getId(), position, carouselPageId, carousel.getPageId());
                    String productUrl = RecommendedProductsTrackingManager.updateProductUrl(
                            YourBabyBodyDetailsFragment.this.getContext(), product.getUrl(), info);

                    openWebLink(product.getTitle(), productUrl);
                }

                @Override
                public void onProductAddToRegistryClick(@NonNull View view, @NonNull NativeArticle carousel, @NonNull NativeProduct product, int position) {
                    openWebLink(product.getTitle(), product.getAddToRegistryUrl());
                }

                @Override
                public void onProductSeeAll(@NonNull View view, @NonNull NativeArticle carousel) {
                    // Opens the carousel's own link in ArticleActivity with section and sub-source
                    // tracking extras.
                    Intent intent = new Intent(view.getContext(), ArticleActivity.class);
                    intent.setData(Uri.parse(carousel.getLink()));
                    // Add required tracking parameters to be received within the recipient activity
                    Bundle trackingArgs = BaseNativeArticleFragment
                            .addTrackingData(new Bundle(3), getSection(), null,
                                    YourBabyBodyDetailsFragment.this.getTrackingSubSource());
                    intent.putExtras(trackingArgs);
                    YourBabyBodyDetailsFragment.this.startActivity(intent);
                }

                @Override
                public void onVideoClick(@NonNull View view, @NonNull ArrayList<PregnancyFeed.Entry> entries, int position, boolean isCarousel) {
                    // start video player
                    Context context = view.getContext();
                    // The implicit view intent is limited to this app's package, so only the app's
                    // own playlist screen handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(context.getPackageName());
                    intent.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);

                    Bundle videoArgs = new Bundle();
                    VideoActivity.putTrackingParams(videoArgs, getSection(), getScreen(), "Video_carousel");

                    // Ad extras are built only when an article is loaded; the ad unit id is
                    // created either way.
                    final NativeArticle article = YourBabyBodyDetailsFragment.this.article;
                    Bundle adExtras = article != null ? AdManager.buildNativeArticleAdExtras(article) : null;
                    String adsUnitId = Ad.createNativeArticlesUnitId(article);
                    VideoActivity.putAdsExtras(videoArgs, adsUnitId, adExtras);
                    VideoActivity.putPlaylist(videoArgs, position, entries);

                    intent.putExtras(videoArgs);

                    YourBabyBodyDetailsFragment.this.startActivity(intent);
                }

                @Override
                public void onExpandCard(@NonNull View view, int expandedPosition, int rowIndex, boolean isExpanded) {
                    // Recording the expansion lets it survive instance saving and later rebuilds
                    // of the same week.
                    adapterState.setExpanded(expandedPosition, isExpanded);

                    super.onExpandCard(view, expandedPosition, rowIndex, isExpanded);
                }

                @Override
                public void onCloseBannerAd(@NonNull BannerAdRequest request) {
                    trackHideAd();
                }

                @Override
                public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry entry) {
                    trackHideAd();
                }

                @Override
                public void onProductReviewClick(@NonNull View view, @NonNull ProductCommunityReview productReview) {
                    openLink(productReview.getLink());
                }

                @Override
                public void onContentUrlClick(@NonNull View v, @NonNull String url) {
                    openLink(url);
                }

                // Both ad-close callbacks track a hide-ad tap, but only when tracking is allowed
                // for the article.
                private void trackHideAd() {
                    if (isTrackingAllowed()) {
                        getTrackingManager().trackTapHideAd(getSection(), getScreen());
                    }
                }
            };

    /**
     * Tapping the week already shown does nothing. Otherwise the card state is cleared and screen
     * tracking stopped before the forced reload of the new week, and the selection is tracked
     * under the baby or body event.
     */
    public final YourBabyBodyWeekNavigationAdapter.Callback weekNavigationCallback =
            new YourBabyBodyWeekNavigationAdapter.Callback() {
                @Override
                public void onSelectWeek(int week) {
                    if (selectedWeek != week) {
                        adapterState.clear();
                        stopScreenTracking();
                        selectWeek(week, true);
                        if (isTrackingAllowed()) {
                            if (contentType == TYPE_BABY) {
                                getTrackingManager().trackYourBabySelectWeek();
                            } else if (contentType == TYPE_BODY) {
                                getTrackingManager().trackYourBodySelectWeek();
                            }
                        }
                    }
                }
            };

    /**
     * Like getBabyName, this gives null when personalization is off, so the summary is then loaded
     * without a gender.
     */
    public static String getBabyGender2(@NonNull AccountInfo accountInfo) {
        return isPersonalizationEnabled(accountInfo) ?
                accountInfo.getBabyGender() : null;
    }

    /**
     * Reloads the summary only when a week summary exists and the gender actually changed; the
     * field is updated first, so repeated account events with the same gender do nothing.
     */
    public final void refreshBabyGender(AccountInfo accountInfo) {
        PregnancyWeekSummary summary = weekSummary;
        if (summary != null) {
            String oldBabyGender = babyGender;
            String newBabyGender = getBabyGender2(accountInfo);
            if (!TextUtils.equals(oldBabyGender, newBabyGender)) {
                babyGender = newBabyGender;
                messageHandler.requestSummaryLoad(summary, newBabyGender);
            }
        }
    }

    /**
     * Account events are ignored while the fragment has no host.
     */
    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cachedUserData) {
        if (getHost() != null) {
            refreshBabyGender(accountInfo);
        }
    }

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo accountInfo) {
        if (getHost() != null) {
            refreshBabyGender(accountInfo);
        }
    }

    /**
     * An empty anchor does nothing. A leading '#' is removed and the tap is tracked. The first
     * direct child whose anchor tag matches is scrolled to, at its top minus its top margin; for
     * example, "#tips" matching a child at y 840 with margin 16 scrolls to 824.
     */
    public final void scrollToAnchor(@Nullable String anchor) {
        if (TextUtils.isEmpty(anchor)) {
            return;
        }
        if (isTrackingAllowed()) {
            getTrackingManager().trackTapAnchorLink(
                    cardCallback.getSection(), this.article, null);
        }
        if (anchor.startsWith("#")) {
            anchor = anchor.substring(1);
        }
        new StringBuilder().append("open anchor link: ").append(anchor);
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View child = contentContainer.getChildAt(i);
            if (child == null) {
                continue;
            }
            Object o = child.getTag(R.id.native_article_view_anchor);
            if (o != null && TextUtils.equals(o.toString(), anchor)) {
                int y = (int) child.getY();
                if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    y -= ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin;
                }
                scrollContainer.smoothScrollTo(0, y);
                break;
            }
        }
    }

    /**
     * Link taps in paragraphs go through openArticleLink to openLink.
     */
    public final ClickableSpanCallback linkClickCallback = this::openArticleLink;

    /**
     * A link with no scheme that starts with '#' scrolls within the page. Any other link becomes
     * an intent from UriOpenHelper, using custom tabs when a provider exists; when no intent can
     * be built, nothing opens.
     */
    public void openLink(@NonNull String link) {
        if (Uri.parse(link).getScheme() == null && link.startsWith("#")) {
            scrollToAnchor(link);
        } else {
            ChromeCustomTabs.ChromeCustomTabsProvider provider = this.customTabsProvider;
            ChromeCustomTabs tabs = provider != null ? provider.getCustomTabs() : null;
            Intent intent = UriOpenHelper.getInstance().uri(link).trackingProvider(this)
                    .customTabs(tabs).build(requireContext());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Tries custom tabs first; when launchUri returns false, the link opens in the in-app web
     * view, which copies this fragment's tracking and shows the given title.
     */
    public void openWebLink(@Nullable String title, @NonNull String link) {
        ChromeCustomTabs customTabs = getCustomTabs();
        if (!customTabs.launchUri(Uri.parse(link))) {
            WebViewLauncher launcher = new WebViewLauncher();
            launcher.copyTrackingFrom(this);
            launcher.title = title;
            launcher.url = link;
            launcher.launch(requireContext());
        }
    }

    private void openArticleLink(View v, String link) {
        openLink(link);
    }

    /**
     * Opens the photo viewer over all inline image URLs, starting at the tapped one; when the
     * build found no inline images, the tapped URL alone is shown at position 0. The action-bar
     * title is passed as the page id.
     */
    public final ArticleImageListener imageListener =
            new ArticleImageListener() {
                @Override
                public void onExpandImage(@NonNull View v, @NonNull String image) {

                    CharSequence pageId = getActionBarTitle();

                    int position = 0;
                    String images[];
                    if (articleImageUrls != null && articleImageUrls.length > 0) {
                        images = articleImageUrls;
                        position = indexOfUrl(articleImageUrls, image);
                    } else {
                        images = new String[1];
                        images[0] = image;
                    }
                    Intent intent = new Intent(v.getContext(), CommunityPhotosActivity.class);
                    Bundle args = new Bundle(3);
                    CommunityPhotosActivity.putPhotoArgs(args, pageId != null ? pageId.toString() : null, position, images);
                    intent.putExtras(args);
                    startActivity(intent);
                }

                // Linear search that returns the first exact match, or -1 when the URL is absent.
                public final int indexOfUrl(String[] all, String imageUrl) {
                    for (int i = 0, len = all.length; i < len; i++) {
                        String cur = all[i];
                        if (cur.equals(imageUrl)) {
                            return i;
                        }
                    }
                    return -1;
                }
            };

    public final ArticleVideoListener videoListener = YourBabyBodyDetailsFragment.this::openArticleVideo;

    /**
     * Without an account, it requests the auth prompt and shows nothing. With tone data, it hides
     * the tooltip and shows the dialog unless one with this tag already exists. Without tone data,
     * it shows the no-internet error.
     */
    public final void showSkinTonePicker(@NonNull String tag) {
        AccountInfo accountInfo = getAccountInfo();
        if (!accountInfo.hasAccount()) {
            requestAuthPrompt(1, null);
            return;
        }
        Bundle args = null;
        final FragmentManager fm = getChildFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(tag);

        if (tonePicker != null) {
            if (skinTonePickerTooltip.isTooltipVisible(tooltipContainer)) {
                skinTonePickerTooltip.hideTooltip(tooltipContainer);
            }
            if (df == null) {
                args = new Bundle(1);
                args.putParcelable("SkinTone", tonePicker);
                df = new SkinTonePickerDialogFragment();
                df.setArguments(args);
                df.show(fm, tag);
            }
        } else {
            showErrorSnackbar(true, getString(R.string.error_no_internet));
        }
    }

    private void showSkinTonePickerDialog(View v) {
        showSkinTonePicker(SkinTonePickerDialogFragment.TAG);
    }

    /**
     * Rebinds the header from the stored tone images with an empty fallback URL, so the newly
     * selected tone's image is shown or the header is hidden. It also sends a local broadcast with
     * PregnancySummaryFragment's skin-tone action.
     */
    @Override
    public void onSkinToneSet() {
        if (isTrackingAllowed()) {
            getTrackingManager().trackSkinToneTap(cardCallback.getSection(), cardCallback.getScreen());
        }

        setArticleImage(skinToneImages, "");
        broadcastManager.sendBroadcast(new Intent(PregnancySummaryFragment.ACTION_SKIN_TONE));
    }

    /**
     * The same listener is returned for every position.
     */
    @Override
    public SkinTonePickerDialogFragment.OnSkinToneSetListener getOnSkinToneSetListener(int position) {
        return this;
    }

    /**
     * Retries only while the fragment is resumed, clearing the snackbar reference and reloading
     * the selected week with a forced loader restart.
     */
    public static class RetryClickListener extends WeakSnackbarActionClickListener<YourBabyBodyDetailsFragment> {

        public RetryClickListener(YourBabyBodyDetailsFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(View v, @NonNull YourBabyBodyDetailsFragment fragment) {
            if (fragment.isResumed()) {
                fragment.snackbar = null;
                fragment.loadWeekContent(fragment.selectedWeek, true);
            }
        }
    }

    public void restartPersonalizedSummaryLoader(@NonNull Bundle args) {
        final LoaderManager lm = LoaderManager.getInstance(YourBabyBodyDetailsFragment.this);
        lm.restartLoader(ID_SUMMARY, args,
                personalizedSummaryLoaderCallbacks);
    }

    /**
     * Starts one loader per URL, up to 100, each with the account, its URL and the tracking flag;
     * restartLoader drops results left under the same id by the previous week.
     */
    public void loadProductCarousels(@NonNull String[] carouselsUrls, boolean trackingAllowed) {
        Account account = getCached().getAccount();
        LoaderManager lm = LoaderManager.getInstance(this);
        int loadersCount = Math.min(carouselsUrls.length, 100);

        for (int i = 0; i < loadersCount; i++) {
            String url = carouselsUrls[i];
            Bundle args = new Bundle(2);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            args.putString(PRODUCTS_URL_KEY, url);
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);

            lm.restartLoader(ID_CAROUSELS + i, args, productCarouselLoaderCallbacks);
        }
    }

    /**
     * Load videos.
     *
     * @param videos - videos config to load.
     */
    public void loadNativeVideos(@NonNull Video[] videos) {
        // Starts up to 100 video loaders, one per index. An existing VideoLoader is restarted only
        // when the video id, provider or tracking flag differs; otherwise initLoader keeps its
        // result. For example, index 0 going from video "a" to "b" restarts loader 157.
        LoaderManager lm = LoaderManager.getInstance(this);
        int loadersCount = Math.min(videos.length, 100);
        for (int i = 0; i < loadersCount; i++) {
            Video v = videos[i];
            Bundle args = new Bundle(1);
            args.putParcelable(VIDEO_CONFIG_KEY, v);

            int loaderId = ID_ASYNC_VIDEOS + i;
            Loader<?> loader = lm.getLoader(loaderId);
            if (loader instanceof VideoLoader) {
                VideoLoader vl = (VideoLoader) loader;
                if (!ObjectsCompat.equals(v.getId(), vl.getVideoId())
                        || !ObjectsCompat.equals(v.getProvider(), vl.getProvider())
                        || v.isTrackingAllowed() != vl.isTrackingAllowed()) {
                    // Video or tracking info has changed, need to refetch a video with another config
                    lm.restartLoader(loaderId, args, videoLoaderCallbacks);
                    continue;
                }
            }
            lm.initLoader(loaderId, args, videoLoaderCallbacks);
        }
    }

    /**
     * The article and tone-picker loaders always move together; skipCache decides whether both are
     * restarted or existing results are reused.
     */
    public final void loadWeekContent(int week, boolean skipCache) {
        final Bundle args = buildLoaderArgs(week);
        final LoaderManager lm = LoaderManager.getInstance(this);
        if (skipCache) {
            lm.restartLoader(ID_ARTICLE, args, articleLoaderCallbacks);
            // Restart tone picker loader
            lm.restartLoader(ID_SKIN_TONE_PICKER, args, tonePickerLoaderCallbacks);
        } else {
            lm.initLoader(ID_ARTICLE, args, articleLoaderCallbacks);
            lm.initLoader(ID_SKIN_TONE_PICKER, args, tonePickerLoaderCallbacks);
        }
    }

    /**
     * Resolves the correct article to work with depending on the content type.
     *
     * @param summary - week summary
     * @param type    - content type.
     * @return corresponding article to work with.
     */
    @Nullable
    public final PregnancyWeekSummary.Article getArticleForType(@Nullable PregnancyWeekSummary summary, int type) {
        // A null summary gives null before the type check, so an unsupported type throws only when
        // a summary exists.
        if (summary == null) {
            return null;
        }
        switch (type) {
            case TYPE_BABY:
                return summary.getBaby();
            case TYPE_BODY:
                return summary.getBody();
            default:
                throw new UnsupportedOperationException("Not supported type: " + type);
        }
    }

    /**
     * Resolves the content stage of the selected week.
     *
     * @return string.
     */
    @NonNull
    public final String getContentStage() {
        // AdManager builds the stage string from the adjusted week, so selectedWeek 1 and 2 give
        // the same stage.
        int week = selectedWeek;
        // Week 1 is reported as week 2
        if (week == 1) {
            week = 2;
        }
        return AdManager.buildContentStagePregnancy(week);
    }


    /**
     * Resolves the correct paragraphs array to work with depending on the content type.
     *
     * @param response    - response.
     * @param contentType - content type.
     * @return an array of content.
     */
    public final Spannable[] getParagraphsForType(
            @NonNull PregnancyWeekPersonalizedSummaryLoader2.Response response,
            int contentType) {
        switch (contentType) {
            case TYPE_BABY:
                return response.getBabyParagraphs();
            case TYPE_BODY:
                return response.getBodyParagraphs();
            default:
                throw new UnsupportedOperationException("Not supported type: " + contentType);
        }
    }

    /**
     * True when there is at least one paragraph; zero paragraphs means no ads are attached or
     * requested.
     */
    public final boolean hasContent(@NonNull PregnancyWeekSummary.Article article,
                                    @NonNull Spannable[] paragraphs) {
        return paragraphs.length > 0;
    }

    @Nullable
    public Correlator getAdsCorrelator() {
        return getAdsCorrelatorProvider().get();
    }

    @NonNull
    public CorrelatorProvider getAdsCorrelatorProvider() {
        // Created on first use and then reused, so refresh in bindPersonalizedSummary and get in
        // ad requests act on the same provider.
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(this);
        }
        return correlatorProvider;
    }

    /**
     * Starts the video player for an inline article video with the sponsored flag,
     * "Inline_article" tracking and ad extras for the current article; the extras are null without
     * an article.
     */
    public final void openVideo(PregnancyFeed.VideoEntry video) {
        Bundle b = new Bundle();
        NativeArticle article = this.article;
        final boolean isSponsored = AdUtils.isSponsoredArticle(article);
        VideoActivity.fromNativeVideo(b, video, isSponsored);
        VideoActivity.putTrackingParams(b, cardCallback.getSection(), cardCallback.getScreen(), "Inline_article");
        Context context = getContext();
        Bundle adExtras = article != null ? AdManager.buildNativeArticleAdExtras(article) : null;
        String adsUnitId = Ad.createNativeArticlesUnitId(article);
        VideoActivity.putAdsExtras(b, adsUnitId, adExtras);

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void openArticleVideo(View v, PregnancyFeed.VideoEntry videoEntry) {
        openVideo(videoEntry);
    }

    /**
     * Last status delivered by the status helper; bindPersonalizedSummary passes it to each new
     * adapter.
     */
    public VideoStatus videoStatus;

    /**
     * Playlist videos for the week; cleared in selectWeek and set when the playlist helper
     * delivers.
     */
    @Nullable
    public List<PregnancyFeed.VideoEntry> carouselVideos;
    /**
     * Created in onCreate; holds at most one article video, chosen in setupArticleVideos.
     */
    @Nullable
    public List<Video> articleVideos;
    /**
     * Resolved videos by index from setResolvedVideo; kept across rebuilds and passed to the
     * builder.
     */
    @Nullable
    public SparseArrayCompat<PregnancyFeed.VideoEntry> previousBabyVideos;
    @Nullable
    public SparseBooleanArray previousVideoErrors;
    public VideoPlaylistLoader.Helper videoPlaylistHelper;
    @Nullable
    public VideoStatusLoader.Helper videoStatusHelper;

    /**
     * Last bound response, compared by reference in bindPersonalizedSummary.
     */
    public PregnancyWeekPersonalizedSummaryLoader2.Response personalizedResponse;

    /**
     * Used as the content adapter's title and as the photo viewer's page id.
     */
    public CharSequence getActionBarTitle() {
        return UIUtils.getSupportActionBar(getActivity()).getTitle();
    }

    public void setProgressEnabled(boolean showProgress) {
        // INVISIBLE hides the progress view but keeps its layout space.
        progressView.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Dismisses only a bar that is shown or queued, and always drops the reference.
     */
    public final void dismissSnackbar() {
        if (snackbar != null) {
            if (snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            snackbar = null;
        }
    }

    /**
     * Runs once per fragment instance. The video caches created here outlive view recreation, and
     * adStrategy must exist before onViewCreated builds the native ad callback. The feed scroll
     * tracker was created in onAttach.
     */
    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        restoreAdapterState(savedState);
        Context context = requireContext();
        adStrategy = NativeAdStrategyProvider.getABTestVersion(context, BitmapShaders.forFragment(this));
        feedScrollTracker.onCreate(savedState);

        Bundle args = requireArguments();
        contentType = args.getInt(YourBabyBodyDetailsFragment.TYPE_KEY);
        // A restored fragment keeps its saved initial week, so handleBackPress keeps comparing
        // against the week the fragment was opened with.
        initialWeek = savedState == null ?
                args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY) :
                savedState.getInt(YourBabyBodyDetailsFragment.INITIAL_WEEK_KEY);
        currentPregnancyWeek = new PregnancyController(getAccountInfo().getDueDateSafe()).getPregnancyWeekRaw();
        dateRangeCalculator = new DateRangeCalculator(context);
        articleVideos = new LinkedList<>();
        previousBabyVideos = new SparseArrayCompat<>();
        previousVideoErrors = new SparseBooleanArray();
        accountInfo = AccountManagerHelper.getAccountInfo(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_your_baby_body, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The inflated toolbar goes to the parent's toolbar handler from onAttach.
        childToolbarHandler.attachToolbar(toolbar);

        return view;
    }

    /**
     * The order of steps matters. adType and the design flag are read before createAdCallback,
     * which reads the flag field. Both video helpers and messageHandler exist before selectWeek,
     * which reaches reloadVideoStatus and starts loaders whose callbacks use them.
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedState) {
        super.onViewCreated(v, savedState);

        View articleImageContainer = v.findViewById(R.id.native_article_image);
        articleImageHolder = new YourBabyBodyArticleImageViewHolder(articleImageContainer, lifecycleProvider, sharedElementListener);

        skinTonePickerButton = v.findViewById(R.id.imgv_skin_tone_picker);
        scrollContainer = v.findViewById(R.id.scroll_container);
        AdUtils.fixFocus(scrollContainer);
        contentContainer = scrollContainer.findViewById(R.id.content_container);
        progressView = v.findViewById(android.R.id.progress);

        CollapsingToolbarLayout collapsingToolbar = v.findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbarPainter = ToolbarPainter.getInstance(collapsingToolbar, toolbar);
        appBar = v.findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(toolbarPainter);

        Context context = v.getContext();

        weekNavigationList = v.findViewById(R.id.action_bar_header_week_navigation);
        weekNavigationAdapter = new YourBabyBodyWeekNavigationAdapter(context, weekNavigationCallback);
        weekNavigationList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        weekNavigationList.setAdapter(weekNavigationAdapter);


        adType = RemoteConfigReader.getProvider(context).getYourBabyBodyAdType();
        bannerNativeDesignAdsEnabled = RemoteConfigReader.isSetting49Enabled(context);
        adsCallback = createAdCallback(adType, context);

        addOnBackPressedCallback(this::handleBackPress);

        locationProvider = LocationProviderFragment.get(this);

        // Saved state wins over arguments for the week; with neither, week 1 is shown.
        Bundle args = savedState == null ? requireArguments() : savedState;
        int week = args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, 1);
        babyGender = getBabyGender2(getAccountInfo());
        messageHandler = new MessageHandler(this);
        LoaderManager lm = LoaderManager.getInstance(this);
        videoPlaylistHelper = new VideoPlaylistLoader.Helper(context, lm, ID_VIDEO_PLAYLIST) {
            @Override
            public void onVideos(@Nullable ArrayList<PregnancyFeed.VideoEntry> videos) {
                setCarouselVideos(videos);
            }
        };
        videoStatusHelper = new VideoStatusLoader.Helper(context, lm, ID_VIDEO_STATUS) {
            @Override
            public void onVideoStatus(@Nullable VideoStatus videoProgress) {
                setVideoStatus(videoProgress);
            }
        };

        // The image passed in the arguments belongs to the initial week, so it is bound only when
        // that week is shown.
        if (week == initialWeek) {
            skinToneImages = requireArguments().getParcelableArrayList(SKIN_TONE_IMAGE_URLS_KEY);
            String imageUrl = requireArguments().getString(IMAGE_URL_KEY);
            setArticleImage(skinToneImages, imageUrl);
        }

        selectWeek(week, false);

        skinTonePickerButton.setOnClickListener(this::showSkinTonePickerDialog);

        // Only body content shows the skin-tone button and its tooltip.
        if (contentType == TYPE_BODY) {
            setupSkinTonePickerTooltip(v);
            skinTonePickerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets view holders and ad callbacks subscribe to this fragment's lifecycle through
     * lifecycleObserver.
     */
    public final ViewLifecycleProvider lifecycleProvider = new ViewLifecycleProvider() {
        @Override
        public void registerLifecycleListener(ViewLifecycleProvider.Listener lifecycleListener) {
            lifecycleObserver.addObserver(lifecycleListener);
        }

        @Override
        public void unregisterLifecycleListener(ViewLifecycleProvider.Listener lifecycleListener) {
            lifecycleObserver.deleteObserver(lifecycleListener);
        }
    };

    /**
     * Banner type gets a banner callback. Otherwise the design flag picks the native-design
     * callback or the plain native callback, which is the only kind built with adStrategy. Each
     * closes ads through cardCallback.
     */
    public final AdsCallback createAdCallback(int adType, @NonNull Context context) {
        AdsCallback callback;
        if (adType == AD_TYPE_BANNER) {
            YourBabyBodyBannerAdCallback c = new YourBabyBodyBannerAdCallback(context, lifecycleProvider);
            c.setOnBannerAdCloseListener(cardCallback);
            callback = c;
        } else {
            if (bannerNativeDesignAdsEnabled) {
                YourBabyBodyNativeGuidedDesignsAdCallback c = new YourBabyBodyNativeGuidedDesignsAdCallback(context, lifecycleProvider);
                c.setOnBannerAdCloseListener(cardCallback);
                callback = c;
            } else {
                YourBabyBodyNativeAdCallback c = new YourBabyBodyNativeAdCallback(context, adStrategy);
                c.setOnNativeAdCloseListener(cardCallback);
                callback = c;
            }
        }

        return callback;
    }

    /**
     * Creating the loader shows progress and hides any error. When the result arrives with no
     * data, the loader is destroyed so the next initLoader loads again instead of re-delivering
     * the failure. Progress is then hidden, and an error with the response message is shown when
     * no picker arrived.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<TonePicker>> tonePickerLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<TonePicker>>() {
        @Override
        public Loader<LoaderResponse<TonePicker>> onCreateLoader(int id, Bundle args) {
            setProgressEnabled(true);
            showErrorSnackbar(false, null);
            final Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            Loader<LoaderResponse<TonePicker>> loader = null;
            switch (id) {
                case ID_SKIN_TONE_PICKER:
                    loader = new SkinTonePickerLoader(requireContext(), account);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<TonePicker>> loader, LoaderResponse<TonePicker> response) {
            tonePicker = response.getData();

            if (YourBabyBodyDetailsFragment.this.getHost() != null) {
                if (tonePicker == null) {
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(YourBabyBodyDetailsFragment.this), loader.getId());
                }
            }

            setProgressEnabled(false);
            showErrorSnackbar(tonePicker == null, response.getMessage());
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<TonePicker>> loader) {
        }
    };

    /**
     * Binds only when the delivered article differs by reference from the current one, so a
     * re-delivered result does not rebuild. A null article is also bound, which resets the
     * content, and the loader is destroyed so a later initLoader fetches again.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>> articleLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>>() {
                @Override
                public Loader<LoaderResponse<NativeArticle>> onCreateLoader(int id, Bundle args) {
                    setProgressEnabled(true);
                    showErrorSnackbar(false, null);
                    final Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    Loader<LoaderResponse<NativeArticle>> loader = null;
                    switch (id) {
                        case ID_ARTICLE:
                            loader = new PregnancyWeekSummaryLoader2(requireContext(), account,
                                    args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY),
                                    0,
                                    getAccountInfo().getBabyGender(),
                                    args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, Long.MIN_VALUE));
                            break;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<NativeArticle>> loader, LoaderResponse<NativeArticle> response) {
                    final NativeArticle data = response.getData();

                    if (YourBabyBodyDetailsFragment.this.getHost() != null) {
                        if (article != data) {
                            article = data;
                            weekSummary = data == null ? null : data.getPregnancyWeekSummary();
                            bindWeekSummary(article, weekSummary);
                        }
                    }

                    if (YourBabyBodyDetailsFragment.this.getHost() != null) {
                        if (data == null) {
                            LoaderUtils.destroyLoader(LoaderManager.getInstance(YourBabyBodyDetailsFragment.this), loader.getId());
                        }
                    }

                    setProgressEnabled(false);
                    showErrorSnackbar(data == null, response.getMessage());
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<NativeArticle>> loader) {
                }
            };

    /**
     * Binds every delivered result, including null, which resets the content. The loader is
     * destroyed after an exception, and an error snackbar appears when no data arrived.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response>> personalizedSummaryLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response>>() {
        @Override
        public Loader<LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response>> onCreateLoader(int id, Bundle args) {
            setProgressEnabled(true);
            showErrorSnackbar(false, null);

            Loader<LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response>> loader = null;
            switch (id) {
                case ID_SUMMARY:
                    loader = new PregnancyWeekPersonalizedSummaryLoader2(
                            requireContext(),
                            (PregnancyWeekSummary) args.getParcelable(SUMMARY_KEY),
                            args.getString(BABY_GENDER_KEY));
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response>> loader, LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response> response) {
            final PregnancyWeekPersonalizedSummaryLoader2.Response data = response.getData();

            if (YourBabyBodyDetailsFragment.this.getHost() != null) {
                bindPersonalizedSummary(data);
                if (response.getException() != null) {
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(YourBabyBodyDetailsFragment.this), loader.getId());
                }
            }

            setProgressEnabled(false);
            showErrorSnackbar(data == null, response.getMessage());
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response>> loader) {
        }
    };
    /**
     * Ids outside 106 to 156 are ignored; an ad error destroys that carousel's ad loader.
     */
    public final RecommendedProductAdLoaderCallback.Listener carouselAdListener = new RecommendedProductAdLoaderCallback.Listener() {
        @Override
        public void onAds(int id, @Nullable List<PregnancyFeed.DFPAdEntry> ads) {
            if (id >= ID_CAROUSEL_ADS_NEAR && id <= ID_CAROUSEL_ADS_NEAR + 50) {
                setCarouselAds(id - ID_CAROUSEL_ADS_NEAR, ads);
            }
        }

        @Override
        public void onError(int id, @NonNull Exception e) {
            LoaderUtils.destroyLoader(LoaderManager.getInstance(YourBabyBodyDetailsFragment.this), id);
        }
    };
    /**
     * A result with an exception is ignored, so the carousel neither updates nor resets; otherwise
     * the product, possibly null, goes to setRecommendedProducts at index id - 5.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>> productCarouselLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<NativeArticle>>() {
        @Override
        public Loader<LoaderResponse<NativeArticle>> onCreateLoader(int id, Bundle args) {
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            String url = args.getString(PRODUCTS_URL_KEY);
            boolean trackingAllowed = args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
            Loader<LoaderResponse<NativeArticle>> loader = null;

            // Load carousels
            if (id >= ID_CAROUSELS && id <= ID_CAROUSELS + 100) {
                loader = new RecommendedProductsArticleLoader(getContext(), account, url, trackingAllowed);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<NativeArticle>> loader, LoaderResponse<NativeArticle> response) {
            int id = loader.getId();

            if (id >= ID_CAROUSELS && id <= ID_CAROUSELS + 100) {
                NativeArticle product = response.getData();

                if (response.getException() == null) {
                    setRecommendedProducts(id - ID_CAROUSELS, product);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<NativeArticle>> loader) {

        }
    };
    /**
     * A null resolved video is reported as an error for its index.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>> videoLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>>() {
        @Override
        public Loader<LoaderResponse<PregnancyFeed.VideoEntry>> onCreateLoader(int id, Bundle args) {
            Video video = args.getParcelable(VIDEO_CONFIG_KEY);
            Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader = null;
            if (id >= ID_ASYNC_VIDEOS && id <= ID_ASYNC_VIDEOS + 100 && video != null) {
                loader = new VideoLoader(requireContext(), video.getProvider(), video.getId(),
                        video.getVideoShareUrl(), video.isTrackingAllowed());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader,
                                   LoaderResponse<PregnancyFeed.VideoEntry> response) {
            int id = loader.getId();
            if (id >= ID_ASYNC_VIDEOS && id <= ID_ASYNC_VIDEOS + 100) {
                PregnancyFeed.VideoEntry video = response.getData();
                setResolvedVideo(id - ID_ASYNC_VIDEOS, video, video == null);
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader) {
        }
    };
    /**
     * Builds one native request for all slots, with AdChoices placement, cover media on every slot
     * when the strategy supports it, and per-slot targeting at the same index as the position. On
     * an exception, the ads are cleared and the loader destroyed, and a reset clears them as well.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> dfpAdLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>() {
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> onCreateLoader(int id, Bundle args) {
            Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader = null;
            if (id == ID_NATIVE_ADS) {
                AdOptions.Builder builder = buildAdOptions(args);
                int[] expectedPositions = adPositions;
                builder.setExpectedPositions(expectedPositions);
                builder.setAdChoicesPosition(AdUtils.getAdChoices(requireContext()));
                if (YourBabyBodyDetailsFragment.this.adStrategy.isCoverSupported()) {
                    builder.setCoverMediaEnabledPositions(expectedPositions);
                }
                for (int i = 0; i < expectedPositions.length; i++) {
                    // Determines targeting params for a position specific ad request by its position
                    int pos = expectedPositions[i];
                    Bundle dfpAdParams = AdManager.buildYourBabyNativeAdPositionSlotParameters(pos);
                    builder.setExtraParams(i, dfpAdParams);
                }

                loader = new NativeAdLoader(getContext(), builder.build());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader,
                                   LoaderResponse<List<PregnancyFeed.DFPAdEntry>> response) {
            int id = loader.getId();
            if (id == ID_NATIVE_ADS) {
                if (response.getException() != null) {
                    setNativeAds(adsCallback, null);
                    if (YourBabyBodyDetailsFragment.this.getHost() != null) {
                        LoaderUtils.destroyLoader(LoaderManager.getInstance(YourBabyBodyDetailsFragment.this), id);
                    }
                } else {
                    List<PregnancyFeed.DFPAdEntry> ads = response.getData();
                    setNativeAds(adsCallback, ads);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader) {
            setNativeAds(adsCallback, null);
        }
    };
    /**
     * Banner sizes come from the banner callback, one per slot, and an empty array is used for any
     * other callback. Per-slot targeting uses the banner variant of the slot parameters. A result
     * with an exception is still applied before the loader is destroyed.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>> bannerAdLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {
        @Override
        public Loader<LoaderResponse<List<BannerAdRequest>>> onCreateLoader(int id, Bundle args) {
            Loader<LoaderResponse<List<BannerAdRequest>>> loader = null;
            if (id == ID_BANNER) {
                AdOptions.Builder builder = buildAdOptions(args);
                int[] expectedPositions = adPositions;
                int length = expectedPositions.length;
                AdSize[] sizes = (adsCallback instanceof BannerAdsCallback) ?
                        ((BannerAdsCallback) adsCallback).getAdSizes(length) : new AdSize[0];
                builder.setExpectedPositions(expectedPositions);
                builder.setAdsSizes(sizes);
                for (int i = 0; i < length; i++) {
                    // Determines targeting params for a position specific ad request by its position
                    int pos = expectedPositions[i];
                    Bundle dfpAdParams = AdManager.buildYourBabyBannerAdPositionSlotParameters(pos);
                    builder.setExtraParams(i, dfpAdParams);
                }

                loader = new DisplayAdRequestsLoader(
                        requireContext(), builder.build());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<BannerAdRequest>>> loader,
                                   LoaderResponse<List<BannerAdRequest>> response) {
            int id = loader.getId();
            if (id == ID_BANNER) {
                List<BannerAdRequest> requests = response.getData();
                setBannerRequests(adsCallback, requests);
                if (response.getException() != null) {
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(YourBabyBodyDetailsFragment.this), id);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
            if (loader.getId() == ID_BANNER) {
                setBannerRequests(adsCallback, null);
            }
        }
    };

    // Loads banner native design ads
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>> nativeDesignAdLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {
        // Built like the banner request but with native-design expected positions and native slot
        // targeting, and without ad sizes.
        @Override
        @NonNull
        public Loader<LoaderResponse<List<BannerAdRequest>>> onCreateLoader(final int id, Bundle args) {
            Loader<LoaderResponse<List<BannerAdRequest>>> loader = null;
            if (id == ID_BANNER_NATIVE_DESIGN) {
                AdOptions.Builder builder = buildAdOptions(args);

                int[] expectedPositions = adPositions;
                builder.setBannerNativeDesignExpectedPositions(expectedPositions);

                for(int i = 0; i < expectedPositions.length; i++){
                    // Determines targeting params for a position specific ad request by its position
                    int pos = expectedPositions[i];
                    Bundle dfpAdParams = AdManager.buildYourBabyNativeAdPositionSlotParameters(pos);
                    builder.setExtraParams(i, dfpAdParams);
                }
                loader = new DisplayAdRequestsLoader(requireContext(), builder.build());
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<BannerAdRequest>>> loader,
                                   LoaderResponse<List<BannerAdRequest>> response) {
            final int id = loader.getId();
            if (id == ID_BANNER_NATIVE_DESIGN) {
                List<BannerAdRequest> requests = response.getData();
                setBannerNativeDesignRequests(adsCallback, requests);
                if (response.getException() != null) {
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(YourBabyBodyDetailsFragment.this), id);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
            if (loader.getId() == ID_BANNER_NATIVE_DESIGN) {
                setBannerNativeDesignRequests(adsCallback, null);
            }
        }
    };

    /**
     * Delegates to setBannerRequests, so the requests reach the callback only when it is a
     * BannerAdsCallback.
     */
    public final void setBannerNativeDesignRequests(@Nullable AdsCallback adsCallback, @Nullable List<BannerAdRequest> requests) {
        setBannerRequests(adsCallback, requests);
    }

    /**
     * Reads the article that requestArticleLoad stored under ARTICLE_KEY and adds the content
     * stage as the "csw" extra. It uses the prebid request id only when the article has an ad
     * config, and the location only when a provider is set. Tracking follows the article.
     */
    @NonNull
    public final AdOptions.Builder buildAdOptions(@NonNull Bundle args) {
        NativeArticle article = args.getParcelable(YourBabyBodyDetailsFragment.ARTICLE_KEY);
        Bundle extras = AdManager.buildNativeArticleAdExtras(article);
        extras.putString("csw", getContentStage());
        AdConfig adConfig = article.getAdConfig();
        AdOptions.Builder builder =
                new AdOptions.Builder(Ad.createNativeArticlesUnitId(article))
                        .setPrebidRequestId(adConfig != null ? adConfig.getPrebidRequestId() : null)
                        .setLocation(locationProvider != null ? locationProvider.getLocation() : null)
                        .setExtraParams(extras)
                        .setContentUrl(AdManager.getContentUrlNativeArticle(article))
                        .setCorrelator(getAdsCorrelator())
                        .setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));

        return builder;
    }

    /**
     * Child id and due date are added only with an account; the article loader then falls back to
     * Long.MIN_VALUE for the due date.
     */
    public final Bundle buildLoaderArgs(int week) {
        Bundle args = new Bundle();
        args.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY,
                week);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT,
                getCached().getAccount());
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID,
                getCached().getUserId());
        AccountInfo acctInfo = getAccountInfo();
        if (acctInfo.hasAccount()) {
            args.putLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, acctInfo.getActiveChildServerId());
            args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, acctInfo.getDueDate());
        }
        return args;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onViewCreated reads from savedState, so a restore shows
        // the week the user had selected.
        outState.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, selectedWeek);
        outState.putInt(YourBabyBodyDetailsFragment.INITIAL_WEEK_KEY, initialWeek);
        outState.putParcelable(YourBabyBodyDetailsFragment.SYMPTOMS_STATE_KEY, adapterState);
        BaseArticleAdapter adapter = articleAdapter;
        if (adapter != null) {
            // The adapter state goes into getStorage rather than outState, and
            // bindPersonalizedSummary removes it on the next build.
            Bundle s = adapter.onSaveInstanceState();
            getStorage().set(ADAPTER_STATE_KEY, s);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop events reach the lifecycle listeners and the scroll tracker.
        lifecycleObserver.notifyStop();
        feedScrollTracker.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleObserver.notifyStart();
        feedScrollTracker.onStart();
    }

    /**
     * The tooltip is shown only when the tooltip reports it is needed, and disable() is called
     * right after showing it; tapping the tooltip hides it.
     */
    public final void setupSkinTonePickerTooltip(View view) {
        tooltipContainer = view.findViewById(R.id.tooltip_container);
        skinTonePickerTooltip = new BodySkinTonePickerTooltip(requireContext());

        if (skinTonePickerTooltip.isNeedToShow()) {
            skinTonePickerTooltip.showTooltip(tooltipContainer, this::hideSkinTonePickerTooltip);
            skinTonePickerTooltip.disable();
        }
    }

    private void hideSkinTonePickerTooltip(View view) {
        skinTonePickerTooltip.hideTooltip(tooltipContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message handler and lifecycle listeners are told about the resume.
        messageHandler.onResume();
        lifecycleObserver.notifyResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleObserver.notifyPause();
        feedScrollTracker.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending messages are cancelled first, so none of them reaches fragment methods after the
        // views are gone. The lifecycle observers are then notified and removed, the toolbar
        // listener detached and the snackbar dismissed.
        super.onDestroyView();
        // Cancel all pending messages
        messageHandler.cancelPendingMessages();
        messageHandler.onDestroyView();
        lifecycleObserver.notifyDestroy();
        lifecycleObserver.deleteObservers();
        appBar.removeOnOffsetChangedListener(toolbarPainter);
        dismissSnackbar();
    }

    @Override
    public void onAttach(Context context) {
        // Host callbacks are looked up on attach; the scroll tracker is created here, before
        // onCreate calls its onCreate.
        super.onAttach(context);
        childToolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
        customTabsProvider = CallbackUtils.getCallback(this, ChromeCustomTabs.ChromeCustomTabsProvider.class);
        sharedElementListener = CallbackUtils.getCallback(this, SharedElementPreparedListener.class);
        // Initialize a feed scroll tracker
        feedScrollTracker = FeedScrollTracker.getInstance(context, cardCallback.getSection(), cardCallback.getScreen());
    }

    /**
     * Resolves a custom tab instance.
     *
     * @return instance.
     */
    @Nullable
    public final ChromeCustomTabs getCustomTabs() {
        return customTabsProvider.getCustomTabs();
    }


    /**
     * Keeps currentPregnancyWeek in line with the new due date.
     */
    @Override
    public void onDueDateChanged(long value, boolean fromUser) {
        super.onDueDateChanged(value, fromUser);
        currentPregnancyWeek = new PregnancyController(value).getPregnancyWeekRaw();
    }

    /**
     * Screen tracking waits until an article has loaded, since onTrackPage reads its page id.
     */
    @Override
    public boolean isScreenTrackable() {
        // Require a resolved article
        return super.isScreenTrackable() && article != null;
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        // Fixed section name; the screen name follows contentType.
        return "My_pregnancy";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return contentType == TYPE_BABY ? "Your_baby" : "Your_body";
    }

    /**
     * Follows the current article, so the answer can change after each article load.
     */
    public boolean isTrackingAllowed() {
        return TrackingManager2.isTrackingAllowed(article);
    }

    /**
     * @return sub source tracking parameter
     */
    @Nullable
    @Override
    public String getTrackingSubSource() {
        return "homescreen";
    }

    /**
     * Tracks the baby or body screen with the page id and the stage string for selectedWeek, then
     * tracks a content view for the article.
     */
    @Override
    public void onTrackPage() {
        if (contentType == TYPE_BABY) {
            getTrackingManager().trackScreenYourBaby(
                    requireActivity(),
                    getTrackingSection(),
                    getTrackingScreen(),
                    this.article.getPageId(),
                    AdManager.buildContentStagePregnancyNoTrimester(selectedWeek));
        } else {
            getTrackingManager().trackScreenYourBody(
                    requireActivity(),
                    getTrackingSection(),
                    getTrackingScreen(),
                    this.article.getPageId(),
                    AdManager.buildContentStagePregnancyNoTrimester(selectedWeek));
        }

        getTrackingManager().trackNativeArticleContentView(
                cardCallback.getSection(), null, this.article);
    }

}
