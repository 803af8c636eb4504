/*
 * Runs an AutocompleteRequest for postUrl and returns the string list found in the result Bundle.
 * Each instance listens on its own action, ACTION_POST followed by a counter value. The first
 * receiver uses suffix 0, the next 1, and so on, which keeps concurrent loaders apart.
 */
package app.loaders;

import app.community.AutocompleteRequest;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zennezo.utils.BroadcastLoader;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PostActionReceiver extends BroadcastLoader {

    public static final AtomicInteger counter = new AtomicInteger(0);
    public static final String ACTION_POST = PostActionReceiver.class.getName() + ".ACTION_POST";

    public final String postUrl;

	public PostActionReceiver(Context context, String postUrl) {
		super(context, new IntentFilter(ACTION_POST + counter.getAndIncrement()));
		this.postUrl = postUrl;
	}

	@Override
	public final void onLoadStarted(Context context) {
		// The request is given this loader's own action, the single action in its filter.
		new AutocompleteRequest(postUrl).execute(context, getFilter().getAction(0));
	}

	@Override
	public final Outcome buildResult(Bundle resultData) {
		// Bundle.getStringArrayList returns null when the key is absent, so the Outcome may hold
		// null.
		ArrayList<String> items = resultData.getStringArrayList(AutocompleteRequest.ITEMS_KEY);
		return new Outcome(items);
	}
}
