/*
 * Handles a deep link to a pregnancy week's video. It checks the view intent and reads the week
 * from the link. It takes the due date from the account store, or derives one from the week, and
 * loads the feed for that due date. When the load finishes, it looks up an entry for that week and
 * starts the video screen with a playlist built from the feed. It then finishes itself whatever
 * the outcome. Week and due date survive recreation through the saved instance state.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zennezo.auth.AccountStore;
import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.constants.AppConstants;
import com.zennezo.constants.TrackingConstants;
import com.zennezo.content.loaders.PregnancyFeedLoader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.fragment.VideoPlayerFragment;
import com.zennezo.utils.DateTimeHelper;
import com.zennezo.utils.LoaderResult;

public class DeepVideoActivity extends BaseDeepLinkActivity {
    private int week;
    private long dueDate;

    // Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        e().a().e();

        // These locals are filled by whichever branch runs and are copied to the fields only after
        // validation passes.
        long dueDate;
        int week;
        if (savedInstanceState == null) {
            // First appear
            Intent intent = getIntent();
            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                // Bad action
                finish();
                return;
            }

            week = parseWeek(intent.getData());
            // -1 is parseWeek's marker for a link it could not accept.
            if (week == -1) {
                // Bad data
                finish();
                return;
            }

            AccountStore store = AccountStoreProvider.getAccountStore(this);
            dueDate = store.getDueDate();

            // Long.MIN_VALUE is the store's value for no due date.
            if (dueDate == Long.MIN_VALUE) {
                // No stored due date, derive it from the week
                dueDate = DateTimeHelper.dueDateForWeek(week);
            }
        }
        else {
            // Came from bundle
            week = savedInstanceState.getInt("week", -1);
            dueDate = savedInstanceState.getLong(AppConstants.EXTRA_DUE_DATE,
                    Long.MIN_VALUE);
        }

        this.week = week;
        this.dueDate = dueDate;

        // The loader reads the due date back from these arguments in onCreateLoader.
        Bundle args = new Bundle(1);
        args.putLong(AppConstants.EXTRA_DUE_DATE,
                this.dueDate);

        LoaderManager loaderManager = getSupportLoaderManager();
        loaderManager.initLoader(0,
                args,
                loaderCallbacks);

        if (savedInstanceState == null) {
            trackDeepLink("Weekly", true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("week", week);
        outState.putLong(AppConstants.EXTRA_DUE_DATE,
                dueDate);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here, including the video screen, opens with no transition
        // animation.
        overridePendingTransition(0, 0);
    }

    // Callbacks

    private final LoaderManager.LoaderCallbacks<LoaderResult<PregnancyFeed>> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<PregnancyFeed>>() {
        @Override
        public Loader<LoaderResult<PregnancyFeed>> onCreateLoader(int id,
                Bundle args) {
            return PregnancyFeedLoader.create(DeepVideoActivity.this,
                    args.getLong(AppConstants.EXTRA_DUE_DATE));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<PregnancyFeed>> loader,
                                   LoaderResult<PregnancyFeed> data) {
            PregnancyFeed feed = data.data;
            if (feed != null && data.error == null) {
                Intent intent = new Intent(DeepVideoActivity.this, VideoActivity.class);
                Bundle intentExtras = getIntent().getExtras();
                Bundle arguments = new Bundle();
                int week = DeepVideoActivity.this.week;
                PregnancyFeed.Entry entry = null;
                // The break leaves only the inner loop, so the scan goes on through later dates.
                // If dates d1 and d2 both hold an entry for the week, the entry kept is d2's first
                // match, because the key set iterates in ascending order.
                for (Long date : feed.entriesByDate.navigableKeySet()) {
                    for (PregnancyFeed.Entry e : feed.getEntries(date)) {
                        if (e.week == week) {
                            entry = e;
                            break;
                        }
                    }
                }

                // With no matching entry nothing is started, but the activity still finishes
                // below.
                if (entry != null) {
                    VideoActivity.attachPlaylist(arguments, entry, feed);
                    VideoPlayerFragment.putArgs(arguments, intentExtras, "Feed",
                            TrackingConstants.SOURCE_DEEP_LINK);
                    intent.putExtras(arguments);
                    startActivity(intent);
                }
            }
            else {
                getLoaderManager().destroyLoader(loader.getId());
            }
            // Finishes after every load result, so this screen never stays visible.
            finish();
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<PregnancyFeed>> loader) {
        }
    };

    // Implementation

    private static int parseWeek(Uri uri) {
        // A null link, or one outside the video deep-link prefix, is rejected with -1.
        if (uri == null || !uri.toString().startsWith(AppConstants.VIDEO_DEEP_LINK_URI.toString())) {
            return -1;
        }
        try {
            // The last path segment must be the week number: a link ending in "/12" gives 12,
            // which is kept only if it is a valid week. A missing or non-numeric segment throws
            // and falls through to -1.
            int week = Integer.parseInt(uri.getLastPathSegment());
            return DateTimeHelper.isValidWeek(week) ? week : -1;
        } catch (NumberFormatException ignored) {
        }

        return -1;
    }
}
