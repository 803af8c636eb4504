/*
 * Loader callbacks for the breastfeeding panel, in two modes chosen by kind. With kind 0 it
 * creates account text loaders for ids 2 and 3, binding the resulting article widget group to the
 * start panel (id 2, which also shows the promo view) or the stop panel (id 3). Any other kind
 * creates a pregnancy timeline loader for id 7 from the account, packed index and time in the
 * arguments. Its result becomes the fragment's userProfile and, unless the load failed with a
 * non-retryable status, starts the fragment's share loader with the item's summary fields. Ids a
 * mode does not handle get a null loader.
 */
package com.zennezo.ui.feeding;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;

import app.article.ArticleItem;
import content.articles.Article;
import content.articles.ArticleWidgetGroup;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import app.loaders.AccountTextLoader;
import app.loaders.PlaylistShareLoader;
import app.loaders.PregnancyTimelineLoader;
import app.ads2.Child;
import app.taskloader.Loader;
import com.zennezo.utils.network.NetworkUtils;

public final class FeedingLoaderCallbacks implements LoaderCallbacks {

    /**
     * Selects the mode: 0 is the widget mode, and every other value is the timeline mode.
     */
    public final int kind;
    public final BreastFeedingPanelFragment fragment;

    public FeedingLoaderCallbacks(BreastFeedingPanelFragment breastFeedingPanelFragment, int i) {
        this.kind = i;
        this.fragment = breastFeedingPanelFragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle data) {
        // Starts null and is returned unchanged for ids a mode does not handle.
        AccountTextLoader accountTextLoader = null;
        switch (this.kind) {
            case 0:
                if (id == 2 || id == 3) {
                    // Expects data to be non-null for these ids, since it is read without a check.
                    String string = data.getString(BreastFeedingPanelFragment.WIDGET_ID_KEY);
                    // The enabled flag defaults to true when the bundle lacks it.
                    accountTextLoader = new AccountTextLoader(this.fragment.requireContext(),
                            AppHelpers.getParcelableCompat(data, IntentActions.EXTRA_ACCOUNT, Account.class),
                            string,
                            data.getBoolean(IntentActions.EXTRA_ENABLED, true)
                    );
                }
                return accountTextLoader;
            default:
                Account account = AppHelpers.getParcelableCompat(data, IntentActions.EXTRA_ACCOUNT, Account.class);
                // The packed month/week index loadTimerData puts under SCREEN_ID_KEY.
                int i2 = data.getInt(BreastFeedingPanelFragment.SCREEN_ID_KEY);
                // Long.MIN_VALUE is the value used when the bundle has no current time.
                long longValue = data.getLong(IntentActions.EXTRA_NOW, Long.MIN_VALUE);
                if (id == 7) {
                    return new PregnancyTimelineLoader(this.fragment.requireContext(), account, i2, -1, longValue);
                }
                return accountTextLoader;
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        switch (this.kind) {
            case 0:
                // A null value leaves both panels unchanged.
                ArticleWidgetGroup articleWidgetGroup = (ArticleWidgetGroup) ((Outcome) obj).getValue();
                if (articleWidgetGroup != null) {
                    int id = loader.getId();
                    // Results for ids other than 2 and 3 are ignored.
                    if (id != 2) {
                        if (id == 3) {
                            this.fragment.stopPanel.bind(articleWidgetGroup);
                        }
                    } else {
                        String str = articleWidgetGroup.title;
                        BreastFeedingPanelFragment breastFeedingPanelFragment = this.fragment;
                        breastFeedingPanelFragment.promoView.setVisibility(View.VISIBLE);
                        // The group's items are wrapped into feeding items, and the group title
                        // goes with them to the start panel.
                        breastFeedingPanelFragment.startPanel.bindItems(str, FeedingItem.wrapEntries(articleWidgetGroup.items));
                    }
                    break;
                }
                break;
            default:
                Outcome outcome = (Outcome) obj;
                if (loader.getId() == 7) {
                    BreastFeedingPanelFragment breastFeedingPanelFragment2 = this.fragment;
                    // A fragment with no host is skipped, so results arriving after detach touch
                    // no views.
                    if (breastFeedingPanelFragment2.getHost() != null) {
                        ArticleItem articleItem = (ArticleItem) outcome.getValue();
                        // userProfile is set before the error check, so a failed load still
                        // replaces it, possibly with null.
                        breastFeedingPanelFragment2.userProfile = articleItem;
                        // Example: an error with a non-retryable status destroys loader 7 so it is
                        // not retried; an error with a retryable status, or no error at all, goes
                        // on to the share loader.
                        if (outcome.getException() != null && !NetworkUtils.isRetryableStatus(outcome.getCode())) {
                            NavigationUtils.destroyLoader(LoaderManager.create(breastFeedingPanelFragment2), loader.getId());
                            break;
                        } else {
                            PlaylistShareLoader playlistShareLoader = breastFeedingPanelFragment2.loaderHelper;
                            if (playlistShareLoader != null) {
                                String str2 = null;
                                String str3 = null;
                                String str4 = null;
                                boolean z = true;
                                // Without an item the share load still starts, with null strings
                                // and enabled true.
                                if (articleItem != null) {
                                    Article article = articleItem.summary;
                                    str2 = article.ctaUrl;
                                    str3 = article.ctaLabel;
                                    str4 = article.summary;
                                    z = article.enabled;
                                }
                                playlistShareLoader.startLoad(str2, str3, str4, false, z);
                            }
                            Child currentChild = ((TrackerActivity) breastFeedingPanelFragment2.host).target;
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        int i = this.kind;
    }

    private void onLoadStarted(Loader loader) {
    }

    private void onLoadStopped(Loader loader) {
    }
}
