package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.ui.feeding.FeedingCursorLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.activity.Activity2;
import app.adapter2.ModuleAdapter;
import app.consent.util.IntentActions;
import app.tracking4.FeedController;
import app.tracking4.ScrollReachNotifier;
import util.ContributorKey;

/**
 * Loader 10 of ParentingFeedFragment, run for the period of the child's age only: the child's last
 * tracker entries, newest first, for the feed's baby tracker row (ModuleAdapter.feedingLogs). Sleep
 * entries (type 3) older than a week are left out. The featured discussions row is tracked only
 * while a breastfeeding or sleep entry (types 1 and 3) is less than two weeks old; without one the
 * row's discussions are cleared, with one the "breastfeeding" group's featured discussions are
 * loaded (loader 11). The older TodayFragment runs the same as its last-feedings loader (also id 10).
 */
public final class FeedingLogsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {

    public final ParentingFeedFragment fragment;

    public FeedingLogsLoaderCallbacks(@NonNull ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (id != 10) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        long userId = args.getLong(IntentActions.EXTRA_USER_ID);
        long childId = args.getLong(ParentingFeedFragment.activeLocalChildIdKey, -1L);
        ContributorKey selection = FeedingCursorLoader.buildSelection(userId, childId);
        // Mode 0 converts the rows into Activity2 entries.
        return (Loader<Object>) (Loader<?>) new FeedingCursorLoader(fragment.requireContext(),
                WTEFeedingContract.FeedingView.CONTENT_URI_LAST_ACTIVITIES,
                ActivityCursorHelper.PROJECTION, (String) selection.first,
                (String[]) selection.second, "date_start DESC", 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        final ParentingFeedFragment fragment = this.fragment;
        if (loader.getId() != 10 || fragment.getHost() == null) {
            return;
        }
        List<Activity2> activities = (List<Activity2>) ((Outcome) data).getValue();
        // Both windows count back from the end of today, so an entry from earlier today is always
        // inside them.
        Calendar today = Calendar.getInstance();
        CommonUtils.setToEndOfDay(today);
        long endOfToday = today.getTimeInMillis();
        ArrayList<Activity2> logs = new ArrayList<>();
        boolean recentFeeding = false;
        if (activities != null) {
            for (Activity2 activity : activities) {
                int type = activity.getActivityType();
                if (type != 3 || activity.startTime > endOfToday - 604800000L) {
                    logs.add(activity);
                }
                if ((type == 3 || type == 1) && activity.startTime > endOfToday - 1209600000L) {
                    recentFeeding = true;
                }
            }
        }
        FeedController controller = fragment.feedController;
        if (controller != null) {
            for (ScrollReachNotifier notifier : controller.feeds) {
                notifier.featuredDiscussionEnabled = recentFeeding;
            }
        }
        ModuleAdapter adapter = fragment.feedAdapter;
        if (adapter == null) {
            return;
        }
        boolean changed = false;
        if (!Objects.equals(adapter.feedingLogs, logs)) {
            adapter.feedingLogs = logs;
            changed = true;
        }
        if (recentFeeding) {
            fragment.loadFeaturedDiscussions();
        } else if (adapter.featuredDiscussions != null) {
            adapter.featuredDiscussions = null;
            changed = true;
        }
        if (changed) {
            adapter.rebuildItems();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }
}
