/*
 * Shows a survey's results as an article screen with a collapsing toolbar, a Lottie animation
 * chosen by survey type, an optional full progress bar and ads placed among the article content.
 * onCreate reads the survey arguments, a remote-config flag and the native ad strategy. That flag
 * then picks one of two ad paths: banner requests loaded by DisplayAdRequestsLoader for the
 * guided-designs callback, or native ads loaded by NativeAdLoader for
 * SurveyResultNativeAdCallback. Each path has its own loader ID and callbacks object, and both
 * build their request from buildAdOptionsBuilder. The toolbar handler comes from onAttach and is
 * used in onCreateView. The toolbar painter is registered in onViewCreated and removed in
 * onDestroyView.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.loaders.NativeArticlesLoader;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.articles.BaseArticleBuilder;
import com.zennezo.ui.adapter.articles.BuilderFactory;
import com.zennezo.ui.view.AdsCallback;
import com.zennezo.ui.view.BannerAdsCallback;
import com.zennezo.ui.view.NativeAdsCallback;
import com.zennezo.ui.view.SurveyResultNativeAdCallback;
import com.zennezo.ui.view.SurveyResultNativeGuidedDesignsAdCallback;
import com.zennezo.ui.view.SurveyResultsAdPositionHelper;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.ILocationProvider;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

import java.util.List;

@SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
public class SurveyResultArticleFragment
        extends BaseNativeArticleFragment
        implements ActionBarCreator {

    // Serves as the prefix for every argument key below, so the keys are unique to this fragment.
    public static final String TAG = FragmentUtils.getTag(SurveyResultArticleFragment.class);

    // The two loader IDs keep the native and banner paths apart in the LoaderManager, and each
    // callbacks object builds a loader only for its own ID.
    private static final int LOADER_DFP_NATIVE_AD_ID = 261;
    private static final int LOADER_DFP_BANNER_AD_ID = 262;
    // Key for the article Parcelable that loadAds puts in the loader arguments and
    // buildAdOptionsBuilder reads back.
    public static final String EXTRA_ARTICLE = TAG.concat(".ARTICLE");
    public static final String EXTRA_PROGRESS_ENABLED = TAG.concat(".PROGRESS_ENABLED");
    public static final String EXTRA_SURVEY_ID = TAG.concat(".SURVEY_ID");
    public static final String EXTRA_SURVEY_TYPE = TAG.concat(".SURVEY_TYPE");
    /**
     * Ad positions.
     */
    public final int[] adPositions = AdUtils.generatePositions(SurveyResultsAdPositionHelper.ADS_COUNT);

    /**
     * A/B Test
     */
    public boolean bannerNativeDesignEnabled;

    // Read from the arguments in onCreate (0 if the key is absent) and sent with content-tap
    // tracking.
    public long surveyId;

    // A value of 1 selects the health poll animation in onViewCreated; any other value selects the
    // default polling animation.
    public int surveyType;

    /**
     * Native ad strategy chosen by the A/B test.
     */
    public NativeAdStrategy adStrategy;

    // Created in onViewCreated and registered as an app bar offset listener; onDestroyView
    // unregisters it.
    public ToolbarPainter toolbarPainter;
    public AppBarLayout appBarLayout;
    // Must be resolved before onCreateView runs, because the toolbar is attached through it there.
    public ChildToolbarHandler toolbarHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    @Override
    public boolean onOpenLink(@NonNull String href) {
        // Only records the tap, with the survey id and the current article; the false result is
        // handed back to the caller unchanged.
        getTrackingManager()
                .trackSurveyContentTap(
                        getTrackingSection(),
                        getTrackingScreen(),
                        surveyId,
                        getArticle());
        return false;
    }

    @Override
    public void onTrackContentView(NativeArticle article) {
        // NOP
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        // This fixed screen name is used by every tracking call made from this fragment.
        return "Poll_results";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, so callers must
        // always pass a Bundle.
        surveyId = requireArguments().getLong(EXTRA_SURVEY_ID);
        surveyType = requireArguments().getInt(EXTRA_SURVEY_TYPE);
        Context context = requireContext();
        // The flag is read once here, so onCreateAdsCallback and loadAds agree on the same ad path
        // for the fragment's lifetime.
        bannerNativeDesignEnabled = RemoteConfigReader.isSetting49Enabled(context);
        // The strategy is shared by the native ad callback and the native loader, which asks it
        // whether cover media is supported.
        adStrategy = NativeAdStrategyProvider.getABTestVersion(context, app.imageloader.BitmapShaders.forFragment(this));
    }

    @Nullable
    @Override
    public AdsCallback onCreateAdsCallback() {
        AdsCallback adCallback;
        // The guided-designs callback pairs with the banner loader in loadAds, and the native
        // callback pairs with the native loader.
        if (bannerNativeDesignEnabled) {
            adCallback = new SurveyResultNativeGuidedDesignsAdCallback(getLifecycleProvider());
        } else {
            SurveyResultNativeAdCallback callback = new SurveyResultNativeAdCallback(adStrategy);
            // Closing a native ad only records a hide-ad tap; the closed entry itself is not used
            // by onAdClosed.
            callback.setOnNativeAdCloseListener(this::onAdClosed);
            adCallback = callback;
        }
        return adCallback;
    }

    private void onAdClosed(PregnancyFeed.AbstractAdEntry entry) {
        getTrackingManager()
                .trackTapHideAd(
                        getTrackingSection(),
                        getTrackingScreen());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with attachToParent set to false, so the fragment framework adds the root to
        // the container.
        View root = inflater.inflate(R.layout.fragment_survey_result, container, false);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // Depends on onAttach having set toolbarHandler.
        toolbarHandler.attachToolbar(toolbar);

        return root;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        CollapsingToolbarLayout collapsingToolbarLayout =
                view.findViewById(R.id.collapsing_toolbar_layout);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        if (surveyType == 1) {
            animationView.setAnimation(R.raw.health_poll_animation);
        } else {
            animationView.setAnimation(R.raw.polling_animation);
        }

        // The painter gets both the collapsing layout and the toolbar so it can react to app bar
        // offsets.
        toolbarPainter = ToolbarPainter.getInstance(collapsingToolbarLayout, toolbar);

        appBarLayout = view.findViewById(R.id.appbar);
        // One listener is added per view creation; the matching removal in onDestroyView keeps
        // registrations from piling up across view recreations.
        appBarLayout.addOnOffsetChangedListener(toolbarPainter);

        Bundle args = requireArguments();
        // getBoolean defaults to false, so the progress bar shows only when the caller sets this
        // extra to true.
        boolean isProgressEnabled = args == null || args.getBoolean(EXTRA_PROGRESS_ENABLED);
        ProgressBar progressBar = view.findViewById(android.R.id.progress);
        if (isProgressEnabled) {
            progressBar.setVisibility(View.VISIBLE);
            // Setting max 1 and progress 1 draws a completely filled bar.
            progressBar.setMax(1);
            progressBar.setProgress(1);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
    }

    @NonNull
    @Override
    public BaseArticleBuilder onCreateArticleBuilder(
            @NonNull Context context,
            int adPositions,
            @NonNull NativeArticlesLoader.Response response) {
        // The int parameter shadows the adPositions field, and only the parameter is passed to the
        // builder factory.
        return BuilderFactory.getSurveyResultArticleBuilder(context, adPositions);
    }

    @Override
    public void loadAds(@NonNull NativeArticle article) {
        // The arguments carry only the article, which buildAdOptionsBuilder needs for the unit id,
        // extras, content URL and tracking flag.
        Bundle args = new Bundle(1);
        args.putParcelable(EXTRA_ARTICLE, article);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // restartLoader drops any existing loader with the same ID, so each call starts a fresh
        // request for the given article.
        if (bannerNativeDesignEnabled) {
            loaderManager.restartLoader(LOADER_DFP_BANNER_AD_ID, args, bannerAdsLoaderCallbacks2);
        } else {
            loaderManager.restartLoader(LOADER_DFP_NATIVE_AD_ID, args, nativeAdsLoaderCallbacks);
        }
    }

    @Override
    public boolean onSetupAdsCallback(@NonNull NativeArticle article) {
        AdsCallback adsCallback = getAdsCallback();
        // Because && binds tighter than ||, the result is true when the callback is a native or
        // banner type and the article has no ad config, or when the unit id made from the
        // article's ad zone differs from the no-ads unit id.
        return (adsCallback instanceof NativeAdsCallback || adsCallback instanceof BannerAdsCallback)
                && (article.getAdConfig() == null)
                || !BaseNativeArticleFragment.UNIT_ID_NO_ADS.equals(
                        Ad.createNativeArticlesUnitId(article.getAdConfig().getAdZone()));
    }

    @NonNull
    public final AdOptions.Builder buildAdOptionsBuilder(@NonNull Bundle args) {
        final int[] adPositions = this.adPositions;
        NativeArticle article = args.getParcelable(EXTRA_ARTICLE);
        ILocationProvider locationProvider = getLocationProvider();
        // A missing location provider leaves the location null.
        AdOptions.Builder bldr = new AdOptions.Builder(
                Ad.createNativeArticlesUnitId(article))
                .setLocation(locationProvider != null ? locationProvider.getLocation() : null)
                .setExtraParams(AdManager.buildNativeArticleAdExtras(article))
                .setContentUrl(AdManager.getContentUrlNativeArticle(article))
                .setTrackingAllowed(TrackingManager2.isTrackingAllowed(article));
        // Each slot index gets parameters for its position; for example, positions {a, b} produce
        // extras for slot 0 from a and slot 1 from b.
        for (int i = 0; i < adPositions.length; ++i) {
            bldr.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(adPositions[i]));
        }
        return bldr;
    }

    // Does nothing unless the current callback is a NativeAdsCallback; a null list is passed on as
    // a null array.
    public final void setNativeAds(@Nullable List<PregnancyFeed.DFPAdEntry> adEntries) {
        AdsCallback adsCallback = getAdsCallback();
        if (adsCallback instanceof NativeAdsCallback) {
            PregnancyFeed.AbstractAdEntry[] ads = adEntries != null
                    ? adEntries.toArray(new PregnancyFeed.AbstractAdEntry[0])
                    : null;
            ((NativeAdsCallback) adsCallback).setAds(ads);
        }
    }

    /**
     * A/B Test ON
     */

    public final void setBannerRequests(@Nullable AdsCallback adsCallback, @Nullable List<BannerAdRequest> adRequestList) {
        // Takes the callback as a parameter and does nothing unless it is a BannerAdsCallback; a
        // null list becomes a null array.
        if (adsCallback instanceof BannerAdsCallback) {
            BannerAdRequest[] adRequests = adRequestList != null
                    ? adRequestList.toArray(new BannerAdRequest[0])
                    : null;
            ((BannerAdsCallback) adsCallback).setRequests(adRequests);
        }
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> nativeAdsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>>() {

                @Override
                public Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> onCreateLoader(int id, Bundle args) {
                    switch (id) {
                        case LOADER_DFP_NATIVE_AD_ID: {
                            AdOptions.Builder bldr = buildAdOptionsBuilder(args);
                            // The native request expects ads at the same positions that were
                            // encoded as slot extras.
                            bldr.setExpectedPositions(adPositions);
                            bldr.setAdChoicesPosition(AdUtils.getAdChoices(requireContext()));
                            // Cover media is requested for those positions only when the A/B
                            // strategy supports covers.
                            if (adStrategy.isCoverSupported()) {
                                bldr.setCoverMediaEnabledPositions(adPositions);
                            }
                            return new NativeAdLoader(getContext(), bldr.build());
                        }
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(
                        @NonNull Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader,
                        LoaderResponse<List<PregnancyFeed.DFPAdEntry>> response) {

                    final int id = loader.getId();
                    switch (id) {
                        case LOADER_DFP_NATIVE_AD_ID: {
                            final Exception e = response.getException();
                            // On success the loaded entries go to the callback. On failure the ads
                            // are cleared, and the loader is destroyed while the fragment still
                            // has a host, so a later loadAds starts a new one.
                            if (e == null) {
                                setNativeAds(response.getData());
                            } else {
                                setNativeAds(null);
                                // Destroy loader.
                                if (getHost() != null) {
                                    LoaderUtils.destroyLoader(LoaderManager.getInstance(SurveyResultArticleFragment.this), id);
                                }
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onLoaderReset(
                        @NonNull Loader<LoaderResponse<List<PregnancyFeed.DFPAdEntry>>> loader) {
                    // A reset clears the native ads from the callback.
                    setNativeAds(null);
                }
            };

    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>> bannerAdsLoaderCallbacks2 =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<BannerAdRequest>>>() {
                @NonNull
                @Override
                public Loader<LoaderResponse<List<BannerAdRequest>>> onCreateLoader(int id, @Nullable Bundle args) {
                    switch (id) {
                        case LOADER_DFP_BANNER_AD_ID: {
                            AdOptions.Builder bldr = buildAdOptionsBuilder(args);
                            // The banner path sets its expected positions through the
                            // banner-native-design setter instead of setExpectedPositions.
                            bldr.setBannerNativeDesignExpectedPositions(adPositions);
                            return new DisplayAdRequestsLoader(requireContext(), bldr.build());
                        }
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<List<BannerAdRequest>>> loader, LoaderResponse<List<BannerAdRequest>> response) {
                    final int id = loader.getId();
                    switch (id) {
                        case LOADER_DFP_BANNER_AD_ID: {
                            // The data is forwarded even when there is an error; a null result
                            // clears the banner requests.
                            setBannerRequests(getAdsCallback(), response.getData());

                            final Exception e = response.getException();
                            // A failed banner loader is destroyed so a later restart creates a new
                            // one.
                            if (e != null)
                                LoaderUtils.destroyLoader(LoaderManager.getInstance(SurveyResultArticleFragment.this), id);
                            break;
                        }
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<List<BannerAdRequest>>> loader) {
                    // Only a reset of the banner loader ID clears the banner requests.
                    switch (loader.getId()) {
                        case LOADER_DFP_BANNER_AD_ID: {
                            setBannerRequests(getAdsCallback(), null);
                            break;
                        }
                    }
                }
            };
}
