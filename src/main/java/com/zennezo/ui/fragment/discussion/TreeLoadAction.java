/*
 * Parcelable step in a tree fragment's load sequence. Each hook receives the fragment, the last
 * three also receive the loaded page, and each returns a boolean outcome.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcelable;

import app.feed.model.FeedPage;

public interface TreeLoadAction extends Parcelable {

    boolean onLoadRequested(CommunityMessagesTreeFragment fragment);

    boolean onItemsLoaded(CommunityMessagesTreeFragment fragment, FeedPage page);

    boolean onBottomLoaded(CommunityMessagesTreeFragment fragment, FeedPage page);

    boolean onTopLoaded(CommunityMessagesTreeFragment fragment, FeedPage page);
}
