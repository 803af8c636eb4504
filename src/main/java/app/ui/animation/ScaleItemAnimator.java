/*
 * A DefaultItemAnimator that shows boolean-payload updates on Expandable holders as a framework
 * Fade transition instead of an item animation. recordPreLayoutInformation starts a delayed Fade
 * on the holder's view and returns a FadeItemAnimator marker. animateChange then cancels any
 * pending animation for the new holder and reports the holders finished at once. Because
 * animateChange is overridden for every change, no change animation is ever run by this class.
 * applyMargin toggles a holder's horizontal margins between zero and one dimension resource.
 */
package app.ui.animation;

import app.feed.ui.Expandable;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.transition.TransitionManager;
import androidx.transition.Fade;
import androidx.transition.Transition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ScaleItemAnimator extends DefaultItemAnimator {
    /**
     * Read once in the constructor, in pixels, from a dimension resource.
     */
    public final int marginPx;
    public final LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
    /**
     * Maps a view holder to its Animation. animateChange cancels and removes the new holder's
     * entry.
     */
    public final HashMap pendingAnimations = new HashMap();

    public ScaleItemAnimator(Resources resources) {
        this.marginPx = resources.getDimensionPixelSize(2131166988);
    }

    /**
     * The holder must be Expandable and its view must have MarginLayoutParams, or a cast fails.
     * For example, with marginPx 24, hidden gives 0 and visible gives 24, applied to both left and
     * right.
     */
    public final void applyMargin(RecyclerView.ViewHolder holder, boolean hidden) {
        View view = ((Expandable) holder).getView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int margin = (int) (marginPx * (hidden ? 0.0f : 1.0f));
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        // Assigning the params again makes the view apply them and request a new layout.
        view.setLayoutParams(layoutParams);
    }

    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        // Cancel before removing, so the animation stops while it is still reachable.
        if (pendingAnimations.containsKey(newHolder)) {
            ((Animation) pendingAnimations.get(newHolder)).cancel();
            pendingAnimations.remove(newHolder);
        }
        // The entry was just removed, so this test is always true and the new holder is always
        // reported finished.
        if (pendingAnimations.containsKey(newHolder) == false) {
            dispatchAnimationFinished(newHolder);
        }
        // The old holder is reported separately only when it is a different object, so one holder
        // is never finished twice.
        if (oldHolder != newHolder && pendingAnimations.containsKey(oldHolder) == false) {
            dispatchAnimationFinished(oldHolder);
        }
        // false tells RecyclerView that nothing is queued for runPendingAnimations.
        return false;
    }

    @Override
    public final boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Always allows reuse, so a change can hand the same holder as both old and new. That is
        // the case the identity check in animateChange handles.
        return true;
    }

    @Override
    public final RecyclerView.ItemAnimator.ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List payloads) {
        Boolean bool;
        // This is an exact equality test, so flags with any other bit also set fall through to the
        // default.
        if (changeFlags == 2 && (viewHolder instanceof Expandable)) {
            // Only the first Boolean payload counts, and only its presence matters, not its value.
            // An empty payload list gives null and the default path.
            Iterator it = payloads.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object obj = it.next();
                    if (obj instanceof Boolean) {
                        bool = (Boolean) obj;
                        break;
                    }
                } else {
                    bool = null;
                    break;
                }
            }
            if (bool != null) {
                // Requires getView to return a ViewGroup, which becomes the transition's scene
                // root.
                ViewGroup container = (ViewGroup) ((Expandable) viewHolder).getView();
                Transition fade = new Fade();
                fade.setInterpolator(interpolator);

                // The itemView must be attached to a RecyclerView here. While that RecyclerView
                // suppresses layout no transition starts, but the marker is still returned.
                if (!((RecyclerView) viewHolder.itemView.getParent()).isLayoutSuppressed()) {
                    TransitionManager.beginDelayedTransition(container, fade);
                }
                return new FadeItemAnimator();
            }
        }
        // Everything else gets the default pre-layout info from DefaultItemAnimator.
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }
}
