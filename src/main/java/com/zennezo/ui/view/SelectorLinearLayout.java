/*
 * A LinearLayout that shows a selector drawable declared in XML in one of two ways. When the
 * second styled attribute is false, the drawable becomes the background. When it is true, a
 * SelectorDrawableHelper draws it after the children. In helper mode the overrides pass the
 * helper's drawable what the framework gives a background: touch hotspot, drawable state,
 * visibility, jump-to-state and acceptance in verifyDrawable. Layout and size changes raise the
 * helper's boundsChanged flag.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import styleables.StyleableAttrs;

import views.SelectorDrawableHelper;

public class SelectorLinearLayout extends LinearLayout {
    /**
     * Field initializers run after the superclass constructor, so any override that constructor
     * calls sees helper as null; the null checks in the state callbacks allow for that.
     */
    public SelectorDrawableHelper helper = new SelectorDrawableHelper();

    public SelectorLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Load the styled attributes and set their properties
        if (attrs != null) {
            // Index 0 of the styleable is the drawable and index 1 the flag choosing the helper
            // over the background; the TypedArray must be recycled, hence the finally.
            TypedArray a = context.obtainStyledAttributes(
                    attrs, StyleableAttrs.SelectorLinearLayout, 0, 0);
            try {
                final Drawable drawable = a.getDrawable(0);
                if (drawable != null) {
                    final boolean forUnderlyingView = a.getBoolean(
                            1,
                            false);
                    if (forUnderlyingView) {
                        this.helper.setDrawable(this, drawable);
                    } else {
                        setBackground(drawable);
                    }
                }
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Raised after every layout pass, whether or not changed is true.
        this.helper.boundsChanged = true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.helper.boundsChanged = true;
    }

    @Override
    public final void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        SelectorDrawableHelper helper = this.helper;
        if (helper != null) {
            Drawable drawable = helper.drawable;
            if (drawable != null) {
                drawable.setHotspot(x, y);
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        // super.draw has already drawn the background and the children, so the helper's drawable
        // lands on top of them.
        this.helper.draw(canvas, this);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        SelectorDrawableHelper helper = this.helper;
        if (helper != null) {
            Drawable drawable = helper.drawable;
            // Only stateful drawables receive the view's state, such as pressed or focused.
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        }
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        SelectorDrawableHelper helper = this.helper;
        if (helper != null) {
            Drawable drawable = helper.drawable;
            if (drawable != null) {
                drawable.jumpToCurrentState();
            }
        }
    }

    @Override
    public final boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting the helper's drawable here lets the view act on the invalidations and
        // scheduled frames it sends.
        return super.verifyDrawable(who) || who == this.helper.drawable;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Drawable drawable = this.helper.drawable;
        if (drawable != null) {
            // INVISIBLE and GONE both hide the drawable; false means a running animation is not
            // restarted.
            drawable.setVisible(visibility == VISIBLE, false);
        }
    }
}
