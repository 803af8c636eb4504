/*
 * Fetches trending keywords over a broadcast. It listens on a filter supplied by the caller, so
 * keeping the action unique is the caller's job. onLoadStarted schedules a KeywordSearchRequest
 * that replies on the filter's first action.
 */
package app.loaders;

import app.community.KeywordSearchRequest;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

/**
 * Used to fetch Trending keywords
 */
public final class TrendingKeywordsTask extends BroadcastLoader {

    public static final String ACTION_TRENDING_KEYWORDS =
            TrendingKeywordsTask.class.getName() + ".ACTION_TRENDING_KEYWORDS";

    public TrendingKeywordsTask(Context context, IntentFilter filter) {
        super(context, filter);
    }

    @Override
    public final void onLoadStarted(Context context) {
        new KeywordSearchRequest().schedule(context, getFilter().getAction(0));
    }

    @Override
    public final Outcome buildResult(Bundle data) {
        // getStringArrayList returns null when the key is absent, so the Outcome may hold null.
        ArrayList<String> keywords = data.getStringArrayList(KeywordSearchRequest.ITEMS_KEY);
        return new Outcome(keywords);
    }

}
