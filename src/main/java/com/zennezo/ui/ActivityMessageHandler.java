/*
 * Routes Handler messages to one of three kinds of host activity, chosen by the kind fixed at
 * construction. Kind 0 passes the message code and its Bundle to the host as a MessageListener.
 * Kind 1 treats the host as an ArticleActivity: on code 0 it takes a path from the article's
 * summary URI, strips the calendar helper's prefix and any trailing slash, and reruns the helper.
 * Any other kind treats the host as a SearchPromptActivity: it restarts loader 0 with a prompt, or
 * tracks a picked query and returns it as the activity result.
 */
package com.zennezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;

import com.zennezo.utils.AddToCalendarHelper;

import content.articles.Article;
import android.util.Pair;
import app.tracking4.TrackableAction;
import app.tracking4.TrackingManager;

public final class ActivityMessageHandler extends FragmentHandler<BaseMenuActivity> {
    public ActivityMessageHandler(BaseMenuActivity activity, int kind) {
        super(activity);
        // The host must match kind, because each branch casts it and a mismatch throws
        // ClassCastException.
        this.kind = kind;
    }

    @Override
    public final void handleActivityMessage(BaseMenuActivity host, Message msg) {
        switch (kind) {
            case 0:
                ((MessageListener) host).onMessage(msg.what, (Bundle) msg.obj);
                break;
            case 1:
                final int what = msg.what;
                final ArticleActivity a = (ArticleActivity) host;
                if (what == 0) {
                    final Article article = (Article) msg.obj;
                    final AddToCalendarHelper addCalendarHelper = a.calendarHelper;
                    if (addCalendarHelper != null) {
                        String articlePath = null;

                        if (article != null) {
                            // Example: a summary whose path is "/guides/sleep/", with pathPrefix
                            // "/guides/", gives "sleep/" after the prefix is cut and "sleep" after
                            // the trailing slash is dropped.
                            final Uri link = Uri.parse(article.summary);
                            final String path = link.getPath();
                            if (!TextUtils.isEmpty(path)) {
                                final String p = addCalendarHelper.pathPrefix;
                                if (path.startsWith(p)) {
                                    articlePath = path.substring(p.length());
                                    // Just in case the URL ends with '/'
                                    if (articlePath.endsWith("/")) {
                                        articlePath = articlePath.substring(0, articlePath.length() - 1);
                                    }
                                }
                            }
                        }

                        // articlePath stays null when there is no article, no path, or no prefix
                        // match. The helper still clears its event and restarts its loader.
                        addCalendarHelper.url = articlePath;
                        // All three fields are set before addEventToCalendar runs, so that call
                        // sees the new url and the cleared callback.
                        addCalendarHelper.eventCallback = null;
                        addCalendarHelper.restart = true;
                        // Refresh options menu to make the item visible
                        addCalendarHelper.activity.supportInvalidateOptionsMenu();
                        addCalendarHelper.addEventToCalendar();
                    }
                }
                break;
            default:
                final SearchPromptActivity b = (SearchPromptActivity) host;
                switch (msg.what) {
                    case 0:
                        String prompt = (String) msg.obj;
                        // The single entry is why the initial capacity is 1.
                        Bundle args = new Bundle(1);
                        args.putString(SearchPromptActivity.TEXT_KEY, prompt);
                        // The prompt reaches loaderCallbacks under TEXT_KEY.
                        LoaderManager.getInstance(b).restartLoader(0, args, b.loaderCallbacks);
                        break;
                    case 1:
                        // msg.obj must be a Pair of strings; the cast is unchecked and a different
                        // type fails only when first or second is read.
                        final Pair<String, String> picked = (Pair<String, String>) msg.obj;
                        // The picked query is returned with the way it was picked (the search
                        // method).
                        final String query = picked.first;
                        final String searchMethod = picked.second;
                        final TrackableAction trackableAction = b.trackingAction;
                        // Without a tracking action, a generic Search event is sent with the method.
                        if (trackableAction == null) {
                            final TrackingManager tracker = b.getTracker();
                            tracker.dispatchEvent(null, "Search",
                                    tracker.buildSearchParams(searchMethod));
                        } else {
                            trackableAction.execute(b.getTracker());
                        }
                        Intent data = new Intent();
                        data.putExtra(SearchPromptActivity.TEXT_KEY, query);
                        data.putExtra(SearchPromptActivity.SEARCH_METHOD_KEY, searchMethod);
                        // The result is set before finish so the calling activity receives the
                        // query and the search method together.
                        b.setResult(Activity.RESULT_OK, data);
                        b.finish();
                        break;
                }
        }
    }

    /**
     * Chooses the branch and the host cast in handleActivityMessage.
     */
    public final int kind;
}
