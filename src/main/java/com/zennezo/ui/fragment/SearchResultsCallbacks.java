/*
 * Serves one ParentingFeedFragment as its loader callbacks, action listener and click listener at
 * once. The type given at construction picks which loader is created and how its result is
 * applied. Type 0 handles loader 1, a FetchLoader for the CHILD placement over a time range, and
 * feeds its items into the fragment's feed. Every other type handles loader 4, a
 * ContentCursorLoader over History, and updates the adapter's recently viewed section and the
 * scroll position. The click handlers open tracker or community screens, or for a group either
 * report an error or run request 2/4, depending on the sync state.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter2.ObjectClickListener;
import com.zennezo.R;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.utils.Outcome;
import app.consent.util.IntentActions;
import app.sync2.History;
import app.feed.model.Group2;
import app.util3.FormatUtils;
import app.loaders.FetchLoader;
import app.ads2.AdPlacement;
import app.loaders2.ContentCursorLoader;
import app.feed.ui.ActionListener;
import app.feed.ui.MoodTrackerViewHolder;
import app.tracking4.TrackingManager;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultsCallbacks
        implements LoaderManager.LoaderCallbacks, ActionListener, ObjectClickListener {

    /**
     * 0 selects the FetchLoader branch; any other value selects the History branch, in both
     * onCreateLoader and onLoadFinished.
     */
    public final int type;
    public final ParentingFeedFragment fragment;

    public SearchResultsCallbacks(@NonNull ParentingFeedFragment fragment,
                                  int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(View v) {
        String buttonText = IntentActions.TRACKER_TYPE.toString();
        String cmsJournalTableName = FormatUtils.journalTableName(MoodTrackerViewHolder.Companion.getTextOrNull(v));

        // The journal promo click is tracked only when isMissingOrInactive returns true for the
        // fragment; the tracker screen opens either way.
        if (TrackingManager.isMissingOrInactive(fragment)) {
            TrackingManager tracker = fragment.getTracker();
            tracker.trackMyJournalPromoClick(fragment, buttonText, cmsJournalTableName);
        }

        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setScreenType(16384);
        Intent intent = builder.buildIntent(v.getContext());
        fragment.startActivity(intent);
    }

    @Override
    public void onItemClick2(View v, Object item) {
        // The item must be a Group2, or the cast throws; its iconUrl is what gets passed to the
        // community intent.
        Group2 group = (Group2) item;
        Intent intent = CommunityActivity.createIntent(v.getContext(), group.iconUrl);
        fragment.startActivity(intent);
    }

    @Override
    public void onItemAction(int activityType, View v) {
        // The same activityType sets both the tracked button text and the tracker screen that
        // opens.
        String buttonText = FormatUtils.getImageUrl(activityType);
        String acticleName = MoodTrackerViewHolder.Companion.getTextOrNull(v);
        String cmsJournalTableName = FormatUtils.journalTableName(acticleName);

        if (TrackingManager.isMissingOrInactive(fragment)) {
            TrackingManager tracker = fragment.getTracker();
            tracker.trackMyJournalPromoClick(fragment, buttonText, cmsJournalTableName);
        }

        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setActivityType(activityType);
        builder.setScreenOnDemand(false);

        Intent intent = builder.buildIntent(v.getContext());
        fragment.startActivity(intent);
    }

    @Override
    public void onItemAction(View v, Object item) {
        Group2 group = (Group2) item;
        // When the auth state asks for sync 2, the group goes to handleError and no request runs.
        // Otherwise the group is carried in a one-entry bundle under groupKey to request 2/4.
        if (fragment.presenter.getAuthState().shouldSync(2)) {
            fragment.handleError(group);
        } else {
            Bundle args = new Bundle(1);
            args.putParcelable(ParentingFeedFragment.groupKey, group);
            fragment.executeRequest(2, 4, args);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (type) {
            case 0:
                // Any id other than the one this type handles returns null, which androidx
                // LoaderManager rejects, so callers must pair the id with the type. Missing start
                // and end times default to -1, a missing local id to 0, and a missing enabled flag
                // to true.
                return id == 1
                        ? new FetchLoader(fragment.requireContext(),
                        AdPlacement.CHILD,
                        args.getLong(IntentActions.INTENT_EXTRA_START_TIME, -1L),
                        args.getLong(IntentActions.INTENT_EXTRA_END_TIME, -1L),
                        args.getLong(IntentActions.INTENT_EXTRA_LOCAL_ID),
                        args.getBoolean(IntentActions.INTENT_EXTRA_ENABLED, true))
                        : null;
            default:
                // A missing time argument makes getLong return 0.
                return id == 4
                        ? new ContentCursorLoader(fragment.getActivity(),
                        History.CONTENT_URI, args.getLong(IntentActions.INTENT_EXTRA_TIME))
                        : null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (type) {
            case 0: {
                Outcome outcome = (Outcome) data;
                if (loader.getId() == 1) {
                    // A fragment that is no longer attached to a host drops the result.
                    if (fragment.getHost() != null) {
                        Throwable error = outcome.getException();
                        if (error == null) {
                            List items = (List) outcome.getValue();
                            // When child items may not be shown, feedEntries is cleared and an
                            // empty list is applied, which removes any child items already in the
                            // feed.
                            boolean showItems = fragment.canShowChildItems();
                            fragment.feedEntries = showItems ? items : null;
                            List<Object> feedItems = new ArrayList<>();
                            if (showItems && items != null) {
                                feedItems.addAll(items);
                            }
                            // The items are applied through applyWithScrollPreserved, so the
                            // visible position does not jump; pending feed items are fetched only
                            // afterwards.
                            fragment.applyWithScrollPreserved(new FragmentActionHandler(0, fragment, feedItems));
                            fragment.fetchPendingFeedItems();
                        } else {
                            // On error the loader is destroyed, so the next request creates a
                            // fresh loader instead of reusing the failed result.
                            NavigationUtils.destroyLoader(fragment.getLoaderManagerHelper(), loader.getId());
                        }
                    }
                }
                return;
            }
            default: {
                Outcome outcome = (Outcome) data;
                // A null outcome, or any id other than 4, is ignored.
                if (loader.getId() == 4 && outcome != null) {
                    List dayList = (List) outcome.getValue();
                    // The tag is null when no request was made, which counts as not requested.
                    Boolean hasRequested = (Boolean) fragment.recyclerView.getTag(R.id.calendar_request_data);
                    // The first fill of an empty section with a non-empty list jumps to the
                    // view-type-11 position. This happens only when a request tag is set and the
                    // list cannot scroll further down. Clearing the tag afterwards makes this
                    // happen only once per request.
                    if (fragment.feedAdapter.recentlyViewed.isEmpty() && dayList != null && !dayList.isEmpty() && hasRequested != null && hasRequested && !fragment.recyclerView.canScrollVertically(1)) {
                        fragment.feedAdapter.setRecentlyViewed(dayList);
                        fragment.recyclerView.scrollToPosition(fragment.feedAdapter.indexOfViewType(11));
                        fragment.recyclerView.setTag(R.id.calendar_request_data, null);
                    } else {
                        // Whether the list has left the top is read before the update. A list at
                        // the top is pinned to position 0, so the new rows don't push the first
                        // visible item down; a scrolled list keeps its place.
                        boolean isScrolled = fragment.recyclerView.canScrollVertically(-1);
                        fragment.feedAdapter.setRecentlyViewed(dayList);
                        if (!isScrolled) {
                            fragment.layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * The callbacks keep no reference to loader data, so a reset has nothing to release.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    private void onLoaderStarted(@NonNull Loader loader) {
    }

    private void onLoaderStopped(@NonNull Loader loader) {
    }
}
