package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.adapter2.ModuleAdapter;
import app.article.ArticleItem;
import app.consent.util.IntentActions;
import app.loaders.RecommendedProductsLoader;
import app.loaders.ResultWithPostLoader;
import app.tracking4.TrackingManager;
import content.articles.Article;
import schedule.DateScheduleModule;

/**
 * Loader 5 of ParentingFeedFragment: the recommended products of the article that loader 0
 * delivered. ContentLoaderCallbacks kind 0 starts it for the default range with the article's slug
 * under productUrlKey. The result becomes the adapter's promo record and banner, and the products'
 * ad loader 6 is started with the fragment's recommended-product callback, as the pregnancy feed
 * does with its loaders 6 and 7.
 */
public final class RecommendedProductsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {

    public final ParentingFeedFragment fragment;

    public RecommendedProductsLoaderCallbacks(@NonNull ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (id != 5) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        String slug = args.getString(ParentingFeedFragment.productUrlKey);
        // Treated as enabled when the flag is absent.
        boolean enabled = args.getBoolean(IntentActions.EXTRA_ENABLED, true);
        return (Loader<Object>) (Loader<?>) new RecommendedProductsLoader(fragment.requireContext(), slug, enabled);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        final ParentingFeedFragment fragment = this.fragment;
        // Results for another id, or arriving after the fragment left its host, are dropped.
        if (loader.getId() != 5 || fragment.getHost() == null) {
            return;
        }
        Outcome outcome = (Outcome) data;
        LoaderManager loaderManager = fragment.getLoaderManagerHelper();
        if (outcome.getException() != null) {
            // Destroyed so that the next start loads again instead of redelivering the error.
            NavigationUtils.destroyLoader(loaderManager, 5);
            return;
        }
        Article products = (Article) outcome.getValue();
        DateScheduleModule banner = outcome instanceof ResultWithPostLoader
                ? ((ResultWithPostLoader) outcome).postResult : null;
        ModuleAdapter adapter = fragment.feedAdapter;
        // A reference comparison: the same result delivered again neither rebuilds the list nor
        // touches the ad loader.
        if (adapter == null || adapter.promoRecord == products) {
            return;
        }
        adapter.promoRecord = products;
        adapter.promoBanner = banner;
        adapter.rebuildItems();
        // The adapter is updated even while the fragment is being removed; only the ad loader is
        // left alone then.
        if (fragment.isRemoving()) {
            return;
        }
        // Without products the ad loader is destroyed, so no ad for the old products remains.
        if (products == null) {
            NavigationUtils.destroyLoader(loaderManager, 6);
            return;
        }
        RecommendedProductAdLoaderCallback callback = fragment.recommendedProductCallback;
        if (callback == null) {
            return;
        }
        // The correlator provider is created once and reused.
        if (fragment.correlatorProvider == null) {
            fragment.correlatorProvider = AdUtils.getCorrelatorProvider(fragment);
        }
        callback.setCorrelator(fragment.correlatorProvider.get());
        ArticleItem current = fragment.currentArticle;
        Article article = current != null ? current.summary : null;
        callback.setArticle(article, products, Ad.createNativeArticlesUnitId(article));
        callback.setLocation(null);
        // The period packs the month in the high 16 bits and the week in the low 16 bits, as in
        // buildNativeArticleExtras.
        int period = fragment.screenId;
        callback.setContentStage(AdManager.buildContentStageBaby(period >> 16, (short) period));
        callback.setTrackingAllowed(TrackingManager.isMissingOrInactive(products));
        callback.setTrackingInfo(fragment.getLabel(), fragment.getScreenViewId());
        loaderManager.restartLoader(6, null, callback);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }
}
