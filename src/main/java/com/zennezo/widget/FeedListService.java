package com.zennezo.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The RemoteViewsService to return a RemoteViewsFactory.
 */

public final class FeedListService extends RemoteViewsService {

	/**
	 * Each call returns a new application-context factory.
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(final Intent intent) {

		return new RemoteFeedListAdapter(getApplicationContext(), intent);
	}

}
