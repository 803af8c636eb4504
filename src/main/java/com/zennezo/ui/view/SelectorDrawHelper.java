/*
 * Draws an optional selector drawable on top of a host view and keeps it in step with that view's
 * state, hotspot, visibility and size. The host must call draw from its own draw, call
 * setBoundsChanged whenever its layout or size changes, and forward drawable state, hotspot and
 * jump calls. Bounds are recomputed lazily on the first draw after setBoundsChanged, by fitting
 * the drawable into the view's local rectangle with the chosen gravity.
 */
package com.zennezo.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class SelectorDrawHelper {
    public Drawable selectorDrawable;
    public final Rect containerBounds = new Rect();
    public final Rect drawBounds = new Rect();
    /**
     * Starts false; nothing sets it except setBoundsChanged, so the drawable keeps its old bounds
     * until the host reports a layout or size change.
     */
    public boolean boundsChanged;
    /**
     * FILL stretches the drawable over the whole view whatever its intrinsic size.
     */
    public int gravity = Gravity.FILL;

    public void draw(View view, Canvas canvas) {
        if (selectorDrawable == null) {
            return;
        }

        if (boundsChanged) {
            boundsChanged = false;
            final Rect selectorBounds = containerBounds;
            final Rect bounds = drawBounds;
            // View-local size, so the container starts at (0, 0) regardless of the view's position
            // in its parent.
            final int w = view.getRight() - view.getLeft();
            final int h = view.getBottom() - view.getTop();

            // Update the containerBounds.
            selectorBounds.set(0, 0, w, h);

            final Drawable selector = selectorDrawable;
            final int layoutDirection = view.getLayoutDirection();
            // Places an intrinsic-size box inside the container per gravity, mirroring start and
            // end for right-to-left layouts; the result lands in drawBounds.
            Gravity.apply(gravity, selector.getIntrinsicWidth(), selector.getIntrinsicHeight(),
                    selectorBounds, bounds, layoutDirection);
            selector.setBounds(bounds);
        }
        selectorDrawable.draw(canvas);
    }

    public void drawableHotspotChanged(float x, float y) {
        if (selectorDrawable != null) {
            selectorDrawable.setHotspot(x, y);
        }
    }

    public void drawableStateChanged(View view) {
        if (selectorDrawable != null && selectorDrawable.isStateful()) {
            selectorDrawable.setState(view.getDrawableState());
        }
    }

    public void jumpDrawablesToCurrentState() {
        if (selectorDrawable != null) {
            selectorDrawable.jumpToCurrentState();
        }
    }

    public void setSelectorDrawable(View view, Drawable selectorDrawable) {
        // Setting the same drawable again does nothing.
        if (this.selectorDrawable != selectorDrawable) {
            if (this.selectorDrawable != null) {
                this.selectorDrawable.setCallback(null);
                // The old drawable is detached and its pending scheduled callbacks removed so it
                // can no longer invalidate this view.
                view.unscheduleDrawable(this.selectorDrawable);
            }
            this.selectorDrawable = selectorDrawable;
            if (selectorDrawable != null) {
                // Clearing the will-not-draw flag makes sure the view's draw runs so the selector
                // can be painted.
                view.setWillNotDraw(false);
                selectorDrawable.setCallback(view);
                if (selectorDrawable.isStateful()) {
                    selectorDrawable.setState(view.getDrawableState());
                }
            } else {
                view.setWillNotDraw(true);
            }
            // Layout is requested so the host's onLayout can mark bounds stale and the new
            // drawable is sized on the next draw.
            view.requestLayout();
            view.invalidate();
        }
    }

    public void setVisibility(int visibility) {
        if (selectorDrawable != null) {
            // Passing false as restart leaves any animation where it was instead of starting it
            // over.
            selectorDrawable.setVisible(visibility == View.VISIBLE, false);
        }
    }

    public Drawable getSelectorDrawable() {
        return selectorDrawable;
    }

    public void setBoundsChanged() {
        boundsChanged = true;
    }

    public boolean verifyDrawable(Drawable who) {
        // Lets the host's verifyDrawable accept invalidations and scheduling from the selector.
        return who == selectorDrawable;
    }
}
