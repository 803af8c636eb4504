/*
 * Schedules a one-time smooth scroll of a NestedScrollView so that a target view's offset inside a
 * content layout comes into view, and cancels it if the user scrolls first. start() attaches a
 * scroll watcher and posts a message on the main looper five seconds later. When that message
 * arrives, scrollToTopOnLayout waits for the next global layout pass, scrolls, and records the
 * scroll in default shared preferences. isShouldScroll reads that stored count, so the scroll
 * happens only once per install. interrupt() saves in a static flag whether a scroll was still
 * pending before it cancels.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

public class ScrollToTopHelper extends Handler {
    /**
     * Preference key for the number of completed automatic scrolls, read by getScrollCount and
     * written by incrementScrollCount.
     */
    public static final String KEY_SCROLL_COUNT = ".KEY_SCROLL_COUNT";
    private static final int MSG_SCROLL = 111;
    /**
     * 5 seconds, which is 5000 ms.
     */
    private static final long INITIAL_DELAY_PERIOD_MILLIS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Static, so it is shared by every instance, and only interrupt() writes it.
     */
    public static boolean scrollingStartedBefore;

    @Nullable
    public final View targetView;
    @Nullable
    public final NestedScrollView scrollView;
    @Nullable
    public final ConstraintLayout contentLayout;

    public static boolean isShouldScroll( @NonNull Context context) {
        // Count 0 gives true and count 1 or more gives false, so a scroll is offered only until
        // one has completed.
        return getScrollCount(context) < 1;
    }

    public static boolean isScrollingStartedBefore() {
        return scrollingStartedBefore;
    }

    public static int getScrollCount(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_SCROLL_COUNT, 0);
    }

    public final void incrementScrollCount(Context context) {
        // The count is read, incremented and written back; apply() stores it asynchronously.
        int count = getScrollCount(context) + 1;
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(KEY_SCROLL_COUNT, count)
                .apply();
    }

    public ScrollToTopHelper(
            @Nullable NestedScrollView scrollView,
            @Nullable ConstraintLayout contentLayout,
            @Nullable View targetView
    ) {
        // Bound to the main looper so that handleMessage, and the view work it starts, run on the
        // UI thread.
        super(Looper.getMainLooper());
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.targetView = targetView;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
            // Any delivered message triggers the scroll; msg.what is not checked.
            scrollToTopOnLayout();
    }

    public void start() {
        registerScrollListener();
        sendEmptyMessageDelayed(MSG_SCROLL, INITIAL_DELAY_PERIOD_MILLIS);
    }

    public void interrupt() {
        // The pending state is read before cancelling, because after removeMessages it would
        // always be false.
        scrollingStartedBefore = hasMessages(MSG_SCROLL);
        cancelPendingScroll();
    }

    public final void scrollToTopOnLayout() {
        ViewTreeObserver.OnGlobalLayoutListener preDrawListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int targetViewY = getScreenY(targetView);
                int contentLayoutViewY = getScreenY(contentLayout);
                // The offset is the target's distance below the content layout's top edge. For
                // example, a target at screen y 900 with content at y 200 scrolls to 700.
                int yDifference = targetViewY - contentLayoutViewY;
                scrollView.smoothScrollTo(0, yDifference, 1000);

                ViewTreeObserver observer = scrollView.getViewTreeObserver();
                // Removing the listener limits each call to one scroll and one count increment;
                // otherwise every later layout pass would scroll and count again.
                observer.removeOnGlobalLayoutListener(this);
                incrementScrollCount(targetView.getContext());
            }
        };
        ViewTreeObserver observer = scrollView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(preDrawListener);
    }

    public final void cancelPendingScroll() {
        removeMessages(MSG_SCROLL);
    }

    /**
     * A null view reports 0, so its position counts as the top of the screen.
     */
    public final int getScreenY(@Nullable View view) {
        int[] coords = new int[2];
        coords[0] = 0;
        coords[1] = 0;
        if (view != null) {
            view.getLocationOnScreen(coords);
        }
        return coords[1];
    }

    public final void registerScrollListener() {
        // Without a scroll view no watcher is attached, but start() still posts the delayed
        // message.
        if (scrollView == null) {
            return;
        }
        ViewTreeObserver observer = scrollView.getViewTreeObserver();
        observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // A nonzero scrollY means the user already moved. Removing from a dead observer
                // throws, so the view's current observer is used in that case.
                if (scrollView.getScrollY() != 0) {
                    (observer.isAlive() ? observer : scrollView.getViewTreeObserver()).removeOnScrollChangedListener(this);
                    // A manual scroll before the delay ends drops the pending automatic scroll.
                    cancelPendingScroll();
                }
            }
        });
    }
}
