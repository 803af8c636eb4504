/*
 * Serves two roles for TtcFeedFragment, selected by the constructor's position. Position 0 handles
 * loader 6, building a GuidItemLoader from the account id and group and storing the result as the
 * adapter's itemKeys. Any other position handles loader 4, building an AccountTextLoader and
 * storing the result as the header banner, keeping the feed at the top if it already was. As an
 * ActionListener, both item actions may track a promo click, then open the tracker activity.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;

import app.adapter2.FeedAdapter4;
import content.articles.ArticleWidgetGroup;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.loaders2.GuidItemLoader;
import app.loaders2.ItemKeySet2;
import app.util3.FormatUtils;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;
import app.loaders.AccountTextLoader;
import app.feed.model.Group2;
import app.tracking4.TrackingManager;
import app.feed.ui.ActionListener;
import app.feed.ui.MoodTrackerViewHolder;
import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.utils.Outcome;

import java.util.Objects;

public final class TrackerClickLoaderCallbacks implements LoaderCallbacks, ActionListener {

    /**
     * Role selector: 0 for the loader 6 role, any other value for the loader 4 role.
     */
    public final int position;
    public final TtcFeedFragment fragment;

    @Override
    public void onItemAction(int position, View view) {
        // The reference comes from the action's position, while onItemSelected uses the fixed
        // manual-entry reference.
        String refInfo = FormatUtils.getImageUrl(position);
        String placement = FormatUtils.journalTableName(MoodTrackerViewHolder.Companion.getTextOrNull(view));
        TtcFeedFragment f = this.fragment;
        // The promo click is tracked only when the article is missing or inactive.
        if (TrackingManager.isMissingOrInactive(f.article)) {
            f.getTracker().trackMyJournalPromoClick(f, refInfo, placement);
        }
        String tag = TrackerActivity.TAG_FRAGMENT;
        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        // Opens by activity type with screen on demand off, whereas onItemSelected opens by screen
        // type.
        builder.setActivityType(position);
        builder.setScreenOnDemand(false);
        f.startActivity(builder.buildIntent(view.getContext()));
    }

    @Override
    public void onItemSelected(View view) {
        String refInfo = IntentActions.REF_MANUAL_ENTRY.toString();
        String placement = FormatUtils.journalTableName(MoodTrackerViewHolder.Companion.getTextOrNull(view));
        TtcFeedFragment f = this.fragment;
        if (TrackingManager.isMissingOrInactive(f.article)) {
            f.getTracker().trackMyJournalPromoClick(f, refInfo, placement);
        }
        String tag = TrackerActivity.TAG_FRAGMENT;
        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setScreenType(16384);
        f.startActivity(builder.buildIntent(view.getContext()));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // A mismatched id in either role falls through to return null.
        switch (this.position) {
            case 0: {
                if (id == 6) {
                    long accountId = args.getLong(IntentActions.EXTRA_ACCOUNT_ID);
                    Group2 group = AppHelpers.getParcelableCompat(args,
                            TtcFeedFragment.GROUP, Group2.class);
                    return new GuidItemLoader(this.fragment.requireContext(), accountId, group);
                }
                break;
            }
            default: {
                String widgetId = args.getString(TtcFeedFragment.PROMO_WIDGET_ID);
                Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT,
                        Account.class);
                // Best effort defaults to true when the key is absent.
                boolean bestEffort = args.getBoolean(IntentActions.EXTRA_BEST_EFFORT, true);
                if (id == 4) {
                    return new AccountTextLoader(this.fragment.requireContext(), account, widgetId,
                            bestEffort);
                }
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (this.position) {
            case 0: {
                Outcome outcome = (Outcome) data;
                if (loader.getId() == 6) {
                    // The outcome's error isn't checked; a null value still replaces the stored
                    // keys.
                    ItemKeySet2 items = (ItemKeySet2) outcome.getValue();
                    FeedAdapter4 a = this.fragment.adapter;
                    if (!Objects.equals(a.itemKeys, items)) {
                        a.itemKeys = items;
                        a.rebuildItems();
                    }
                }
                break;
            }
            default: {
                Outcome outcome = (Outcome) data;
                TtcFeedFragment f = this.fragment;
                // Sampled before the rebuild, as in AdsLoaderCallbacks.onUpdated, so the list
                // stays pinned to the top only if it was already there.
                boolean hasMoreUp = f.recyclerView.canScrollVertically(-1);
                FeedAdapter4 a = f.adapter;
                ArticleWidgetGroup md = (ArticleWidgetGroup) outcome.getValue();
                // A null banner equals a null stored banner, so repeated empty results skip the
                // rebuild.
                boolean notSame = !Objects.equals(a.headerBanner, md);
                if (notSame) {
                    a.headerBanner = md;
                    a.rebuildItems();
                }
                if (!hasMoreUp) {
                    f.layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing is released on reset in either role.
        int position = this.position;
    }

    private final void resetSummaryText(Loader loader) {
    }

    private final void resetOrderedList(Loader loader) {
    }

    public TrackerClickLoaderCallbacks(TtcFeedFragment fragment, int position) {
        this.position = position;
        this.fragment = fragment;
    }
}
