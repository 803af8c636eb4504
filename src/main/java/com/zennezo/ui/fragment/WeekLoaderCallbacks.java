/*
 * Handles week selection and recommended-product loading for an article fragment. onSelected
 * switches the fragment to a new week, clearing view state and screen tracking first, and logs an
 * event that depends on the mode. Loader ids 5 to 105 map to week indexes 0 to 100. onCreateLoader
 * builds a products loader for them, and onLoadFinished stores each changed result in the
 * adapter's per-week registry and refreshes it. For week indexes up to 50, it then starts or
 * destroys a follow-up ad loader under id plus 101.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;

import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.adapter2.OnSelectListener;
import app.article.adapter.ArticleAdapter;
import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.loaders.RecommendedProductsLoader;
import androidx.loader.app.LoaderManager;

import app.taskloader.Loader;
import app.taskloader.TaskLoader;
import loader2.LoaderCallbacks;
import content.articles.Article;
import app.tracking4.TrackingManager;

import java.util.Objects;

public final class WeekLoaderCallbacks implements OnSelectListener, LoaderCallbacks {

    public final NativeArticleFragment2 fragment;

    public WeekLoaderCallbacks(NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelected(int week) {
        final NativeArticleFragment2 f = fragment;
        // Reselecting the current week does nothing: no state is cleared and no event is sent.
        if (f.currentWeek != week) {
            f.viewState.clear();
            f.stopScreenTracking();
            // Screen tracking stops before the new week is shown.
            f.showWeek(week, true);
            if (TrackingManager.isMissingOrInactive(f.article)) {
                TrackingManager tracker;
                // Only modes 2 and 3 send an event. Any other mode sends none.
                switch (f.mode) {
                    case 2:
                        tracker = f.getTracker();
                        tracker.dispatchEvent(null, "Your_baby_select_week",
                                tracker.buildScreenParams("My_pregnancy", "Your_baby"));
                        break;
                    case 3:
                        tracker = f.getTracker();
                        tracker.dispatchEvent(null, "Your_body_select_week",
                                tracker.buildScreenParams("My_pregnancy", "Your_body"));
                        break;
                }
            }
        }
    }


    @Override
    public TaskLoader onCreateLoader(int id, Bundle args) {
        TaskLoader loader = null;
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        String currentUrl = args.getString(NativeArticleFragment2.PRODUCTS_URL_KEY);
        // Follow-url defaults to true when the args lack it.
        boolean followInternalUrl = args.getBoolean(IntentActions.EXTRA_FOLLOW_URL, true);
        // Ids outside 5..105 get no loader, and null is returned.
        if (id >= 5 && id <= 105) {
            loader = new RecommendedProductsLoader(fragment.getContext(), currentUrl, followInternalUrl);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        Outcome outcome = (Outcome) data;
        int id = loader.getId();
        if (id >= 5 && id <= 105) {
            Article result = (Article) outcome.getValue();
            if (outcome.getException() == null) {
                // Loader id minus 5 gives the week index. For example, id 17 is week 12.
                int week = id - 5;
                NativeArticleFragment2 f = fragment;
                ArticleAdapter adapter = f.articleAdapter;
                if (adapter != null) {
                    ActivityRegistry embedHolder = adapter.articleByIndex;
                    Article currentResult = (Article) ActivityPayloadRegistry.get(embedHolder, week);
                    // Equal results are skipped, so a reload that returns the same article neither
                    // refreshes the adapter nor touches the ad loader.
                    if (!Objects.equals(currentResult, result)) {
                        embedHolder.put(week, result);
                        adapter.refreshEmbedHolder(week);
                        // Ad loaders exist only for week indexes 0 to 50. Their ids run from 106
                        // to 156, for example id 17 (week 12) becomes 118, so they never collide
                        // with the product ids 5..105.
                        if (week <= 50) {
                            id += 101;
                            // A null result destroys any ad loader left under that id instead of
                            // starting one.
                            if (result != null) {
                                Article parentArticle = f.article;
                                RecommendedProductAdLoaderCallback callback = new RecommendedProductAdLoaderCallback(
                                        id, f.requireContext(), f.symptomsCallbacks);
                                callback.setCarouselPosition(week);
                                // The correlator provider is created once and cached on the
                                // fragment, so later ad loaders reuse it.
                                if (f.correlatorProvider == null)
                                    f.correlatorProvider = AdUtils.getCorrelatorProvider(f);
                                callback.setCorrelator(f.correlatorProvider.get());
                                String adUnit = Ad.createNativeArticlesUnitId(parentArticle);
                                callback.setArticle(parentArticle, result, adUnit);
                                callback.setLocation(null);
                                // The content stage uses the fragment's current week, with week 1
                                // reported as 2, not the week index of this result.
                                int cswPos = f.currentWeek;
                                if (cswPos == 1)
                                    cswPos = 2;
                                callback.setContentStage(AdManager.buildContentStagePregnancy(cswPos));
                                // Tracking permission is checked against the product result, not
                                // against the parent article.
                                callback.setTrackingAllowed(TrackingManager.isMissingOrInactive(result));
                                callback.setTrackingInfo(f.getLabel(), f.getScreenViewId());
                                // restartLoader replaces any earlier loader under the same id, so
                                // a newer result supersedes the previous ad request for that week.
                                LoaderManager.getInstance(f).restartLoader(id, null, callback);
                            } else {
                                NavigationUtils.destroyLoader(LoaderManager.getInstance(f), id);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
