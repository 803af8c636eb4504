/*
 * Drives a collapsing toolbar header for the parenting feed. On each app bar offset change it
 * keeps the root's minimum height tall enough for the title and both stage arrows, and it sizes
 * the title text from how far the header has collapsed. The previous and next arrows move the
 * ParentingFeedFragment's screenId to the adjacent valid period and refresh the feed. While the
 * screen is displayable, each tap also sends tracking events. Taps do nothing until stageNavigator
 * is set.
 */
package com.zennezo.ui.fragment;

import android.animation.StateListAnimator;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.utils.CalendarUtils;

import app.feed.ui.ScrollListener;
import app.tracking4.TrackingManager;

public final class ToolbarCollapseListener implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    public ScrollListener scrollListener;
    public final View root;
    public final View headerView;
    public final android.widget.TextView titleView;
    public final ImageView previousButton;
    public final ImageView nextButton;
    public final int collapsedPadding;
    public final StateListAnimator elevationAnimator;
    public final float largeTextSize;
    public final float smallTextSize;
    /**
     * Set after construction; while it is null, arrow taps are ignored.
     */
    public FeedCallbacks stageNavigator;

    public ToolbarCollapseListener(
            @NonNull View root,
            @NonNull View headerView,
            @Dimension(unit = Dimension.PX) int collapsedPadding,
            StateListAnimator elevationAnimator) {
        this.root = root;
        this.headerView = headerView;
        this.titleView = root.findViewById(R.id.title);
        this.previousButton = root.findViewById(R.id.previousStage);
        this.nextButton = root.findViewById(R.id.nextStage);
        // This object handles clicks on both arrows; onClick tells them apart by view id.
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.collapsedPadding = collapsedPadding;
        this.elevationAnimator = elevationAnimator;
        Resources res = root.getResources();
        // getDimension returns pixels, so both text sizes are pixel values, read once here.
        this.largeTextSize = res.getDimension(2131166605);
        this.smallTextSize = res.getDimension(2131165264);
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Get the largest of the arrows / caption
        int minHeight = Math.max(nextButton.getHeight(), previousButton.getHeight());
        // Example: arrows of 48 px and 40 px and a 56 px title give 56; with 8 px top and bottom
        // padding the minimum height is 72.
        int height = Math.max(minHeight, titleView.getHeight());

        // Add root padding.
        height += root.getPaddingTop();
        height += root.getPaddingBottom();

        // Apply minimum height if it changed.
        if (height != root.getMinimumHeight()) {
            // Setting the minimum height only when it changes avoids requesting a new layout on
            // every scroll offset.
            root.setMinimumHeight(height);
        }

        // verticalOffset is 0 when fully expanded and negative while collapsing, so its absolute
        // value over the header height is the collapsed fraction. Example: an offset of −60 with a
        // 120 px header gives 0.5.
        float p = (float) Math.abs(verticalOffset) / headerView.getHeight();
        // The fraction is clamped to 0..1 before it is used as the progress p for the text size.
        p = p < 0f ? 0f : p > 1f ? 1f : p;
        // COMPLEX_UNIT_PX matches the pixel values read by getDimension.
        titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                com.lansano.otpublishers.headless.Internal.Helper.b_2.i(smallTextSize, largeTextSize, p, largeTextSize));
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        // Read once into a local, so each branch both tests and uses the same navigator.
        final FeedCallbacks callbacks = this.stageNavigator;
        if (id == R.id.previousStage) {
            // Show the previous stage if there is any
            if (callbacks != null) {
                // The navigator's fragment must be a ParentingFeedFragment; any other type makes
                // the tap throw ClassCastException.
                ParentingFeedFragment fragment = (ParentingFeedFragment) callbacks.fragment;
                int stage = CalendarUtils.getPreviousPeriod(fragment.screenId);
                // If the previous period is not valid, screenId stays unchanged and the feed is
                // not refreshed, but the tap is still tracked below.
                if (CalendarUtils.isValidPeriod(stage)) {
                    fragment.screenId = stage;
                    fragment.refreshFeed(true, false);
                }
                // Tracking runs only while the navigator reports the screen as displayable.
                if (callbacks.isDisplayable()) {
                    TrackingManager tracker = fragment.getTracker();
                    tracker.dispatchEvent(null, "Tap_previous_stage_top",
                            tracker.buildScreenParams("Parenting", "Parenting_feed"));
                    tracker.trackWeekNavigation(fragment, "top_previous");
                }
            }
        } else if (id == R.id.nextStage) {
            // Show the next stage if there is any
            if (callbacks != null) {
                ParentingFeedFragment fragment = (ParentingFeedFragment) callbacks.fragment;
                int stage = CalendarUtils.getNextPeriod(fragment.screenId);
                // At the last valid period the tap changes nothing, but it is still tracked below.
                if (CalendarUtils.isValidPeriod(stage)) {
                    fragment.screenId = stage;
                    fragment.refreshFeed(true, false);
                }
                if (callbacks.isDisplayable()) {
                    TrackingManager tracker = fragment.getTracker();
                    tracker.dispatchEvent(null, "Tap_next_stage_top",
                            tracker.buildScreenParams("Parenting", "Parenting_feed"));
                    tracker.trackWeekNavigation(fragment, "top_next");
                }
            }
        }
    }
}
