/*
 * Shows a horizontal carousel of daily tips inside a feed card, with a text indicator of which
 * card is in view. The constructor wires a horizontal LinearLayoutManager and a DailyTipAdapter to
 * the inner RecyclerView. It also sets up a VisibilityMeasurer whose changes reach
 * onVisibilityChange, which forwards reach tracking to FeedScrollTracker when a callback allows
 * it. bind scrolls to the tip for today, and the scroll listener, registered only between onAttach
 * and onDetach, keeps the indicator in step and reports expand or collapse when scrolling settles.
 * The expanded flag is shared between the holder and its inner listener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.adapter.DailyTipAdapter;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

import java.util.List;

public class DailyTipViewHolder extends RecyclerView.ViewHolder implements
        OnAttachListener, ContainerLookup, VisibilityListener, Recyclable {

    /**
     * May be null; then no scroll tracker is created, no reach is tracked and no expand events are
     * sent.
     */
    public final @Nullable WeekByWeekBuilder.Callback callback;
    public final CarouselScrollListener scrollListener;
    public final LinearLayoutManager layoutManager;
    public final TextView positionText;
    public final RecyclerView tipsRecyclerView;
    public final DailyTipAdapter adapter;
    public final String indicatorFormat;
    /**
     * Null whenever no callback was given, so onVisibilityChange checks it before use.
     */
    public final FeedScrollTracker scrollTracker;
    public final VisibilityMeasurer visibilityMeasurer;

    /**
     * The list last passed to bind, compared by reference to skip redundant rebinds.
     */
    public List<DailyTipEntryWrapper> tips;
    /**
     * Cached by the first lookupContainer call and cleared by recycle.
     */
    public View containerView;
    public long today;
    /**
     * True when the carousel last settled past the first card; the callback hears only about
     * changes to this value.
     */
    public boolean expanded;

    public DailyTipViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback cb) {
        super(itemView);
        this.callback = cb;
        Context context = itemView.getContext();

        FeedScrollTracker scrollTracker = null;
        if (cb != null) {
            scrollTracker = FeedScrollTracker.getInstance(context, cb.getSection(), cb.getScreen());
        }
        this.scrollTracker = scrollTracker;
        this.visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        this.visibilityMeasurer.setVisibleArea(0.1f);
        this.visibilityMeasurer.setVisibilityListener(this);

        this.positionText = itemView.findViewById(R.id.tv_daily_tip_card_position);
        this.layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,
                false);
        this.tipsRecyclerView = itemView.findViewById(R.id.rv_daily_tips_carousel);
        this.tipsRecyclerView.setLayoutManager(layoutManager);
        this.adapter = new DailyTipAdapter(context, cb);
        this.tipsRecyclerView.setAdapter(adapter);
        this.scrollListener = new CarouselScrollListener();
        this.indicatorFormat = context.getString(R.string.daily_tips_carousel_indicator_fmt);
    }

    public void bind(long today, @NonNull List<DailyTipEntryWrapper> tips) {
        // Skips work when the same day and the same list instance come again, so a rebind does not
        // reset the user's scroll position; a new list with equal contents still rebinds.
        if (this.today == today && this.tips == tips) {
            return;
        }
        this.today = today;
        this.tips = tips;
        adapter.setToday(today);
        adapter.setDailyTipsList(this.tips);
        int tipsCount = tips.size();
        if (tipsCount > 1) {
            positionText.setVisibility(View.VISIBLE);
            // Starting card: the last tip if its publish date equals today, the one before it if
            // the last tip is dated after today, otherwise the first. With 5 tips that gives 4, 3
            // or 0; tipsCount > 1 keeps tipsCount - 2 at 0 or more.
            int todayPosition = tipsCount - 1;
            long tipDate = tips.get(todayPosition).getPublishDate();
            if (tipDate != today) {
                todayPosition = (tipDate > today) ? tipsCount - 2 : 0;
            }
            layoutManager.scrollToPosition(todayPosition);
            updatePositionText(todayPosition);
        } else {
            // With one tip or none, the indicator is hidden and no scroll is made.
            positionText.setVisibility(View.GONE);
        }
    }

    public final void updatePositionText(int position) {
        // The indicator gets a 1-based position and the adapter's item count, so position 2 with 5
        // items is formatted with 3 and 5.
        positionText.setText(String.format(indicatorFormat, position + 1, adapter.getItemCount()));
    }

    @Override
    public View lookupContainer(View v) {
        // The parent search runs once per binding; recycle clears the cache so a reused holder
        // searches again under its new parent.
        if (containerView == null) {
            containerView = UIUtils.findParentWithId(v, R.id.coordinator_layout);
        }
        return containerView;
    }

    @Override
    public void onAttach() {
        // Added on attach and removed on detach, so only an attached carousel updates the
        // indicator or sends expand events.
        tipsRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetach() {
        tipsRecyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void recycle() {
        containerView = null;
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // All three checks must pass before reach is reported; a null callback or disallowed
        // tracking drops the event.
        if (scrollTracker != null && callback != null && callback.isTrackingAllowed()) {
            scrollTracker.trackScrollReach(FeedScrollTracker.Element.DAILY_TIP, visible);
        }
    }

    public class CarouselScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Reused buffers for getGlobalVisibleRect, so measuring during every scroll frame
         * allocates nothing.
         */
        public final Rect visibleRect = new Rect();
        public final Point visibleOffset = new Point();

        // Falls back to the partly visible item with the widest visible part
        public final int findMostVisiblePosition() {
            // Prefers the first fully visible item; when none is, such as two cards each half
            // shown, it compares the visible widths of all visible children. It returns
            // NO_POSITION if no child has a positive visible width.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int n = layoutManager.findLastVisibleItemPosition();
                int maxArea = 0;
                for (int p = firstVisible; p <= n; ++p) {
                    View view = layoutManager.findViewByPosition(p);
                    if (view != null) {
                        view.getGlobalVisibleRect(visibleRect, visibleOffset);
                        // Only the width is compared because the carousel scrolls horizontally.
                        int area = visibleRect.width();
                        if (area > maxArea) {
                            position = p;
                            maxArea = area;
                        }
                    }
                }
            }
            return position;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The expand state is checked only once scrolling stops, so the callback gets one
            // event per settle rather than one per frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int position = findMostVisiblePosition();
                // Any card past the first counts as expanded; NO_POSITION (-1) counts as
                // collapsed.
                boolean expanded = position > 0;
                if (DailyTipViewHolder.this.expanded != expanded) {
                    DailyTipViewHolder.this.expanded = expanded;
                    if (callback != null) {
                        callback.onExpandCard(itemView,
                                getItemViewType(),
                                getBindingAdapterPosition(),
                                expanded);
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int position = findMostVisiblePosition();
            // The raw adapter position is mapped through the adapter's getCardPosition before
            // display, and updatePositionText then adds 1.
            position = adapter.getCardPosition(position);
            updatePositionText(position);
        }
    }
}
