/*
 * Forwards every WeekByWeekBuilder.Callback method to a delegate that may be null, so code that
 * needs a callback can always be handed a non-null object even when no real listener exists. Each
 * method reads the final field into a local, checks it for null, and either passes the call
 * through with its arguments unchanged or does nothing. Query methods fall back to fixed defaults
 * when there is no delegate: -1 for the active child id, 0 for the conception type, null for the
 * ad unit id, screen, section and native article, and false for tracking permission.
 */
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
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.survey.Question;
import com.zennezo.ui.survey.QuestionState;
import com.zennezo.ui.survey.UiBuilder;
import com.zennezo.utils.NativeArticleProvider;
import com.zennezo.utils.TTCInfoProvider;

import java.util.ArrayList;

/**
 * The locals in several methods are declared as FeedPromoModuleCallback, TTCInfoProvider,
 * OnNativeAdCloseListener, OnBannerAdCloseListener, EntryClickListener, UiBuilder.Callback,
 * NativeProductsCallback, AdsTrackingInfoProvider, NativeArticleProvider and TrackingPageParams,
 * and the field is assigned to them without a cast, so WeekByWeekBuilder.Callback extends each of
 * those interfaces and this one class serves all of them.
 */
public class WeekByWeekBuilderCallbackWrapper implements WeekByWeekBuilder.Callback {
	/**
	 * Set once in the constructor and never reassigned, so a wrapper built around null stays a
	 * no-op for its whole life.
	 */
	public final WeekByWeekBuilder.Callback callback;

	/**
	 * Null is accepted and yields a wrapper whose void methods do nothing and whose queries return
	 * their defaults.
	 */
	public WeekByWeekBuilderCallbackWrapper(@Nullable WeekByWeekBuilder.Callback callback) {
		this.callback = callback;
	}

	@Override
	public long getActiveChildId() {
		// Starts at -1 and is only overwritten by the delegate's answer, so a missing delegate
		// reports -1.
		long activeChildId = -1;
		// Declared as the interface that owns this method; the delegate's own value is returned as
		// is.
		FeedPromoModuleCallback callback = this.callback;
		if (callback != null) {
			activeChildId = callback.getActiveChildId();
		}
		return activeChildId;
	}

	@Override
	public int getConceptionType() {
		// Defaults to 0 without a delegate; otherwise the delegate's value is returned unchanged.
		int conceptionType = 0;
		TTCInfoProvider callback = this.callback;
		if (callback != null) {
			conceptionType = callback.getConceptionType();
		}
		return conceptionType;
	}

