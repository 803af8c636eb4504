/*
 * Builds a SimilarDiscussionsLoader from the account and title in the loader's arguments; on a
 * non-empty result it replaces any shown snackbar with one that counts the matches. The query text
 * travels with the loader, so each result is checked against the activity's dismissedSimilarQuery.
 * A swipe on the snackbar records its query there. lastSimilarQuery is set to every query that
 * gets a snackbar.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.feed.ui.StatusViews;
import app.helpers.AppHelpers;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.loaders.SimilarDiscussionsLoader;
import com.zennezo.utils.LoaderResponse;

/**
 * Loader 1 of CommunityCreateTopicActivity: the discussions similar to the typed title (EXTRA_TEXT).
 * Found ones are told in a snackbar, whose View lists them (ViewActionListener: search type 128),
 * unless the user swiped that title's snackbar away before.
 */
public final class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoaderResponse<FeedPage<Topic>>> {
    public final CommunityCreateTopicActivity activity;

    public TopicLoaderCallbacks(CommunityCreateTopicActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Loader<LoaderResponse<FeedPage<Topic>>> onCreateLoader(int id, Bundle args) {
        Account account = AppHelpers.getParcelableCompat(args,
            CommunityCreateTopicActivity.EXTRA_ACCOUNT, Account.class);
        return new SimilarDiscussionsLoader(activity, account,
            args.getString(CommunityCreateTopicActivity.EXTRA_TEXT));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LoaderResponse<FeedPage<Topic>>> loader,
        LoaderResponse<FeedPage<Topic>> response) {
        // The query comes from the loader rather than the current title, so the snackbar and its
        // dismissal refer to the text actually searched.
        final String query = ((SimilarDiscussionsLoader) loader).mQueryText;
        FeedPage<Topic> page = response != null ? response.getData() : null;
        // A null response, a missing page or an empty list shows nothing. So does a query the user
        // swiped away, matched by exact string equality.
        if (page == null || page.list.isEmpty() || query.equals(activity.dismissedSimilarQuery)) {
            return;
        }
        activity.lastSimilarQuery = query;
        int count = page.list.size();
        // count is passed twice: once to pick the plural form and once as the format argument. For
        // example, 3 matches picks the plural form and fills in 3.
        CharSequence text = activity.getResources().getQuantityString(
            R.plurals.community_similar_discussions_fmt, count, count);
        // Only one snackbar is kept, so the previous one is dismissed before the field is
        // replaced.
        if (activity.snackbar != null) {
            activity.snackbar.dismiss();
        }
        activity.snackbar = StatusViews.createActionSnackbar(activity.titleEdit, text,
            BaseTransientBottomBar.LENGTH_LONG, 0, R.string.community_message_sent_view,
            new ViewActionListener(activity, query));
        activity.snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<CustomSnackbar>() {
            @Override
            public void onDismissed(CustomSnackbar bar, int event) {
                // Only a swipe marks the query as dismissed. A timeout, an action tap or the
                // dismiss by a newer snackbar leave it unmarked, so the same title can be
                // suggested again.
                if (event == DISMISS_EVENT_SWIPE) {
                    activity.dismissedSimilarQuery = query;
                }
            }
        });
        activity.snackbar.show();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LoaderResponse<FeedPage<Topic>>> loader) {
    }
}
