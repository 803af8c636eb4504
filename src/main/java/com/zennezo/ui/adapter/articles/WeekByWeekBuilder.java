package com.zennezo.ui.adapter.articles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.content.NativeProduct;
import com.zennezo.content.ProductCommunityReview;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.ShallowEntry;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.promomodule.FeedPromoModuleCallback;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.survey.Question;
import com.zennezo.ui.survey.QuestionState;
import com.zennezo.ui.survey.UiBuilder;
import com.zennezo.utils.NativeArticleProvider;
import com.zennezo.utils.TTCInfoProvider;

import java.util.ArrayList;

/**
 * This interface is responsible for week by week builder related bindings:
 * the callback.
 */
public interface WeekByWeekBuilder {

    /**
     * One object serves every listener role a feed card may need: clicks, ads, tracking, surveys,
     * promo modules and birth reports. SublandingArticleBuilder takes it as its main callback.
     */
    interface Callback extends NativeProductsCallback, OnNativeAdCloseListener,
            OnBannerAdCloseListener,
            AdsTrackingInfoProvider,
            OnReportBirthCallback,
            EntryClickListener<PregnancyFeed.Entry>,
            NativeArticleProvider,
            UiBuilder.Callback,
            TTCInfoProvider, FeedPromoModuleCallback {
        /**
         * Notify user clicked on baby's image.
         */
        void onBabyImageDotTap();
        /**
         * Notify user clicked on baby name.
         */
        void onBabyNameClick(@NonNull View view);
        /**
         * Notify user clicked on user first name.
         */
        void onUserFirstNameClick(@NonNull View view);
        /**
         * Notify user clicked on the link on article.
         */
        void onContentUrlClick(@NonNull View view, @NonNull String url);
        /**
         * Notify user clicked on big image to see it in preview mode.
         */
        void onExpandImage(@NonNull View view, @NonNull String url);
        /**
         * Notify user clicked on video.
         */
        void onVideoClick(@NonNull View view, @NonNull ArrayList<PregnancyFeed.Entry> videos, int index, boolean skipNetworkCheck);
        /**
         * Notify user clicked on document.
         */
        void onResourceClick(@NonNull View view, @NonNull String title, @NonNull String url);
        /**
         * Notify user clicked on daily tip.
         */
        void onDailyTipClick(@NonNull View view, @NonNull PregnancyFeed.Entry entry);
        /**
         * Track share action.
         */
        void onShare(int index, @NonNull PregnancyWeekSummary.ListArticle article, @NonNull SparseArrayCompat<Boolean> contentId);

        /**
         * Share of a whole week summary, as opposed to the overload above for a single list
         * article.
         */
        void onShare(int index, @NonNull PregnancyWeekSummary summary);

        /**
         * Track view details click action on milestones card
         */
        void trackMilestonesViewDetails();

        /**
         * Track view details click action on symptoms card
         */
        void trackSymptomViewDetails();

        /**
         * Track view details click action on glance card
         */
        void trackGlanceViewDetails();

        /**
         * Track read more click action on milestone card
         */
        void trackMilestonesReadMore();
        /**
         * Track see all symptoms click action on symptoms card
         */
        void trackSymptomReadMore();

        /**
         * Track baby guide action.
         */
        void trackBabyGuideTap();
        /**
         * Notify user clicked on see playlist button.
         */
        void trackSeePlayListTap();
        /**
         * Notify user clicked on a tracker view.
         */
        void onTrackerViewClick(@NonNull View view, int id, String url);
        /**
         * Track tracker view selection.
         */
        void trackTrackerViewSelect(int id);
        /**
         * Track trimester click action
         */
        void trackTrimesterClick();

        /**
         * Notify user to expand current card.
         */
        @Override
        void onExpandCard(@NonNull View view, int position, int section, boolean canExpand);
        /**
         * Notify user clicks on see daily reads of another child on Twins dashboard
         */
        void onDailyReadsTwinsSeeMore(@NonNull View view);
        /**
         * Notify user clicks on see all daily reads
         */
        void onDailyReadsSeeMore(@NonNull View view);

        /**
         * Notify user to move to next baby, user is in first pregnancy widget
         */
        void onMoveNextTop();

        /**
         * Notify user to move to next baby, user is in last pregnancy widget
         */
        void onMoveNextBottom();

        /**
         * Notify user to move to the previous baby, the user is in the first pregnancy widget
         */
        void onMovePreviousTop();

        /**
         * Notify user to move to the previous baby, the user is in the last pregnancy widget
         */
        void onMovePreviousBottom();

        /**
         * Called when user taps an icon to remove an article from Recently viewed list
         * @param view view
         * @param entry article to be removed
         */
        void onRemoveRecentlyViewed(@NonNull View view, ShallowEntry entry);

        @Override
        void onReportBirth(@NonNull View view, String affiliateUrl);

        /**
         * Called when user clicks on the feature - 'View Discussion' button.
         *
         * @param view view
         * @param url given Url for discussion
         */
        void onFeatureDiscussionTap(@NonNull View view, @NonNull String url);

        /**
         * Gives the tapped view and the promo module model. It differs from onPromoModuleClick,
         * which receives only a URL.
         */
        void onPromoModuleTap(@NonNull View view, @NonNull PromoModule promoModule);
    }

