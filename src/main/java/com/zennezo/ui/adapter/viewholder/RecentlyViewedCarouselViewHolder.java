/*
 * Hosts a horizontal nested RecyclerView of recently viewed entries and reports two tracking
 * events. A swipe event fires each time the carousel's scrolling settles to idle, and a
 * scroll-reach event fires when VisibilityMeasurer reports that the row's visibility changed. Both
 * events fire only when page params exist and allow tracking. The scroll listener is added in
 * onAttach and removed in onDetach, so those calls must come in pairs to avoid duplicate swipe
 * events. The coordinator layout used for visibility measuring is cached until recycle.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.ShallowEntry;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.RecentlyViewedEntriesAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.animation.AnimationHandler;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

import java.util.List;

/**
 * A {@link RecyclerView} view holder with nested {@link RecyclerView} to render "Recently Viewed" articles carousel.
 */

public class RecentlyViewedCarouselViewHolder extends RecyclerView.ViewHolder implements
        OnAttachListener, AnimationHandler, ContainerLookup,
        VisibilityListener, Recyclable {
    public final VisibilityMeasurer visibilityMeasurer;

    public final RecyclerView recyclerView;
    public final RecentlyViewedEntriesAdapter adapter;
    public final WeekByWeekBuilder.Callback pageParams;
    public final TrackingManager2 trackingManager;
    public View coordinatorLayout;
    public final FeedScrollTracker scrollTracker;

    /**
     * Runs on every change to the idle state, so one finished drag or fling produces one swipe
     * event.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                WeekByWeekBuilder.Callback pageParams2 = pageParams;
                if (pageParams2 != null && pageParams2.isTrackingAllowed()) {
                    String section = pageParams2.getSection();
                    String screen = pageParams2.getScreen();
                    trackingManager.trackRecentlyViewedSwipe(section, screen);
                }
            }
        }
    };

    public RecentlyViewedCarouselViewHolder(@NonNull View itemView,
                                            @Nullable WeekByWeekBuilder.Callback pageParams) {
        super(itemView);
        this.pageParams = pageParams;
        trackingManager = TrackingManager2.getInstance(itemView.getContext());
        recyclerView = itemView.findViewById(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecentlyViewedEntriesAdapter(itemView.getContext(), pageParams);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SpacingDecoration(itemView.getContext()));

        // Without page params there is no section or screen to track against, so the tracker stays
        // null and onVisibilityChange skips it.
        if (pageParams != null) {
            scrollTracker = FeedScrollTracker.getInstance(itemView.getContext(), pageParams.getSection(), pageParams.getScreen());
        } else {
            scrollTracker = null;
        }
        // The holder serves as the measurer's container lookup and as its listener, so
        // lookupContainer and onVisibilityChange are both called from the measurer.
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibleArea(0.1f);
        visibilityMeasurer.setVisibilityListener(this);
    }


    /**
     * Checks before the adapter update whether the list is at its start (it cannot scroll toward
     * negative x). If it is, the list is scrolled back to position 0 afterwards so entries added
     * at the front come into view; a user who has scrolled away keeps their position.
     */
    public void bindView(List<ShallowEntry> recentlyViewed) {
        boolean shouldBeScrolledToStart = !recyclerView.canScrollHorizontally(-1);
        adapter.setRecentlyViewed(recentlyViewed);
        if (shouldBeScrolledToStart) {
            recyclerView.scrollToPosition(0);
        }

    }

    @Override
    public View lookupContainer(View child) {
        // Walks up from the child to coordinator_layout only on the first lookup; a null result is
        // not cached, so the walk repeats until it finds one.
        if (coordinatorLayout == null) {
            coordinatorLayout = UIUtils.findParentWithId(child, R.id.coordinator_layout);
        }
        return coordinatorLayout;
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        WeekByWeekBuilder.Callback pageParams2 = pageParams;
        if (scrollTracker != null && pageParams2 != null && pageParams2.isTrackingAllowed()) {
            scrollTracker.trackScrollReach(FeedScrollTracker.Element.RECENTLY_VIEWED, isVisible);
        }
    }

    @Override
    public void onAttach() {
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetach() {
        this.recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void recycle() {
        // Clears the cached container, because the recycled holder may next be attached under a
        // different parent.
        this.coordinatorLayout = null;
    }

    /**
     * Adds left-side spacing: the first item gets the leading padding and every later item gets
     * the gap between items.
     */
    public static final class SpacingDecoration extends RecyclerView.ItemDecoration {

        public final int itemSpacing;
        public final int leadingPadding;

        public SpacingDecoration(Context context) {
            itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.default_vertical_margin_between_fields2_small);
            leadingPadding = context.getResources().getDimensionPixelSize(R.dimen.default_padding2);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // During item animations this can be NO_POSITION (-1), which is not 0, so such a view
            // gets the item spacing.
            final int position = parent.getChildAdapterPosition(view);

            outRect.left += (position == 0) ? leadingPadding : itemSpacing;

        }
    }
}
