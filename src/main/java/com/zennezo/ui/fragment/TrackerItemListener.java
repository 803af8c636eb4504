/*
 * Handles taps on mood tracker items in a HealingFeedFragment and runs share loaders for it. Both
 * tap handlers may send a journal promo click event, then start a tracker activity built by
 * TrackerIntentBuilder. Loader ids 2 to 102 each load data for an ArticleLink passed in the
 * arguments. The result is stored in the fragment adapter's token cache under the loader's
 * provider, and feed items are rebuilt unless put's result equals the new entry.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.utils.Outcome;

import app.consent.util.IntentActions;
import app.adapter2.FeedAdapter;
import app.ads2.VideoEntry;
import app.util3.FormatUtils;
import app.helpers.AppHelpers;
import app.feed.ui.ActionListener;
import app.feed.ui.MoodTrackerViewHolder;
import app.loaders.ShareLoader;
import content.articles.ArticleLink;
import app.tracking4.TrackingManager;

import java.util.Objects;

public final class TrackerItemListener implements ActionListener, LoaderManager.LoaderCallbacks {
    public final HealingFeedFragment fragment;

    public TrackerItemListener(@NonNull HealingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemAction(int action, @NonNull View actionView) {
        String unitId = FormatUtils.getImageUrl(action);
        // The label is derived from the item's text, which may be null.
        String label = FormatUtils.journalTableName(MoodTrackerViewHolder.Companion.getTextOrNull(actionView));

        HealingFeedFragment f = fragment;
        // The promo click is tracked only when isMissingOrInactive returns true for the fragment.
        if (TrackingManager.isMissingOrInactive(f)) {
            f.getTracker().trackMyJournalPromoClick(
                    f,
                    unitId,
                    label);
        }

        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        // The activity type comes from the tapped action, and screenOnDemand is turned off.
        builder.setActivityType(action);
        builder.setScreenOnDemand(false);
        f.startActivity(builder.buildIntent(actionView.getContext()));
    }

    @Override
    public void onItemSelected(@NonNull View itemView) {
        // Selecting the item itself uses the manual-entry action as unit id, and opens a fixed
        // screen type instead of an activity type.
        String unitId = IntentActions.MANUAL_ENTRY.toString();
        String label = FormatUtils.journalTableName(MoodTrackerViewHolder.Companion.getTextOrNull(itemView));

        HealingFeedFragment f = fragment;
        if (TrackingManager.isMissingOrInactive(f)) {
            f.getTracker().trackMyJournalPromoClick(
                    f,
                    unitId,
                    label);
        }

        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setScreenType(16384);
        f.startActivity(builder.buildIntent(itemView.getContext()));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        ArticleLink link = AppHelpers.getParcelableCompat(
                args,
                HealingFeedFragment.VIDEO_CONFIG_KEY,
                ArticleLink.class
        );

        // An id outside 2 to 102, or arguments without a link, give null, so no loader is made.
        return id >= 2 && id <= 102 && link != null ?
                new ShareLoader(
                        fragment.getContext(),
                        link.label,
                        link.url,
                        link.altText,
                        link.enabled) : null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        final int id = loader.getId();
        // Same id range as in onCreateLoader, so the loader here is a ShareLoader.
        if (id >= 2 && id <= 102) {
            VideoEntry entry = (VideoEntry) outcome.getValue();
            ShareLoader shareLoader = (ShareLoader) loader;
            FeedAdapter adapter = fragment.adapter;
            // Objects.equals compares the value returned by put with the new entry and tolerates
            // nulls; buildItems is skipped when they match, and a null adapter skips the update
            // entirely.
            if (adapter != null && !Objects.equals(adapter.tokenCache.put(shareLoader.provider, entry), entry)) {
                adapter.buildItems();
            }
        }
    }

    /**
     * Entries already placed in the token cache stay after a reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }
}
