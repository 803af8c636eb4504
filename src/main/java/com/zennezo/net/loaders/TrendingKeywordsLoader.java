/*
 * Fetches the trending search keywords through AbstractLoader. The loader is registered with an
 * IntentFilter for ACTION, submits GetTrendingKeywordsCommand with that same action string, and
 * onSuccess parses the keyword list from the returned bundle.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zennezo.net.commands.GetTrendingKeywordsCommand;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

public class TrendingKeywordsLoader extends AbstractLoader<List<String>> {

    public static final String ACTION = TrendingKeywordsLoader.class.getName() + ".ACTION_TRENDING_KEYWORDS";

    public TrendingKeywordsLoader(Context context) {
        super(context, new IntentFilter(ACTION));
    }

    @Override
    public void onSubmitCommand(Context context) {
        // Action 0 is the only action added to the filter, namely ACTION, so the command is
        // submitted with the action the filter was built with.
        new GetTrendingKeywordsCommand().submit(context, getFilter().getAction(0));
    }

    @Override
    public LoaderResponse<List<String>> onSuccess(String action, Bundle data) {
        List<String> keywords = GetTrendingKeywordsCommand.getKeywords(data);
        return new LoaderResponse<>(keywords);
    }
}
