/*
 * Fetches community autocomplete suggestions for a query string. Each loader listens on its own
 * action, formed from the class name plus a counter value. It submits the command with that action
 * and returns the suggestion list from the result bundle.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zennezo.net.commands.GetCommunityAutocompleteCommand;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunityAutocompleteLoader2 extends AbstractLoader<List<String>> {

	/**
	 * Shared by all instances. getAndIncrement gives each new loader a distinct suffix, so its
	 * filter only matches its own request.
	 */
	public static final AtomicInteger requestCounter = new AtomicInteger(0);
	public static final String postAction = CommunityAutocompleteLoader2.class
			.getName().concat(".ACTION_POST");

	public final String query;

	public CommunityAutocompleteLoader2(Context context, String query) {
		super(context, new IntentFilter(postAction
				+ requestCounter.getAndIncrement()));
		this.query = query;
	}

	@Override
	public LoaderResponse<List<String>> onSuccess(String action, Bundle data) {
		// Returned as the command provides it. The loader does no sorting or filtering of its own.
		List<String> sortedList = GetCommunityAutocompleteCommand.getSuggestions(data);
		return new LoaderResponse<>(sortedList);
	}

	@Override
	public void onSubmitCommand(Context context) {
		new GetCommunityAutocompleteCommand(query).submit(context, getFilter()
				.getAction(0));
	}
}
