/*
 * Feeds recommended product ads from loaders into the article adapter of a NativeArticleFragment2,
 * one tag set per text position, and destroys any loader that reports an error.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.AdUtils;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;

import app.article.adapter.ArticleAdapter;

import java.util.List;

public final class RecommendedAdsListener2 implements RecommendedProductAdLoaderCallback.Listener {

    public final NativeArticleFragment2 fragment;

    public RecommendedAdsListener2(NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAds(int position, List ads) {
        // Ad loader ids 106..156 map to text positions starting at 0
        if (106 <= position && position <= 156) {
            // Example: loader id 110 fills position 4; ids 106 to 156 give positions 0 to 50, and
            // other ids are ignored.
            int textPosition = position - 106;
            ArticleAdapter adapter = fragment.articleAdapter;
            if (adapter != null) {
                // Null or empty results clear that position's tags; without an adapter the result
                // is dropped.
                if (ads != null && !ads.isEmpty()) {
                    adapter.setTagsAt(textPosition, AdUtils.toArray(ads, 2));
                } else {
                    adapter.setTagsAt(textPosition, null);
                }
            }
        }
    }

    @Override
    public final void onError(int loaderId, Exception e) {
        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), loaderId);
    }
}
