/*
 * Shows a poll or survey result screen built on NativeArticleFragment and chooses one of two ad
 * paths from a remote-config flag read in onCreate. With the flag on, createAdapter returns a
 * NativeDesignBannerAdapter and loadAdsForArticle restarts androidx loader 262 with
 * adLoadCallback. With it off, a NativeAdAdapter built on a lazily created NativeAdStrategy is
 * used and loader2 loader 261 is restarted with adRequestCallback. The article reaches the loaders
 * under ARTICLE_KEY, where buildAdOptions reads it back, and the static apply helpers turn result
 * lists into arrays for the matching adapter type. onAttach supplies the toolbar controller that
 * onCreateView needs.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.List;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.article.adapter.FeedAdapterBuilder;
import app.article.adapter.FeedAdapterFactory;
import content.articles.AdSettings;
import content.articles.Article;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.loaders.SpannableHolder;
import app.tracking4.TrackingManager;
import app.ui.widgets.AdSlotCallbacks;
import app.ui.widgets.BannerAdSlotCallbacks;
import app.ui.widgets.BannerAdsAdapter;
import app.ui.widgets.NativeAdAdapter;
import app.ui.widgets.NativeDesignBannerAdapter;
import app.ui.widgets.SlotIndexHelper;

public class PollFragment extends NativeArticleFragment implements ContentMarker {

    public static final String ARTICLE_KEY = PollFragment.class.getName() + ".ARTICLE";
    public static final String PROGRESS_ENABLED_KEY = PollFragment.class.getName() + ".PROGRESS_ENABLED";
    public static final String SURVEY_ID_KEY = PollFragment.class.getName() + ".SURVEY_ID";
    public static final String SURVEY_TYPE_KEY = PollFragment.class.getName() + ".SURVEY_TYPE";

    /**
     * Fixed per instance. buildAdOptions adds one set of slot parameters per entry, indexed by its
     * place in this array; for example, three entries give indices 0 to 2, each built from its own
     * position value.
     */
    public final int[] adPositions = AdUtils.generatePositions(SlotIndexHelper.DEFAULT_MODE);
    public final NativeAdLoaderCallbacks3 adRequestCallback =
            new NativeAdLoaderCallbacks3(this);
    public final AdLoaderCallbacks2 adLoadCallback =
            new AdLoaderCallbacks2(this);

    /**
     * Built lazily by createAdapter and cleared in onDestroyView, so the next view gets a fresh
     * one.
     */
    public NativeAdStrategy adStrategy;
    /**
     * Set once in onCreate; createAdapter and loadAdsForArticle both branch on it.
     */
    public boolean abTestEnabled;

    public long pollId;
    public int surveyType;
    public ActionBarHelper toolbarController;
    public CollapsingToolbarTinter offsetListener;
    public AppBarLayout appBarLayout;

    /**
     * Requires an article under ARTICLE_KEY. The prebid id is null when the article has no video
     * settings, and tracking is allowed only when TrackingManager.isMissingOrInactive accepts the
     * article.
     */
    public static AdOptions.Builder buildAdOptions(PollFragment fragment, Bundle args) {
        Article article = AppHelpers.getParcelableCompat(args, ARTICLE_KEY, Article.class);
        AdSettings adSettings = article.video;

        String contentUrl = AdManager.getContentUrlNativeArticle(article);

        AdOptions.Builder builder = new AdOptions.Builder(Ad.createNativeArticlesUnitId(article))
                .setPrebidRequestId(adSettings != null ? adSettings.prebidRequestId : null)
                .setLocation(null)
                .setExtraParams(AdManager.buildNativeArticleAdExtras(article))
                .setContentUrl(contentUrl)
                .setZdCoreContentUrl(contentUrl)
                .setTrackingAllowed(TrackingManager.isMissingOrInactive(article))
                .setTrackingInfo("8ebaeef7ffb34d6788ea7b378148e216", fragment.getScreenViewId());
        for (int i = 0, size = fragment.adPositions.length; i < size; ++i) {
            builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(fragment.adPositions[i]));
        }
        return builder;
    }

    public static void applyNativeAdUnits(PollFragment fragment, List ads) {
        AdSlotCallbacks adapter = fragment.adapter;
        if (adapter instanceof NativeAdAdapter) {
            AbstractAdEntry<?>[] array = null;
            // A null list passes null on; otherwise the entries are copied into an array of the
            // same size.
            if (ads != null) {
                array = (AbstractAdEntry<?>[]) ads.toArray(new AbstractAdEntry<?>[ads.size()]);
            }
            ((NativeAdAdapter) adapter).setAds(array);
        }
    }

    public static void applyBannerRequests(PollFragment fragment, AdSlotCallbacks adapter, List requests) {
        if (adapter instanceof BannerAdSlotCallbacks) {
            BannerAdRequest[] array = null;
            // Same null handling as applyNativeAdUnits, but the check is made on the adapter
            // passed in, not on the fragment's.
            if (requests != null) {
                array = (BannerAdRequest[]) requests.toArray(new BannerAdRequest[requests.size()]);
            }
            ((BannerAdsAdapter) (BannerAdSlotCallbacks) adapter).setRequests(array);
        }
    }

    @Override
    public final String getLabel() {
        return "8ebaeef7ffb34d6788ea7b378148e216";
    }

    @Override
    public final String getSubtitle() {
        return "Poll_results";
    }

    @Override
    public final String getLink() {
        return "survey_result";
    }

    @Override
    public final String getImageUrl() {
        return "homescreen";
    }

    /**
     * Returns false only when the unit id built from article.video.zone equals
     * NativeArticleFragment.AD_UNIT_ID. That check is made when the adapter is neither ad type or
     * when the article has video settings; every other case returns true.
     */
    @Override
    public final boolean applyAdSettings(Article article) {
        AdSlotCallbacks adapter = this.adapter;
        if (!(adapter instanceof NativeAdAdapter) && !(adapter instanceof BannerAdSlotCallbacks) || article.video != null) {
            String unitId = Ad.createNativeArticlesUnitId(article.video.zone);
            if (NativeArticleFragment.AD_UNIT_ID.equals(unitId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void loadAdsForArticle(Article article) {
        // Both paths call restartLoader, so each new article starts a fresh ad load.
        Bundle args = new Bundle(1);
        args.putParcelable(ARTICLE_KEY, article);

        androidx.loader.app.LoaderManager lm = androidx.loader.app.LoaderManager.getInstance(this);

        if (abTestEnabled) {
            lm.restartLoader(262, args, adLoadCallback);
        } else {
            loader2.LoaderManager.getInstance(this).restartLoader(261, args, adRequestCallback);
        }
    }

    @Override
    public final AdSlotCallbacks createAdapter() {
        if (abTestEnabled) {
            return new NativeDesignBannerAdapter(adsListener, SlotIndexHelper.DEFAULT_MODE);
        }
        if (adStrategy == null) {
            Context context = requireContext();
            // Reuses the image loader already held in lifecycleHelper and creates one only if it
            // is absent.
            if (lifecycleHelper == null) {
                lifecycleHelper = BitmapShaders.getImageLoader(this);
            }
            adStrategy = NativeAdStrategyProvider.getABTestVersion(context, lifecycleHelper);
        }
        NativeAdAdapter result = new NativeAdAdapter(SlotIndexHelper.DEFAULT_MODE, adStrategy, 0);
        result.closeListener = new LinearDuration(this, 19);
        return result;
    }

    @Override
    public final void trackArticleLoad(Article article) {
        // Do nothing
    }

    @Override
    public final void reportPageExit() {
        // No data
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        tracker.sendSnowplowEvent("snowplow_stage_detail_survey_result_screen_view",
                TrackingManager.buildPageViewParams(this), null);
    }

    @Override
    public final void onBeforeLinkOpen() {
        TrackingManager tracker = getTracker();
        String sectionName = this.sectionName;
        long pollId = this.pollId;
        Article article = getArticle();

        // The content-tap event is sent only when TrackingManager.isMissingOrInactive accepts the
        // article, with the poll id added as a string.
        if (TrackingManager.isMissingOrInactive(article)) {
            LinkedHashMap params = tracker.buildContentParams(
                    sectionName,
                    "Poll_results",
                    null,
                    article
            );

            params.put("PollID", String.valueOf(pollId));

            tracker.dispatchEvent(null, "Poll_content_tap", params);
        }
    }

    @Override
    public final FeedAdapterBuilder createArticleBuilder(Context context, int type, SpannableHolder spannableHolder) {
        // Only the survey group (upper bits of the type) is supported
        if ((~0xffff & type) != 65536) {
            throw new IllegalArgumentException("No survey article builder for type: " + type);
        }
        return new FeedAdapterFactory(context, 3);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Must run before onCreateView, which sets up the toolbar through this controller.
        toolbarController = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as 0, so surveyType 0 shows the thank-you animation.
        pollId = requireArguments().getLong(SURVEY_ID_KEY);
        surveyType = requireArguments().getInt(SURVEY_TYPE_KEY);
        // Read only here, so the ad path stays fixed for the fragment's lifetime.
        abTestEnabled = RemoteConfigReader.isSetting49Enabled(requireContext());
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_survey_result, container, false);
        Toolbar tmpToolbar = result.findViewById(R.id.toolbar);
        this.toolbarController.setupToolbar(tmpToolbar);
        return result;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        adStrategy = null;
        // Removes the listener from the same app bar it was added to in onViewCreated.
        appBarLayout.removeOnOffsetChangedListener(offsetListener);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CollapsingToolbarLayout toolbarLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        LottieAnimationView mAnimationView = view.findViewById(R.id.image);
        if (surveyType == 1) {
            mAnimationView.setAnimation(R.raw.question_animation);
        } else {
            mAnimationView.setAnimation(R.raw.thank_you_for_your_vote_animation);
        }
        offsetListener = CollapsingToolbarTinter.attachWithDefaultColors(requireActivity(), toolbarLayout, toolbar);

        appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        Bundle args = requireArguments();
        // A missing PROGRESS_ENABLED_KEY reads as false, which hides the bar.
        boolean showProgress = args == null || args.getBoolean(PROGRESS_ENABLED_KEY);
        ProgressBar progress = view.findViewById(android.R.id.progress);
        if (showProgress) {
            progress.setVisibility(View.VISIBLE);
            // A max and progress of 1 draw the bar full.
            progress.setMax(1);
            progress.setProgress(1);
        } else {
            progress.setVisibility(View.INVISIBLE);
        }
    }

}
