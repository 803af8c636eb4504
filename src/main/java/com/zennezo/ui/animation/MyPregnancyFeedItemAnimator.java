/*
 * Extends the default item animator for the feed so that AnimationHandler holders are reused on
 * update and expandable cards animate their bounds instead of cross-fading. For an Expandable
 * holder, recordPreLayoutInformation detects a plain change carrying a Boolean payload. It then
 * starts a delayed ChangeBounds transition on the expandable view and returns
 * ExpandableHolderInfo. animateChange runs no animation of its own: it cancels and finishes the
 * holders at once. cancelAnimation and finishIfNotAnimating share the animations map, where an
 * entry means a holder is cancelled or left unfinished.
 */
package com.zennezo.ui.animation;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.State;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.zennezo.ui.adapter.viewholder.Expandable;
import com.qualalia.view.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPregnancyFeedItemAnimator extends DefaultItemAnimator {

    /**
     * This carries the expanded flag taken from the change payload.
     */
    public static class ExpandableHolderInfo extends ItemHolderInfo {
        public boolean expanded;
        public ExpandableHolderInfo(boolean expanded) {
            this.expanded = expanded;
        }
    }

    public final int horizontalMargin;
    public Map<ViewHolder, Animation> animations = new HashMap<>();
    public final LinearOutSlowInInterpolator interpolator;

    public MyPregnancyFeedItemAnimator(@NonNull Resources res) {
        horizontalMargin = res.getDimensionPixelSize(R.dimen.wbw_card_horizontal_margin);
        interpolator = new LinearOutSlowInInterpolator();
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull ViewHolder viewHolder) {
        // Holders that are not AnimationHandler get a separate new holder for a change, as the
        // default animator does.
        return viewHolder instanceof AnimationHandler;
    }

    @Override
    public boolean animateChange(
            @NonNull ViewHolder oldHolder,
            @NonNull ViewHolder newHolder,
            @NonNull ItemHolderInfo preLayoutInfo,
            @NonNull ItemHolderInfo postLayoutInfo) {

        // Cancelling first removes newHolder's entry, so the next call always dispatches its
        // finish; oldHolder is finished separately only when it is a different object.
        cancelAnimation(newHolder);
        finishIfNotAnimating(newHolder);
        if (oldHolder != newHolder) {
            finishIfNotAnimating(oldHolder);
        }

        // Returning false tells RecyclerView that no animation is pending, so runPendingAnimations
        // is not needed for this change.
        return false;
    }

    @NonNull
    @Override
    public ItemHolderInfo recordPreLayoutInformation(
            @NonNull State state,
            @NonNull ViewHolder viewHolder,
            int changeFlags,
            @NonNull List<Object> payloads) {

        // The flags must equal FLAG_CHANGED exactly, so a change combined with other flags falls
        // through to the default info.
        if(changeFlags == FLAG_CHANGED && viewHolder instanceof Expandable) {
            for(Object payload:payloads) {
                // Only the first Boolean payload is used, and any later payloads are ignored.
                if(payload instanceof Boolean) {
                    boolean expanded = (Boolean) payload;
                    ViewGroup view = (ViewGroup) ((Expandable)viewHolder).getExpandableView();
                    Transition transition = new ChangeBounds();
                    transition.setInterpolator(interpolator);
                    // The cast assumes the item view is still a direct child of a RecyclerView at
                    // pre-layout time.
                    RecyclerView parent = (RecyclerView) viewHolder.itemView.getParent();
                    // While layout is suppressed, no transition starts, but the expanded state is
                    // still recorded.
                    if (!parent.isLayoutSuppressed()) {
                        TransitionManager.beginDelayedTransition(view, transition);
                    }

                    return new ExpandableHolderInfo(expanded);
                }
            }
        }

        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }

    public final void cancelAnimation(ViewHolder viewHolder) {
        if (animations.containsKey(viewHolder)) {
            animations.get(viewHolder).cancel();
            animations.remove(viewHolder);
        }
    }

    public final void finishIfNotAnimating(ViewHolder viewHolder) {
        if (animations.containsKey(viewHolder)) {
            return;
        }

        dispatchAnimationFinished(viewHolder);
    }


    public final void applyMarginFraction(View view, int horizontalMargin, boolean expanded, float f) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // For example, with a margin of 16 and f of 0.25, an expanding view gets 16 × 0.75 = 12
        // and a collapsing one gets 4. The int cast truncates, and at f = 1 an expanded view has 0
        // margin while a collapsed view has the full 16.
        lp.leftMargin = lp.rightMargin = (int) (horizontalMargin * (expanded ? (1f - f) : f));
        view.setLayoutParams(lp);
    }

    public void setExpanded(ViewHolder viewHolder, boolean expand) {
        View expandableView = ((Expandable) viewHolder).getExpandableView();
        // A fraction of 1 jumps straight to the end state: no side margin when expanded, the full
        // card margin when collapsed. The holder must implement Expandable, or the cast fails.
        applyMarginFraction(expandableView, horizontalMargin, expand, 1F);
    }
}
