/*
 * Triggers loading of the next or previous page of a RecyclerView list, either when a
 * ButtonsPaginationAdapter asks for it or when scrolling nears an end of the list. Each attach
 * method first detaches whatever was bound before. It then stores the new Provider as a view tag,
 * so getListener and detachListener can find it later. Both variants skip calls to OnLoadCallback
 * while a loading flag is set, and the caller clears that flag through Provider.setLoading. In
 * scroll mode, ScrollLoader sums scroll deltas along one axis and, 100 ms after the last scroll
 * event, checks the first attached child's adapter position against the list ends.
 */
package com.zennezo.ui.fragment;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.ButtonsPaginationAdapter;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public final class PageLoadListener {

    /**
     * The adapter is cast to ButtonsPaginationAdapter and registered with, so it must already be
     * set on the view before this call.
     */
    public static Provider attachToAdapter(@NonNull RecyclerView recyclerView,
                                           @NonNull OnLoadCallback callback) {
        // Detaching first keeps one Provider per view, so an earlier scroll or adapter listener
        // cannot keep firing alongside the new one.
        detachListener(recyclerView);
        AdapterLoadListener listener = new AdapterLoadListener(
                (ButtonsPaginationAdapter) recyclerView.getAdapter(), callback);
        setListenerTag(recyclerView, listener);
        return listener;
    }

    public static Provider attachScrollListener(@NonNull RecyclerView recyclerView,
                                                @NonNull OnLoadCallback callback,
                                                @NonNull ScrollMode scrollMode) {
        detachListener(recyclerView);
        ScrollLoadListener listener = new ScrollLoadListener(callback, scrollMode);
        recyclerView.addOnScrollListener(listener);
        setListenerTag(recyclerView, listener);
        return listener;
    }

    /**
     * The tagged Provider is removed only if it is a scroll listener. Any ButtonsPaginationAdapter
     * loses its listener either way, and with nothing attached this just clears the tag.
     */
    public static void detachListener(@NonNull RecyclerView recyclerView) {
        Provider loadListener = getListener(recyclerView);
        if (loadListener instanceof RecyclerView.OnScrollListener) {
            recyclerView.removeOnScrollListener(
                    (RecyclerView.OnScrollListener) loadListener);
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ButtonsPaginationAdapter) {
            ((ButtonsPaginationAdapter) adapter).injectListener(null);
        }
        setListenerTag(recyclerView, null);
    }

    /**
     * Picks which scroll delta counts toward paging: a positive value means toward the end of the
     * list and a negative one toward the start.
     */
    public interface ScrollMode {
        ScrollMode VERTICAL = new ScrollMode() {
            @Override
            public int getScrollOffset(int dx, int dy) {
                return dy;
            }
        };
        ScrollMode HORIZONTAL = new ScrollMode() {
            @Override
            public int getScrollOffset(int dx, int dy) {
                return dx;
            }
        };

        int getScrollOffset(int dx, int dy);
    }

    /**
     * Each method returns whether a load began. ScrollLoader keeps that result as its loading
     * flag, so returning false lets the next scroll pause try again.
     */
    public interface OnLoadCallback {

        boolean onLoadNext();

        boolean onLoadPrevious();
    }

    public interface Provider {

        void setLoading(boolean isLoading);

        boolean isLoading();
    }

    /**
     * Forwards the adapter's requests while not loading. The callback's return value is ignored
     * here, so the flag changes only through setLoading.
     */
    public static class AdapterLoadListener
            implements Provider, ButtonsPaginationAdapter.Listener {
        public final OnLoadCallback callback;
        public boolean loading;

        public AdapterLoadListener(@NonNull ButtonsPaginationAdapter adapter,
                                   @NonNull PageLoadListener.OnLoadCallback callback) {
            adapter.injectListener(this);
            this.callback = callback;
        }

        @Override
        public void loadNext() {
            if (!loading) {
                callback.onLoadNext();
            }
        }

        @Override
        public void loadPrevious() {
            if (!loading) {
                callback.onLoadPrevious();
            }
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }

    public static class ScrollLoadListener extends RecyclerView.OnScrollListener
            implements PageLoadListener.Provider {
        public final ScrollLoader loader;

        public ScrollLoadListener(@NonNull PageLoadListener.OnLoadCallback callback,
                                  @NonNull PageLoadListener.ScrollMode scrollMode) {
            loader = new ScrollLoader(callback, scrollMode);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            loader.accumulateScroll(recyclerView, dx, dy);
        }

        @Override
        public void setLoading(boolean isLoading) {
            loader.setLoading(isLoading);
        }

        @Override
        public boolean isLoading() {
            return loader.isLoading();
        }
    }

    /**
     * Debounces scrolling: offsets add up while events keep arriving, and one dispatchLoad runs
     * once scrolling has paused for 100 ms.
     */
    public static class ScrollLoader implements PageLoadListener.Provider {
        public final PageLoadListener.OnLoadCallback callback;
        public final Handler handler;
        /**
         * Reads the view through the weak reference so a pending post does not keep a discarded
         * RecyclerView alive. If the view has been collected, the check is skipped.
         */
        public final Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                RecyclerView rv = viewRef.get();
                if (rv != null) {
                    dispatchLoad(rv);
                }
            }
        };
        public PageLoadListener.ScrollMode scrollMode = ScrollMode.VERTICAL;
        /**
         * Set from the first scroll event only and never replaced afterwards.
         */
        public WeakReference<RecyclerView> viewRef;
        /**
         * This is the net scroll since the last dispatch, and its sign picks the direction.
         * Scrolling down and back up by the same amount leaves 0, which loads nothing.
         */
        public int pendingScrollOffset;
        public boolean loading;

        public ScrollLoader(@NonNull PageLoadListener.OnLoadCallback callback,
                            @Nullable PageLoadListener.ScrollMode scrollMode) {
            this.callback = callback;
            // The no-argument Handler posts to the Looper of the thread that creates this loader.
            handler = new Handler();
            if (scrollMode != null) {
                this.scrollMode = scrollMode;
            }
        }

        public void accumulateScroll(RecyclerView recyclerView, int dx, int dy) {
            if (viewRef == null) {
                viewRef = new WeakReference<>(recyclerView);
            }
            pendingScrollOffset += scrollMode.getScrollOffset(dx, dy);
            // Removing the earlier post before reposting restarts the 100 ms delay, so a
            // continuous fling yields a single check at its end.
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 100L);
        }

        public void dispatchLoad(RecyclerView recyclerView) {
            // How near either end, in items, the first attached child must be to trigger a load.
            int seenThreshold = 4;
            if (recyclerView.getChildCount() > 0) {
                View firstSeen = recyclerView.getChildAt(0);
                int firstSeenPosition = recyclerView.getChildAdapterPosition(firstSeen);
                if (pendingScrollOffset > 0) {
                    // Example: with 50 items, 10 attached children and a threshold of 4, the limit
                    // is 50 - 10 - 4 = 36. A forward scroll loads the next page once the first
                    // child is at position 36 or later.
                    if (firstSeenPosition >=
                            recyclerView.getAdapter().getItemCount() - recyclerView.getChildCount() - seenThreshold) {
                        if (!loading) {
                            loading = callback.onLoadNext();
                        }
                    }
                } else if (pendingScrollOffset < 0) {
                    // A backward scroll loads the previous page once the first child sits at
                    // position 0 to 3.
                    if (firstSeenPosition < seenThreshold) {
                        if (!loading) {
                            loading = callback.onLoadPrevious();
                        }
                    }
                }
                // The reset happens only when children exist; with no children the offset keeps
                // adding into the next dispatch.
                pendingScrollOffset = 0;
            }
        }

        @Override
        public void setLoading(boolean isLoading) {
            this.loading = isLoading;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }
    }

    /**
     * Returns null when nothing is attached; the tag key is shared with setListenerTag.
     */
    public static PageLoadListener.Provider getListener(@NonNull RecyclerView recyclerView) {
        return (PageLoadListener.Provider) recyclerView.getTag(R.string.action_calendar);
    }

    public static void setListenerTag(@NonNull RecyclerView recyclerView,
                                      @Nullable PageLoadListener.Provider listener) {
        recyclerView.setTag(R.string.action_calendar, listener);
    }
}
