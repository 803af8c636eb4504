/*
 * Caps fling speed for a RecyclerView and performs the fling itself. The constructor derives a
 * velocity limit from the list's own minimum and maximum fling velocities. onFling clamps both
 * axes to that limit and lets a Scroller compute where an unbounded fling would end. It then
 * smooth-scrolls by that distance with the same decelerating interpolator.
 */
package app.community2;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollFlingListener extends RecyclerView.OnFlingListener {

    public final RecyclerView recyclerView;
    public final Scroller scroller;
    public final DecelerateInterpolator interpolator;
    public final int velocityLimit;

    public ScrollFlingListener(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        int maxFlingSpeed = recyclerView.getMaxFlingVelocity();
        int minFlingSpeed = recyclerView.getMinFlingVelocity();
        // Fling velocity is capped at 40% of the way from the minimum to the maximum.
        this.velocityLimit = (int) Math.ceil(minFlingSpeed +
                (maxFlingSpeed - minFlingSpeed) * 0.4f);
        this.interpolator = new DecelerateInterpolator();
        this.scroller = new Scroller(context, this.interpolator);
    }

    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        // With a limit of 3230, a velocity of -5000 becomes -3230, so the sign and the direction
        // are kept.
        velocityX = Math.max(-velocityLimit, Math.min(velocityX, velocityLimit));
        velocityY = Math.max(-velocityLimit, Math.min(velocityY, velocityLimit));
        RecyclerView recyclerView = this.recyclerView;
        // When neither axis can scroll in the fling's direction, returning false lets RecyclerView
        // fall back to its own fling handling.
        if (!recyclerView.canScrollHorizontally(velocityX)
                && !recyclerView.canScrollVertically(velocityY)) {
            return false;
        }
        Scroller scroller = this.scroller;
        // Bounds of Integer.MIN_VALUE to MAX_VALUE keep the scroller from clipping the distance,
        // so only the clamped velocity decides how far it goes.
        scroller.fling(0, 0, velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        // Reusing the scroller's interpolator makes the smooth scroll ease out along the same
        // curve the fling was computed with.
        recyclerView.smoothScrollBy(scroller.getFinalX(), scroller.getFinalY(), this.interpolator);
        return true;
    }

}
