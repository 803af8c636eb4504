/*
 * Scroll listener whose behavior depends on kind; target holds the object it acts on, which is a
 * view holder, a fragment or, for kind 9, a view. Kind 9 toggles the target view's selected state
 * while the list scrolls. The other kinds react only when scrolling settles: they update a
 * holder's state, send a swipe tracking event or update an ads loader. The target's type must
 * match the kind, since each branch casts it.
 */
package app.feed.ui;

import android.animation.StateListAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.fragment.ParentingFeedFragment;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.fragment.StageDetailFragment;
import com.zennezo.ui.fragment.TtcFeedFragment;

import app.ads.view.ProductCarouselViewHolder2;
import app.delegate.DelegatingListener;
import app.tracking4.ItemKey;
import app.tracking4.TrackingManager;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Each branch casts this to a different type. Once release sets it to null, kind 9 updates
     * stop.
     */
    public Object target;
    // selects which kind of target this listener serves
    public final int kind;

    public ScrollListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Marks the view selected and jumps its state animator to the current state, so the change
     * shows without animation, then drops the reference. A second call does nothing.
     */
    public void release() {
        View target = (View) this.target;
        if (target != null) {
            target.setSelected(true);
            StateListAnimator animator = ((View) this.target).getStateListAnimator();
            if (animator != null) {
                animator.jumpToCurrentState();
            }
            this.target = null;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (kind) {
            case 9: {
                View target = (View) this.target;
                if (target != null) {
                    // The view is selected whenever the list can still scroll up, that is,
                    // whenever it is not at the top.
                    target.setSelected(recyclerView.canScrollVertically(-1));
                }
                break;
            }
            default: {
                super.onScrolled(recyclerView, dx, dy);
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Every branch acts only on SCROLL_STATE_IDLE, so each fires once per settled scroll
        // rather than once per frame. Kind 9 and unknown kinds do nothing here.
        switch (kind) {
            case 0: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    CommunityModuleViewHolder holder = (CommunityModuleViewHolder) target;
                    // The module counts as expanded once the first visible item is past position
                    // 0. The delegate hears only changes, not every settle.
                    boolean expanded = holder.layoutManager.findFirstVisibleItemPosition() >= 1;
                    if (holder.expanded != expanded) {
                        holder.expanded = expanded;
                        if (holder.getDelegate() != null) {
                            holder.getDelegate().onScroll(holder.itemView, holder.getItemViewType(), holder.getBindingAdapterPosition(), expanded);
                        }
                    }
                }
                break;
            }
            case 1: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    CarouselViewHolder holder = (CarouselViewHolder) target;
                    // Swipe tracking is skipped when the holder has no tracking data.
                    ItemKey trackingData = holder.trackingData;
                    if (trackingData != null) {
                        holder.session.trackProductSwipe(trackingData);
                    }
                }
                break;
            }
            case 2: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecentlyViewedViewHolder holder = (RecentlyViewedViewHolder) target;
                    DelegatingListener item = holder.sourceItem;
                    // The event is sent only for a displayable source item, with its subtitle and
                    // label as the screen params.
                    if (item != null && item.isDisplayable()) {
                        DelegatingListener item2 = holder.sourceItem;
                        String from = item2.getSubtitle2();
                        String to = item2.getLabel2();
                        TrackingManager trackingManager = holder.recentlyViewedStore;
                        trackingManager.dispatchEvent(null, "Recently_viewed_swipe",
                                trackingManager.buildScreenParams(from, to));
                    }
                }
                break;
            }
            case 3: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoCarouselHolder holder = (VideoCarouselHolder) target;
                    // Prefers the first completely visible item and falls back to the first partly
                    // visible one when no item is fully shown. Example: no complete item
                    // (NO_POSITION) with first visible 2 gives visible true; first complete item 0
                    // gives false.
                    int firstVisible = holder.layoutManager.findFirstCompletelyVisibleItemPosition();
                    boolean visible = (firstVisible != RecyclerView.NO_POSITION ? firstVisible : holder.layoutManager.findFirstVisibleItemPosition()) >= 1;
                    if (holder.visible != visible) {
                        holder.visible = visible;
                        if (holder.contentSource != null) {
                            holder.contentSource.onScroll(holder.itemView, holder.getItemViewType(), holder.getBindingAdapterPosition(), visible);
                        }
                    }
                }
                break;
            }
            case 4: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ProductCarouselViewHolder2 holder = (ProductCarouselViewHolder2) target;
                    // Same rule as kind 1: no tracking info means no event.
                    ItemKey trackingInfo = holder.carouselTrackingInfo;
                    if (trackingInfo != null) {
                        holder.impressionHelper.trackProductSwipe(trackingInfo);
                    }
                }
                break;
            }
            case 7: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    StageDetailFragment stageDetailFragment = (StageDetailFragment) target;
                    TrackingManager trackingManager = stageDetailFragment.getTracker();
                    // Sends a fixed swipe event with fixed screen names and uses no data from the
                    // list.
                    trackingManager.dispatchEvent(
                            null,
                            "Baby_science_swipe",
                            trackingManager.buildScreenParams("My_pregnancy", "Baby_science")
                    );
                }
                break;
            }
            case 8: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    PregnancySummaryFragment fragment = (PregnancySummaryFragment) target;
                    // Kinds 8, 10 and 11 make the same updateState(1, false) call, each on its own
                    // fragment type.
                    fragment.adsLoader.updateState(1, false);
                }
                break;
            }
            case 10: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ParentingFeedFragment fragment = (ParentingFeedFragment) target;
                    fragment.adsLoader.updateState(1, false);
                }
                break;
            }
            case 11: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    TtcFeedFragment fragment = (TtcFeedFragment) target;
                    fragment.adsLoader.updateState(1, false);
                }
                break;
            }
        }
    }


}