	@Override
	public void onBabyImageDotTap() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onBabyImageDotTap();
		}
	}

	@Override
	public void onBabyNameClick(@NonNull View v) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onBabyNameClick(v);
		}
	}

	@Override
	public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry<?> entry) {
		// Ad-close events for feed entries go through the delegate's OnNativeAdCloseListener side;
		// with no delegate the event is dropped.
		OnNativeAdCloseListener callback = this.callback;
		if (callback != null) {
			callback.onCloseAd(entry);
		}
	}

	@Override
	public void onCloseBannerAd(@NonNull BannerAdRequest adRequest) {
		// Banner closes use the separate OnBannerAdCloseListener method and carry the ad request
		// rather than a feed entry.
		OnBannerAdCloseListener callback = this.callback;
		if (callback != null) {
			callback.onCloseBannerAd(adRequest);
		}
	}

	@Override
	public void onContentUrlClick(@NonNull View v, @NonNull String contentUrl) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onContentUrlClick(v, contentUrl);
		}
	}

	@Override
	public void onDailyReadsSeeMore(@NonNull View v) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onDailyReadsSeeMore(v);
		}
	}

	@Override
	public void onDailyReadsTwinsSeeMore(@NonNull View v) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onDailyReadsTwinsSeeMore(v);
		}
	}

	@Override
	public void onDailyTipClick(@NonNull View v, @NonNull PregnancyFeed.Entry dailyTipEntry) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onDailyTipClick(v, dailyTipEntry);
		}
	}

	@Override
	public void onEntryClick(@NonNull View v, PregnancyFeed.Entry entry) {
		// The entry parameter has no @NonNull mark and is forwarded as received, null included.
		EntryClickListener callback = this.callback;
		if (callback != null) {
			callback.onEntryClick(v, entry);
		}
	}

	@Override
	public void onExpandCard(@NonNull View v, int sectionType, int index, boolean isExpanded) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onExpandCard(v, sectionType, index, isExpanded);
		}
	}

	@Override
	public void onExpandImage(@NonNull View imageView, @NonNull String imageUrl) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onExpandImage(imageView, imageUrl);
		}
	}

	@Override
	public void onFeatureDiscussionTap(@NonNull View v, @NonNull String url) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onFeatureDiscussionTap(v, url);
		}
	}

	@Override
	public void onMoveNextBottom() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onMoveNextBottom();
		}
	}

	@Override
	public void onMoveNextTop() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onMoveNextTop();
		}
	}

	@Override
	public void onMovePreviousBottom() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onMovePreviousBottom();
		}
	}

	@Override
	public void onMovePreviousTop() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onMovePreviousTop();
		}
	}

	@Override
	public void onNextButtonClicked(@NonNull Question question, @NonNull QuestionState questionState) {
		// Survey button presses reach the delegate through UiBuilder.Callback, together with the
		// question and its current state.
		UiBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onNextButtonClicked(question, questionState);
		}
	}

	@Override
	public void onProductAddToRegistryClick(@NonNull View v, @NonNull NativeArticle nativeUnit, @NonNull NativeProduct product, int position) {
		// Product events use NativeProductsCallback; the position argument is passed through
		// untouched, so its meaning is whatever the caller used.
		NativeProductsCallback callback = this.callback;
		if (callback != null) {
			callback.onProductAddToRegistryClick(v, nativeUnit, product, position);
		}
	}

	@Override
	public void onProductClick(@NonNull View v, @NonNull NativeArticle nativeUnit, @NonNull NativeProduct product, int position) {
		NativeProductsCallback callback = this.callback;
		if (callback != null) {
			callback.onProductClick(v, nativeUnit, product, position);
		}
	}

	@Override
	public void onProductReviewClick(@NonNull View v, @NonNull ProductCommunityReview review) {
		NativeProductsCallback callback = this.callback;
		if (callback != null) {
			callback.onProductReviewClick(v, review);
		}
	}

	@Override
	public void onProductSeeAll(@NonNull View v, @NonNull NativeArticle nativeUnit) {
		NativeProductsCallback callback = this.callback;
		if (callback != null) {
			callback.onProductSeeAll(v, nativeUnit);
		}
	}

	@Override
	public void onPromoModuleClick(@NonNull String promoModuleId) {
		FeedPromoModuleCallback callback = this.callback;
		if (callback != null) {
			callback.onPromoModuleClick(promoModuleId);
		}
	}


	@Override
	public void onPromoModuleTap(@NonNull View v, @NonNull PromoModule promoModule) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onPromoModuleTap(v, promoModule);
		}
	}

	@Override
	public void onRemoveRecentlyViewed(@NonNull View v, ShallowEntry shallowEntry) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onRemoveRecentlyViewed(v, shallowEntry);
		}
	}

	@Override
	public void onReportBirth(@NonNull View v, String screenName) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onReportBirth(v, screenName);
		}
	}

	@Override
	public void onResourceClick(@NonNull View v, @NonNull String contentDetailsUrl, @NonNull String eventSubType) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onResourceClick(v, contentDetailsUrl, eventSubType);
		}
	}

	@Override
	public void onSecondaryLinkClick(@NonNull View v, String url) {
		NativeProductsCallback callback = this.callback;
		if (callback != null) {
			callback.onSecondaryLinkClick(v, url);
		}
	}

	/**
	 * One of two onShare overloads: this one shares a whole week summary; the other, further down,
	 * shares a single list article together with its expanded-state map.
	 */
	@Override
	public void onShare(int shareType, @NonNull PregnancyWeekSummary weekSummary) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onShare(shareType, weekSummary);
		}
	}

	@Override
	public void onSurveyInteraction() {
		UiBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onSurveyInteraction();
		}
	}

	@Override
	public void onTrackerViewClick(@NonNull View view, int position, String eventSubType) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onTrackerViewClick(view, position, eventSubType);
		}
	}

	@Override
	public void onUserFirstNameClick(@NonNull View v) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onUserFirstNameClick(v);
		}
	}

	@Override
	public void onVideoClick(@NonNull View videoView, @NonNull ArrayList<PregnancyFeed.Entry> videos, int videoIndex, boolean openSeePlaylist) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onVideoClick(videoView, videos, videoIndex, openSeePlaylist);
		}
	}

	@Override
	public void trackBabyGuideTap() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackBabyGuideTap();
		}
	}

	@Override
	public void trackGlanceViewDetails() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackGlanceViewDetails();
		}
	}

	@Override
	public void trackMilestonesReadMore() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackMilestonesReadMore();
		}
	}

	@Override
	public void trackMilestonesViewDetails() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackMilestonesViewDetails();
		}
	}

	/**
	 * Second onShare overload, for a list article plus the map of which supported views are
	 * expanded; both values are forwarded as is.
	 */
	@Override
	public void onShare(int shareType, @NonNull PregnancyWeekSummary.ListArticle dailyTip, @NonNull SparseArrayCompat<Boolean> supportedViewExpanded) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.onShare(shareType, dailyTip, supportedViewExpanded);
		}
	}

	@Override
	public void trackSeePlayListTap() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackSeePlayListTap();
		}
	}


	@Override
	public void trackSymptomReadMore() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackSymptomReadMore();
		}
	}

	@Override
	public void trackSymptomViewDetails() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackSymptomViewDetails();
		}
	}

	@Override
	public void trackTrackerViewSelect(int position) {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackTrackerViewSelect(position);
		}
	}

	@Override
	public void trackTrimesterClick() {
		WeekByWeekBuilder.Callback callback = this.callback;
		if (callback != null) {
			callback.trackTrimesterClick();
		}
	}

	@Override
	public String getAdUnitId() {
		// Returns null without a delegate, so callers must accept a missing ad unit id.
		AdsTrackingInfoProvider callback = this.callback;
		if (callback != null) {
			return callback.getAdUnitId();
		}
		return null;
	}

	@Override
	@Nullable
	public NativeArticle getNativeArticle() {
		// Null is returned both when there is no delegate and when the delegate itself has no
		// article.
		NativeArticleProvider callback = this.callback;
		if (callback != null) {
			return callback.getNativeArticle();
		}
		return null;
	}

	@Override
	public String getScreen() {
		// Screen and section both fall back to null when no delegate is present.
		TrackingPageParams callback = this.callback;
		if (callback != null) {
			return callback.getScreen();
		}
		return null;
	}

	@Override
	public String getSection() {
		TrackingPageParams callback = this.callback;
		if (callback != null) {
			return callback.getSection();
		}
		return null;
	}

	@Override
	public boolean isTrackingAllowed() {
		TrackingPageParams callback = this.callback;
		// Short-circuits to false when there is no delegate, so tracking is treated as not allowed
		// by default.
		return callback != null && callback.isTrackingAllowed();
	}

}