    /**
     * Implements every Callback method as a no-op or a fixed default, so a subclass overrides only
     * what it uses. Methods that are added to Callback or its parent interfaces must also be added
     * here, or this class stops compiling.
     */
    class CallbackAdapter implements Callback {
        /**
         * All event and tracking methods below do nothing unless overridden.
         */
        @Override public void onBabyImageDotTap() {}
        @Override public void onBabyNameClick(@NonNull View view) {}
        @Override public void onContentUrlClick(@NonNull View view, @NonNull String url) {}
        @Override public void onExpandImage(@NonNull View view, @NonNull String url) {}
        @Override public void onVideoClick(@NonNull View view, @NonNull ArrayList<PregnancyFeed.Entry> videos, int index, boolean skipNetworkCheck) {}
        @Override public void onResourceClick(@NonNull View view, @NonNull String title, @NonNull String url) {}
        @Override public void onTrackerViewClick(@NonNull View view, int id, String url) {}
        @Override public void onDailyTipClick(@NonNull View view, @NonNull PregnancyFeed.Entry entry) {}
        @Override public void onExpandCard(@NonNull View view, int position, int section, boolean canExpand) {}
        @Override public void onEntryClick(@NonNull View view, PregnancyFeed.Entry entry) {}
        @Override public void onProductSeeAll(@NonNull View view, @NonNull NativeArticle article) {}
        @Override public void onProductClick(@NonNull View view, @NonNull NativeArticle article, @NonNull NativeProduct product, int index) {}
        @Override public void onProductReviewClick(@NonNull View view, @NonNull ProductCommunityReview entry) {}
        @Override public void onShare(int index, @NonNull PregnancyWeekSummary.ListArticle article, @NonNull SparseArrayCompat<Boolean> contentId) {}
        @Override public void onShare(int index, @NonNull PregnancyWeekSummary summary) {}
        @Override public void trackMilestonesViewDetails() {}
        @Override public void trackSymptomViewDetails() {}
        @Override public void trackGlanceViewDetails() {}
        @Override public void trackMilestonesReadMore() {}
        @Override public void trackSymptomReadMore() {}
        @Override public void trackBabyGuideTap() {}
        @Override public void trackSeePlayListTap() { }
        @Override public void trackTrackerViewSelect(int id) { }
        @Override public void trackTrimesterClick() { }

        /**
         * Returns -1 rather than a real child id.
         */
        @Override public long getActiveChildId() { return -1; }
        /**
         * The ad unit, screen and section getters return null, so callers that use this default
         * must handle null.
         */
        @Override public String getAdUnitId() { return null; }
        @Override public String getScreen() { return null; }
        @Override public String getSection() { return null; }
        /**
         * Tracking is reported as allowed by default, even though the screen and section above are
         * null.
         */
        @Override public boolean isTrackingAllowed() { return true; }
        @Override public void onCloseBannerAd(@NonNull BannerAdRequest request) {}
        /**
         * Returns 0 unless overridden.
         */
        @Override public int getConceptionType() { return 0; }
        @Override public void onSecondaryLinkClick(@NonNull View view, String url) { }
        @Override public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry entry) {}
        @Override public void onDailyReadsTwinsSeeMore(@NonNull View view) {}
        @Override public void onUserFirstNameClick(@NonNull View view) {}
        @Override public void onRemoveRecentlyViewed(@NonNull View view, ShallowEntry entry) {}
        @Override public void onSurveyInteraction() {}
        @Override public void onReportBirth(@NonNull View view, String affiliateUrl) {}
        @Override public void onDailyReadsSeeMore(@NonNull View view) {}
        @Override public void onMoveNextTop() {}
        @Override public void onMoveNextBottom() {}
        @Override public void onMovePreviousTop() {}
        @Override public void onMovePreviousBottom() {}
        @Override public void onFeatureDiscussionTap(@NonNull View view, @NonNull String url) {}
        /**
         * No article is provided by default.
         */
        @Nullable
        @Override public NativeArticle getNativeArticle() {
            return null;
        }

        /**
         * Registry taps are ignored by default.
         */
        @Override
        public void onProductAddToRegistryClick(@NonNull View view, @NonNull NativeArticle article, @NonNull NativeProduct product, int index) {
        }

        /**
         * The survey "next" action does nothing by default.
         */
        @Override
        public void onNextButtonClicked(@NonNull Question question, @NonNull QuestionState state) {
        }

        @Override
        public void onPromoModuleClick(@NonNull String url) {

        }

        @Override
        public void onPromoModuleTap(@NonNull View view, @NonNull PromoModule promoModule) {

        }
    }
}
