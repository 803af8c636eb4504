/*
 * Collects the settings the article screen hands to a builder in public fields with setters, then
 * turns them into an adapter. createAdapter builds a SimpleArticleAdapter from the inherited
 * article, paragraphs and callbacks plus this builder's product, tracking and promo callbacks.
 * configureAdapter then copies the display flags and the remaining callbacks onto it. Subclasses
 * that build other adapter types call configureAdapter too, so these settings reach their adapters
 * the same way. Callbacks stay null until set, and both inline flags start true.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleFeedbackCallback;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.PromoModuleCallback;

/**
 * The builder of a plain native article ({@link SimpleArticleAdapter}) and the base of the
 * builders of the other article types: it keeps the product carousel, promo module, video,
 * feedback and recommended reading settings that the article screen hands to a builder, and
 * reports whether the sponsor tier-3 layout may replace it.
 */
public class BaseArticleBuilder2 extends BaseArticleBuilder implements ProductCarouselBuilder,
        PromoModuleBuilder, VideoBuilder, SponsorTire3BuilderCompatible, ArticleFeedbackBuilder,
        RecommendedReadingsBuilder {

    /**
     * Null until the screen sets it; the value is passed into the adapter's constructor, so
     * setting the field after createAdapter does not reach an adapter already built.
     */
    @Nullable
    public NativeProductsCallback recommendedProductsCallback;
    @Nullable
    public AdsTrackingInfoProvider trackingInfoProvider;
    @Nullable
    public PromoModuleCallback promoModuleCallback;
    @Nullable
    public ArticleFeedbackCallback articleFeedbackCallback;
    /**
     * Typed as WeekByWeekBuilder.Callback; configureAdapter hands it to the adapter through a
     * setter, not through the constructor.
     */
    @Nullable
    public WeekByWeekBuilder.Callback recommendedReadingsCallback;
    /**
     * Both inline flags default to true, so inline product carousels and inline videos show unless
     * a screen turns them off before building.
     */
    public boolean inlineProductCarouselsEnabled = true;
    public boolean inlineVideoEnabled = true;

    public BaseArticleBuilder2(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseArticleAdapter createAdapter() {
        // Every constructor argument comes from a getter, so a subclass that overrides a getter
        // changes what the adapter receives.
        SimpleArticleAdapter adapter = new SimpleArticleAdapter(
                getContext(),
                getArticle(),
                getParagraphs(),
                getLinkCallback(),
                getActionListener(),
                getLifecycleProvider(),
                getRecommendedProductsCallback(),
                getTrackingInfoProvider(),
                getPromoModuleCallback());
        return configureAdapter(adapter);
    }

    /**
     * Hands the builder's settings to a newly created adapter, before its items are prepared.
     */
    @NonNull
    public final SimpleArticleAdapter configureAdapter(@NonNull SimpleArticleAdapter adapter) {
        // The values are copied once onto the given adapter; a builder setting changed afterwards
        // takes effect only on an adapter created later.
        adapter.setInlineProductCarouselsEnabled(isInlineProductCarouselsEnabled());
        adapter.setInlineVideosEnabled(isInlineVideoEnabled());
        // The video carousel flag and its callback come from the inherited builder state, not from
        // fields of this class.
        adapter.setVideoCarouselEnabled(isVideoCarouselEnabled());
        adapter.setVideoCarouselCallback(getVideoCarouselCallback());
        adapter.setRecommendedReadingsCallback(getRecommendedReadingsCallback());
        adapter.setFeedbackModuleEnabled(isFeedbackModuleEnabled());
        adapter.setArticleFeedbackCallback(getArticleFeedbackCallback());
        return adapter;
    }

    /**
     * Builders of pages that show no feedback module return false.
     */
    public boolean isFeedbackModuleEnabled() {
        // By default the feedback module is shown; configureAdapter passes this result to the
        // adapter through setFeedbackModuleEnabled.
        return true;
    }

    @Override
    public boolean isSponsorTire3Allowed() {
        // Returns true for this class and for every subclass that does not override it.
        return true;
    }

    @Nullable
    @Override
    public NativeProductsCallback getRecommendedProductsCallback() {
        return recommendedProductsCallback;
    }

    @Override
    public void setRecommendedProductsCallback(@Nullable NativeProductsCallback callback) {
        this.recommendedProductsCallback = callback;
    }

    @Nullable
    @Override
    public AdsTrackingInfoProvider getTrackingInfoProvider() {
        return trackingInfoProvider;
    }

    @Override
    public void setTrackingInfoProvider(@Nullable AdsTrackingInfoProvider provider) {
        this.trackingInfoProvider = provider;
    }

    @Override
    public boolean isInlineProductCarouselsEnabled() {
        return inlineProductCarouselsEnabled;
    }

    @Override
    public void setInlineProductCarouselsEnabled(boolean enabled) {
        this.inlineProductCarouselsEnabled = enabled;
    }

    @Nullable
    @Override
    public PromoModuleCallback getPromoModuleCallback() {
        return promoModuleCallback;
    }

    @Override
    public void setPromoModuleCallback(@Nullable PromoModuleCallback promoModuleCallback) {
        this.promoModuleCallback = promoModuleCallback;
    }

    @Override
    public boolean isInlineVideoEnabled() {
        return inlineVideoEnabled;
    }

    @Override
    public void setInlineVideoEnabled(boolean enabled) {
        this.inlineVideoEnabled = enabled;
    }

    @Nullable
    @Override
    public ArticleFeedbackCallback getArticleFeedbackCallback() {
        return articleFeedbackCallback;
    }

    @Override
    public void setArticleFeedbackCallback(@Nullable ArticleFeedbackCallback articleFeedbackCallback) {
        this.articleFeedbackCallback = articleFeedbackCallback;
    }

    @Nullable
    @Override
    public WeekByWeekBuilder.Callback getRecommendedReadingsCallback() {
        return recommendedReadingsCallback;
    }

    @Override
    public void setRecommendedReadingsCallback(@Nullable WeekByWeekBuilder.Callback callback) {
        this.recommendedReadingsCallback = callback;
    }
}
