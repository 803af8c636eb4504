package com.zennezo.ui.fragment.discussion;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.CommunityMessagesAdapter;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;

/**
 * Scroll listener of the discussion screens, by kind. Kind 0: the linear screen's jump arrow
 * follows the list (as ContentScrollListener does for the other list version): DOWN while the
 * first page is shown from its top, UP once the last page of the topic is loaded and its last
 * message is in view; in between, the scroll's direction decides. The arrow state is the
 * screen's ScrollDirection as an int (ordinal plus one).
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    private static final int UP = ScrollDirection.UP.ordinal() + 1;
    private static final int DOWN = ScrollDirection.DOWN.ordinal() + 1;

    public final Object target;
    public final int kind;

    public ScrollListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Only a settled list is looked at; the view's own state is read, not newState.
        if (kind != 0 || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        CommunityMessagesLinearFragment fragment = (CommunityMessagesLinearFragment) target;
        CommunityMessagesAdapter adapter = fragment.adapter;
        // With no pages loaded there is nothing to compare against: the arrow is left as it is.
        if (adapter != null && adapter.items.pages.size() > 0) {
            updateForIdle(fragment, adapter);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (kind != 0) {
            return;
        }
        CommunityMessagesLinearFragment fragment = (CommunityMessagesLinearFragment) target;
        CommunityMessagesAdapter adapter = fragment.adapter;
        if (adapter == null || adapter.items.pages.size() == 0) {
            return;
        }
        // dy is 0 on layout passes without a user scroll: these count as idle.
        if (dy == 0) {
            updateForIdle(fragment, adapter);
        } else if (dy > 0) {
            fragment.setExpanded(isAtBottom(fragment, adapter) ? UP : DOWN);
        } else {
            fragment.setExpanded(isAtTop(fragment, adapter) ? DOWN : UP);
        }
    }

    /** The top is checked first, so a list that is both at the top and at the bottom points DOWN. */
    private static void updateForIdle(CommunityMessagesLinearFragment fragment, CommunityMessagesAdapter adapter) {
        if (isAtTop(fragment, adapter)) {
            fragment.setExpanded(DOWN);
        } else if (isAtBottom(fragment, adapter)) {
            fragment.setExpanded(UP);
        }
    }

    /** Page 1 is loaded and the first visible row is 0 (or none). */
    private static boolean isAtTop(CommunityMessagesLinearFragment fragment, CommunityMessagesAdapter adapter) {
        LinearLayoutManager layoutManager = fragment.layoutManager;
        return adapter.items.getFirstPageNumber() == 1
                && layoutManager.findFirstVisibleItemPosition() < 1;
    }

    /**
     * The last loaded page is the topic's last (pages of 20 replies, an empty trailing page not
     * counted) and the row of the last message is visible.
     */
    private static boolean isAtBottom(CommunityMessagesLinearFragment fragment, CommunityMessagesAdapter adapter) {
        FeedPageCache pages = adapter.items;
        int lastPage = pages.getLastPageNumber();
        FeedPage page = pages.getPage(lastPage);
        if (page != null && page.items.size() == 0) {
            lastPage -= 1;
        }
        if (!adapter.isLastPage(lastPage)) {
            return false;
        }
        // One past the last message: every row less the trailing rows and the footer edge.
        int lastItemPosition = adapter.getItemCount() - adapter.footerCount
                - (adapter.footerItem.visible ? 1 : 0);
        return fragment.layoutManager.findLastVisibleItemPosition() >= lastItemPosition - 1;
    }
}
