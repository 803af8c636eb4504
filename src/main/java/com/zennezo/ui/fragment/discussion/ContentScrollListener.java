/*
 * Watches a messages list as it scrolls and tells the owning fragment whether the next direction
 * is UP or DOWN, based on whether the list sits at the top or bottom of the topic. Each scroll
 * event goes through the fragment held weakly, then its adapter's MergedFeed, and ends in
 * updateForIdle, updateForScrollDown or updateForScrollUp. Subclasses supply the page and position
 * numbers that isAtTop and isAtBottom compare. Nothing is updated while the feed has zero pages or
 * after the fragment is gone.
 */
package com.zennezo.ui.fragment.discussion;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.fragment.CommunityListFragment;
import com.zennezo.ui.fragment.PagedFeedAdapter;

import java.lang.ref.WeakReference;

public abstract class ContentScrollListener<T extends CommunityListFragment<?, ?> & ContentScrollListener.Callback>
        extends RecyclerView.OnScrollListener {

    /**
     * Held weakly so the listener never keeps a destroyed fragment alive; events after it is
     * collected are ignored.
     */
    public final WeakReference<T> fragmentRef;

    public ContentScrollListener(T fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Bottom means every expected page has loaded and the last real item is in view. Example: 45
     * posts gives expected 3; if the feed's last page is 4 but empty, it counts as 3, and with a
     * last item position of 23 any last visible position of 22 or more is the bottom. A null topic
     * is never the bottom.
     */
    public final boolean isAtBottom(T fragment, MergedFeed<?> feed) {
        Topic topic = fragment.getTopic();
        boolean atBottom = false;
        if (topic != null) {
            LinearLayoutManager layoutManager = fragment.getLayoutManager();
            int lastVisPos = layoutManager.findLastVisibleItemPosition();
            int linearAdapterPos = getLastItemPosition(fragment);
            int expectedLastPage = getExpectedLastPageNumber(fragment);
            int actualLastPage = getLastPageNumber(fragment, feed);
            if (isPageEmpty(fragment, feed, actualLastPage)) {
                actualLastPage -= 1;
            }
            atBottom = expectedLastPage == actualLastPage && lastVisPos >= linearAdapterPos - 1;
        }
        return atBottom;
    }

    public abstract int getExpectedLastPageNumber(T fragment);

    public abstract int getLastPageNumber(T fragment, MergedFeed<?> feed);

    public abstract int getFirstPageNumber(T fragment, MergedFeed<?> feed);

    public abstract int getLastItemPosition(T fragment);

    public abstract boolean isPageEmpty(T fragment, MergedFeed<?> feed, int pageNumber);

    /**
     * Top requires page 1 to be loaded and position 0 visible; -1, returned when nothing is
     * visible, also passes.
     */
    public final boolean isAtTop(T fragment, MergedFeed<?> feed) {
        LinearLayoutManager layoutManager = fragment.getLayoutManager();
        int firstNetworkPage = getFirstPageNumber(fragment, feed);
        return firstNetworkPage == 1 &&
                layoutManager.findFirstVisibleItemPosition() < 1;
    }

    /**
     * Top is checked first, so a list that is both at top and bottom reports DOWN.
     */
    public final void updateForIdle(T fragment, MergedFeed<?> feed) {
        if (isAtTop(fragment, feed)) {
            fragment.updateScrollDirection(ScrollDirection.DOWN);
        } else if (isAtBottom(fragment, feed)) {
            fragment.updateScrollDirection(ScrollDirection.UP);
        }
    }

    /**
     * At the bottom a downward scroll cannot go further, so UP is offered instead.
     */
    public final void updateForScrollDown(T fragment, MergedFeed<?> feed) {
        if (isAtBottom(fragment, feed)) {
            fragment.updateScrollDirection(ScrollDirection.UP);
        } else {
            fragment.updateScrollDirection(ScrollDirection.DOWN);
        }
    }

    public final void updateForScrollUp(T fragment, MergedFeed<?> feed) {
        if (isAtTop(fragment, feed)) {
            fragment.updateScrollDirection(ScrollDirection.DOWN);
        } else {
            fragment.updateScrollDirection(ScrollDirection.UP);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Reads the view's current state, not newState, and acts only once the list has settled.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        T fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }

        PagedFeedAdapter adapter = (PagedFeedAdapter) fragment.getAdapter();
        MergedFeed<?> feed = adapter.getFeed();
        if (feed.totalPages() > 0) {
            updateForIdle(fragment, feed);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        T fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }

        PagedFeedAdapter adapter = (PagedFeedAdapter) fragment.getAdapter();
        MergedFeed<?> feed = adapter.getFeed();
        if (feed.totalPages() == 0) {
            return;
        }
        // A zero dy, as in a layout pass, is handled like coming to rest.
        if (dy == 0) {
            updateForIdle(fragment, feed);
        } else if (dy > 0) {
            updateForScrollDown(fragment, feed);
        } else {
            updateForScrollUp(fragment, feed);
        }
    }

    public interface Callback {

        @Nullable
        Topic getTopic();

        void updateScrollDirection(@NonNull ScrollDirection direction);
    }
}
