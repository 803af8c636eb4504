/*
 * Supplies the page and position numbers for the flat, non-threaded messages list, taking pages
 * from the feed and assuming twenty posts per page when computing the expected page count.
 */
package com.zennezo.ui.fragment.discussion;

import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.CommunityMessagesLinearAdapter;

public class LinearContentScrollListener extends ContentScrollListener<CommunityMessagesLinearFragment> {

    public LinearContentScrollListener(CommunityMessagesLinearFragment fragment) {
        super(fragment);
    }

    @Override
    public int getFirstPageNumber(CommunityMessagesLinearFragment fragment, MergedFeed<?> feed) {
        return feed.getFirstPageNumber();
    }

    @Override
    public int getLastItemPosition(CommunityMessagesLinearFragment fragment) {
        CommunityMessagesLinearAdapter adapter = (CommunityMessagesLinearAdapter) fragment.getAdapter();
        // Trailing blocks after the messages are excluded; 25 items with 2 trailing gives 23.
        return adapter.getItemCount() - adapter.getTrailingBlocksCount();
    }

    @Override
    public int getExpectedLastPageNumber(CommunityMessagesLinearFragment fragment) {
        Topic topic = fragment.getTopic();
        // Float division so ceil rounds up a partial page: 41 posts gives 3, 40 gives 2, 0 gives
        // 0.
        return (int) Math.ceil(topic.getPostsCount() / 20.0F);
    }

    @Override
    public int getLastPageNumber(CommunityMessagesLinearFragment fragment, MergedFeed<?> feed) {
        return feed.getLastPageNumber();
    }

    @Override
    public boolean isPageEmpty(CommunityMessagesLinearFragment fragment, MergedFeed<?> feed, int pageNumber) {
        return feed.getPage(pageNumber).size() == 0;
    }
}
