package com.zennezo.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import feed.FeedRemoteViewsFactory;

/**
 * The RemoteViewsService to return a RemoteViewsFactory.
 */

public final class FeedListService extends RemoteViewsService {

	/**
	 * Ignores the intent; each call returns a new application-context factory.
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(final Intent intent) {

		return new FeedRemoteViewsFactory(getApplicationContext());
	}

}
