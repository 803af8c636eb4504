/*
 * Specializes the recommended-product ad loader callback for Daily Deals: an article is set
 * without a secondary article, slot parameters come from the Daily Deals carousel builder, and the
 * ad count comes from remote config.
 */
package com.zennezo.ad;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.abtest.RemoteConfigReader;

import content.articles.Article;

/**
 * Class to process Daily Deals ad request callbacks.
 */
public class DailyDealsAdLoaderCallback extends RecommendedProductAdLoaderCallback {
    public DailyDealsAdLoaderCallback(int requestId,
                                      @NonNull Context context,
                                      Listener listener) {
        super(requestId, context, listener);
    }

    @Override
    public void setArticle(Article article, Article secondaryArticle, @NonNull String category) {
        // Blocks the inherited three-argument form so a secondary article can never be set;
        // callers use the two-argument overload.
        throw new UnsupportedOperationException("Use #setArticle(NativeArticle, String) instead");
    }

    public void setArticle(Article article, @NonNull String category) {
        super.setArticle(article, null, category);
    }

    @NonNull
    @Override
    public Bundle buildExtraParameters(int position) {
        return AdManager.buildDailyDealsCarouselAdPositionSlotParameters(position);
    }

    /**
     * Returns maximum allowed ads count.
     * @param context the context to use.
     * @return ads count.
     */
    @Override
    public int getAdsCount(@NonNull Context context) {
        int adsCount = RemoteConfigReader.getProvider(context).getDailyDealsAdsCount();
        // Clamps the remote value to the range 0 to 2, so 5 gives 2 and -1 gives 0.
        return Math.max(0, Math.min(adsCount, 2));
    }
}
