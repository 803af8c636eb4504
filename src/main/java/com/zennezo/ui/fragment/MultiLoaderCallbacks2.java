/*
 * One callbacks class serves two loader families of a NativeArticleFragment, chosen by the
 * constructor's mode. Mode 0 handles ids 3 to 103, each loading a recommended product for the slot
 * at index id − 3. On a changed result it updates the article adapter and, for indexes up to 50,
 * starts a product ad loader under id + 101. Any other mode handles only id 0, the article's
 * display ads, whose result or reset goes to the fragment's adapter through setAdapterAds.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;

import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.article.adapter.ArticleAdapter;
import app.consent.util.IntentActions;
import content.articles.AdSettings;
import content.articles.Article;
import app.helpers.AppHelpers;
import app.loaders.RecommendedProductsLoader;
import app.loaders.SpannableHolder;
import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.tracking4.TrackingManager;
import app.ui.widgets.AdSlotCallbacks;
import app.ui.widgets.BannerAdSlotCallbacks;

import java.util.List;
import java.util.Objects;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class MultiLoaderCallbacks2
        implements LoaderCallbacks {

    /**
     * 0 selects the recommended-product family; any other value selects the display-ad family.
     */
    public final int mode;
    public final NativeArticleFragment fragment;

    public MultiLoaderCallbacks2(NativeArticleFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (mode) {
            case 0: {
                Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
                String productUrl = args.getString(NativeArticleFragment.EXTRA_PRODUCT_URL);
                // When the flag is missing, tracking is allowed.
                boolean trackingAllowed = args.getBoolean(NativeArticleFragment.SOURCE_TAG, true);
                // Every id in 3..103 gets the same kind of loader; the id serves only to select
                // the slot, as id − 3, in onLoadFinished.
                if (id >= 3 && id <= 103) {
                    return new RecommendedProductsLoader(fragment.getContext(), productUrl, trackingAllowed);
                }
                return null;
            }
            default: {
                if (id == 0) {
                    Article article = AppHelpers.getParcelableCompat(args, NativeArticleFragment.EXTRA_ARTICLE, Article.class);
                    NativeArticleFragment f = fragment;
                    AdSettings adSettings = article.video;
                    // The tile flag at key 3 raises the ad count from 2 to 3. With no ad settings
                    // the count stays 2.
                    int adsCount = (adSettings != null && adSettings.tiles.get(3, false)) ? 3 : 2;
                    int[] expectedAdPositions = AdUtils.generatePositions(adsCount);
                    String contentUrl = AdManager.getContentUrlNativeArticle(article);
                    // The prebid request id is null when the article has no ad settings.
                    AdOptions.Builder builder = new AdOptions.Builder(Ad.createNativeArticlesUnitId(adSettings))
                            .setPrebidRequestId(adSettings != null ? adSettings.prebidRequestId : null);
                    AdSlotCallbacks adCallbacks = f.adapter;
                    // The adapter must implement BannerAdSlotCallbacks, which supplies the ad
                    // sizes. Otherwise, including a null adapter, loader creation throws
                    // IllegalStateException.
                    if (!(adCallbacks instanceof BannerAdSlotCallbacks)) {
                        throw new IllegalStateException("Banner Ads callback is missing");
                    }
                    AdOptions.Builder builder1 = builder
                            .setAdsSizes(((BannerAdSlotCallbacks) adCallbacks).getAdSizes(adsCount))
                            .setExpectedPositions(expectedAdPositions)
                            .setLocation(null)
                            .setExtraParams(AdManager.buildNativeArticleAdExtras(article))
                            .setContentUrl(contentUrl)
                            .setZdCoreContentUrl(contentUrl);
                    // This is the same lazily created provider used for the product ad requests
                    // below, so both paths share one instance on the fragment.
                    if (f.correlatorProvider == null) {
                        f.correlatorProvider = AdUtils.getCorrelatorProvider(f);
                    }
                    AdOptions.Builder builder2 = builder1
                            .setCorrelator(f.correlatorProvider.get())
                            .setTrackingAllowed(TrackingManager.isMissingOrInactive(article))
                            .setTrackingInfo(f.getLabel(), f.getScreenViewId());
                    // Slot i gets the parameters built for expectedAdPositions[i].
                    for (int i = 0; i < expectedAdPositions.length; i++) {
                        builder2.setExtraParams(i,
                                AdManager.buildNativeArticleBannerAdPositionSlotParameters(expectedAdPositions[i]));
                    }
                    return new DisplayAdRequestsLoader(f.requireContext(), f.buildAdOptions(builder2));
                }
                return null;
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (mode) {
            case 0: {
                Outcome outcome = (Outcome) data;
                int id = loader.getId();
                // Example: loader id 5 fills slot index 2, and its ad loader, if any, runs under
                // id 106. Indexes 0..50 map to ad ids 104..154, outside the product range 3..103
                // and different from id 0.
                if (id >= 3 && id <= 103) {
                    Article article = (Article) outcome.getValue();
                    // A failed load changes nothing, so the slot keeps its previous article.
                    if (outcome.getException() == null) {
                        int index = id - 3;
                        NativeArticleFragment f = fragment;
                        ArticleAdapter adapter = f.articleBuilder;
                        if (adapter != null) {
                            ActivityRegistry registry = adapter.articleByIndex;
                            // Objects.equals treats two nulls as equal, so an empty result
                            // repeated for an empty slot triggers no refresh.
                            Article oldValue = (Article) ActivityPayloadRegistry.get(registry, index);
                            if (!Objects.equals(oldValue, article)) {
                                // Only a changed article is stored and its embed holder refreshed,
                                // so identical reloads cause no rebinding.
                                registry.put(index, article);
                                adapter.refreshEmbedHolder(index);
                                if (index <= 50) {
                                    // Request a product ad for the updated slot.
                                    id += 101;
                                    androidx.loader.app.LoaderManager m = androidx.loader.app.LoaderManager.getInstance(f);
                                    // With no product, any ad loader for this slot's id is
                                    // destroyed.
                                    if (article == null) {
                                        NavigationUtils.destroyLoader(m, id);
                                    } else {
                                        SpannableHolder h = f.currentItem;
                                        // The current item's article, when there is one, chooses
                                        // the ad unit. The loaded product article is passed beside
                                        // it to setArticle.
                                        Article article1 = h == null ? article : h.article;
                                        String unitId = Ad.createNativeArticlesUnitId(article1.video);
                                        // No product ad is requested when the unit id equals
                                        // AD_UNIT_ID.
                                        if (!NativeArticleFragment.AD_UNIT_ID.equals(unitId)) {
                                            RecommendedProductAdLoaderCallback slotRequest =
                                                    new RecommendedProductAdLoaderCallback(id, f.requireContext(), f);
                                            if (f.correlatorProvider == null) {
                                                f.correlatorProvider = AdUtils.getCorrelatorProvider(f);
                                            }
                                            slotRequest.setCorrelator(f.correlatorProvider.get());
                                            slotRequest.setCarouselPosition(index);
                                            slotRequest.setArticle(article1, article, unitId);
                                            slotRequest.setLocation(null);
                                            slotRequest.setTrackingAllowed(TrackingManager.isMissingOrInactive(article));
                                            slotRequest.setTrackingInfo(f.getLabel(), f.getScreenViewId());
                                            // restartLoader replaces any loader already running
                                            // under this id, so a newer product result supersedes
                                            // an older ad request for the same slot.
                                            m.restartLoader(id, null, slotRequest);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                Outcome outcome = (Outcome) data;
                int id = loader.getId();
                if (id == 0) {
                    // The ad list is handed over even when the outcome carries an exception; in
                    // that case the loader is then destroyed by id.
                    NativeArticleFragment.setAdapterAds(fragment, (List) outcome.getValue());
                    if (outcome.getException() != null) {
                        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), id);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (mode) {
            case 0: {
                // Mode 0 does nothing on reset; the registry keeps the loaded articles.
                return;
            }
            default: {
                int id = loader.getId();
                if (id == 0) {
                    // On reset, setAdapterAds receives null in place of a list.
                    NativeArticleFragment.setAdapterAds(fragment, null);
                }
            }
        }
    }

    private void onLoaderAttached(Loader loader) {

    }
}
