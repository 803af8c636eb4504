/*
 * Holds the image and video listeners and the tracking flag of a page made of body paragraphs. It
 * builds a ContentArticleAdapter from them plus the inherited paragraphs, link callback, product
 * callback and tracking callback. The adapter makes its own empty article that carries the
 * tracking flag, so an article set on this builder does not reach it.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds a {@link ContentArticleAdapter}: body paragraphs without a native article, with their
 * own image and video listeners and tracking flag.
 */
public class ContentArticleBuilder extends BaseArticleBuilder2 {
    @Nullable
    public ArticleImageListener articleImageListener;
    @Nullable
    public ArticleVideoListener articleVideoListener;
    /**
     * Defaults to false, so the content article disallows tracking unless setTrackingAllowed(true)
     * is called before createAdapter.
     */
    public boolean trackingAllowed;

    public ContentArticleBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseArticleAdapter createAdapter() {
        // The image and video listeners take the place of the inherited action listener, which is
        // not passed to this adapter.
        ContentArticleAdapter adapter = new ContentArticleAdapter(getContext(), getParagraphs(),
                getLinkCallback(), getArticleImageListener(), getArticleVideoListener(),
                getRecommendedProductsCallback(), getTrackingInfoProvider(), getLifecycleProvider(),
                isTrackingAllowed());
        // Only the carousel and video settings are copied here; configureAdapter is not called, so
        // this builder's feedback and recommended readings settings stay on the builder.
        adapter.setInlineProductCarouselsEnabled(isInlineProductCarouselsEnabled());
        adapter.setInlineVideosEnabled(isInlineVideoEnabled());
        adapter.setVideoCarouselEnabled(isVideoCarouselEnabled());
        adapter.setVideoCarouselCallback(getVideoCarouselCallback());
        return adapter;
    }

    @Nullable
    public ArticleImageListener getArticleImageListener() {
        return articleImageListener;
    }

    public void setArticleImageListener(@Nullable ArticleImageListener articleImageListener) {
        this.articleImageListener = articleImageListener;
    }

    @Nullable
    public ArticleVideoListener getArticleVideoListener() {
        return articleVideoListener;
    }

    public void setArticleVideoListener(@Nullable ArticleVideoListener articleVideoListener) {
        this.articleVideoListener = articleVideoListener;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    public void setTrackingAllowed(boolean trackingAllowed) {
        this.trackingAllowed = trackingAllowed;
    }
}
