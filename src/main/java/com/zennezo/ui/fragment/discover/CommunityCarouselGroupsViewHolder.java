/*
 * A view holder for one horizontal carousel of groups. The constructor wires an adapter, a
 * horizontal LinearLayoutManager and a fling listener that caps fling speed. Loading, rebinding
 * and recycling are handed to the shared CommunityCarouselController.Callback together with the
 * container, list, progress view and adapter. Group clicks from the adapter pass through
 * groupClickListener to an optional outer listener, and the button1 click goes to
 * emptyClickListener. The holder also exposes the layout manager's saved state and forwards touch
 * events to the inner list.
 */
package com.zennezo.ui.fragment.discover;

import android.content.Context;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.community.Group;
import com.zennezo.ui.CommunityCarouselController;
import com.zennezo.ui.adapter.CarouselGroupsAdapter;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.view.DoubleAxisRecyclerViewTouchListener;
import com.zennezo.utils.CommunityUtils;
import com.zennezo.utils.Recyclable;
import com.qualalia.view.R;

public class CommunityCarouselGroupsViewHolder
        extends RecyclerView.ViewHolder
        implements Recyclable,
                   CommunityCarouselController.CarouselViewStateProvider,
                   DoubleAxisRecyclerViewTouchListener.TouchEventConsumer,
                   View.OnClickListener {
    /**
     * Does the actual binding and recycling; this holder only passes its views and adapter along.
     */
    public final CommunityCarouselController.Callback<Group> carouselCallback;
    public final CarouselGroupsAdapter.OnClickListener<Group> clickListener;
    @NonNull
    public final CarouselType carouselType;
    public final View progressView;
    public final CarouselGroupsAdapter adapter;
    public final RecyclerView recyclerView;
    @NonNull
    public final View containerView;
    /**
     * Receives taps on button1, with a null item.
     */
    @Nullable
    public final EntryClickListener<Void> emptyClickListener;

    /**
     * Gives the adapter a non-null listener; when the outer listener is null, clicks are ignored.
     */
    public final CarouselGroupsAdapter.OnClickListener<Group> groupClickListener = new CarouselGroupsAdapter.OnClickListener<Group>() {
        @Override
        public void onActionClick(View view, Group group) {
            if (clickListener != null) {
                clickListener.onActionClick(view, group);
            }
        }

        @Override
        public void onEntryClick(View view, Group group) {
            if (clickListener != null) {
                clickListener.onEntryClick(view, group);
            }
        }

        @Override
        public void onEmptyViewClick(View view, int subType) {
            if (clickListener != null) {
                // Passes the holder's view type, not the subType received from the adapter.
                clickListener.onEmptyViewClick(view, getItemViewType());
            }
        }
    };

    public CommunityCarouselGroupsViewHolder(@NonNull View itemView,
                                             @NonNull CommunityCarouselController.Callback<Group> callback,
                                             @Nullable CarouselGroupsAdapter.OnClickListener<Group> clickListener,
                                             @Nullable EntryClickListener<Void> emptyClickListener,
                                             @NonNull CarouselType carouselType) {
        super(itemView);
        this.carouselCallback = callback;
        this.clickListener = clickListener;
        this.emptyClickListener = emptyClickListener;
        // The progress, container, list and button1 views are looked up in itemView; button1 may
        // be absent.
        this.progressView = itemView.findViewById(android.R.id.progress);
        this.carouselType = carouselType;
        adapter = new CarouselGroupsAdapter(itemView.getContext());
        adapter.setClickListener(groupClickListener);
        containerView = itemView.findViewById(R.id.container);
        recyclerView = itemView.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Replaces RecyclerView's default fling with the speed-capped SlowFlinger.
        recyclerView.setOnFlingListener(new SlowFlinger(itemView.getContext(), recyclerView));
        recyclerView.setAdapter(adapter);
        CommunityUtils.addDebugInfo(recyclerView);
        View btn = itemView.findViewById(android.R.id.button1);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
    }

    /**
     * Marks the carousel empty and shows the empty page without going through the callback.
     */
    public void bindEmptyView() {
        adapter.setGroupsStatus(GroupStatus.EMPTY);
        adapter.setEmptyPage();
    }

    /**
     * Updates the status first so the callback binds with the new status; reload binds again
     * without changing it.
     */
    public void bindView(@Nullable GroupStatus groupStatus) {
        adapter.setGroupsStatus(groupStatus);
        carouselCallback.bindCarousel(containerView, recyclerView, progressView, adapter);
    }

    @Override
    public boolean consumeTouchEvent(MotionEvent e) {
        // The return value tells whether the inner list consumed the event.
        return recyclerView.onTouchEvent(e);
    }

    @NonNull
    public CarouselType getCarouselType() {
        return carouselType;
    }

    @Override
    public Parcelable getViewState() {
        // Saved layout manager state, such as the scroll position; the layout manager is set in
        // the constructor, so it is present.
        return recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onClick(View v) {
        // button1 is the only view this holder registers itself on.
        switch (v.getId()) {
            case android.R.id.button1: {
                if (emptyClickListener != null) {
                    emptyClickListener.onEntryClick(v, null);
                }
                break;
            }
        }
    }

    /**
     * Called to recycle, all resources should be released
     */
    @Override
    public void recycle() {
        // All of the release work is done by the callback.
        carouselCallback.recycleCarousel(containerView, recyclerView, adapter);
    }

    public void reload() {
        carouselCallback.bindCarousel(containerView, recyclerView, progressView, adapter);
    }

    public void setGroupStatus(@Nullable GroupStatus groupStatus) {
        adapter.setGroupsStatus(groupStatus);
    }

    /**
     * Caps fling velocity and turns the capped fling into a smooth scroll of the distance computed
     * by a Scroller.
     */
    public static class SlowFlinger extends RecyclerView.OnFlingListener{

        public final DecelerateInterpolator interpolator;
        public final Scroller scroller;
        public final int flingThreshold;
        public final RecyclerView recyclerView;

        public SlowFlinger(@NonNull Context context, @NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            int maxFlingVelocity = recyclerView.getMaxFlingVelocity();
            int minFlingVelocity = recyclerView.getMinFlingVelocity();
            // The cap lies 40% of the way from the minimum to the maximum velocity; for example,
            // min 50 and max 8000 give ceil(50 + 0.4 * 7950) = 3230.
            flingThreshold = (int) Math.ceil(minFlingVelocity + 0.4f * (maxFlingVelocity - minFlingVelocity));
            interpolator = new DecelerateInterpolator();
            scroller = new Scroller(context, interpolator);
        }

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Clamps both axes to plus or minus the cap; with a cap of 3230, 6000 becomes 3230 and
            // -9000 becomes -3230.
            velocityX = Math.max(-flingThreshold, Math.min(velocityX, flingThreshold));
            velocityY = Math.max(-flingThreshold, Math.min(velocityY, flingThreshold));

            // When the list cannot scroll in the fling direction, returning false lets
            // RecyclerView run its default fling.
            if (recyclerView.canScrollHorizontally(velocityX) || recyclerView.canScrollVertically(velocityY)) {
                // Starts at the origin with unbounded limits, so the final x and y are simply the
                // travel distance for the capped velocity.
                scroller.fling(
                        0,
                        0,
                        velocityX,
                        velocityY,
                        Integer.MIN_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MIN_VALUE,
                        Integer.MAX_VALUE
                );
                // Reuses the same decelerating interpolator so the scroll eases out like the
                // computed fling.
                recyclerView.smoothScrollBy(
                        scroller.getFinalX(),
                        scroller.getFinalY(),
                        interpolator
                );
                // Returning true tells RecyclerView that the fling has been handled.
                return true;
            }

            return false;
        }
    }

    public enum CarouselType {
        RECOMMENDED_GROUPS,
        POPULAR_GROUPS
    }
}
