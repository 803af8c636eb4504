/*
 * Connects SelectorDrawHelper to the FrameLayout lifecycle. Each constructor calls initSelector
 * after the superclass constructor to create the helper and read the styled attributes. The
 * selector is painted after the normal draw, marked for resizing on every layout and size change,
 * and kept in step through the forwarded state, hotspot, jump and visibility calls.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualalia.view.R;

/**
 * Custom frame layout with selectable background.
 * <p>
 * The background drawable is passed to {@link FrameLayout#setBackground(Drawable)} by default.
 * When the selectable flag is {@code true}, the drawable is kept and drawn over the content instead.
 */
public class SelectorFrameLayout extends FrameLayout {

    public SelectorDrawHelper selectorHelper;

    public SelectorFrameLayout(@NonNull Context context) {
        super(context);
        initSelector(context, null, 0, 0);
    }

    public SelectorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSelector(context, attrs, 0, 0);
    }

    public SelectorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSelector(context, attrs, defStyleAttr, 0);
    }

    public SelectorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSelector(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initSelector(Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        // The helper is created first, because both the attribute path and later calls like draw
        // use it.
        selectorHelper = new SelectorDrawHelper();
        // A layout built in code has no attributes, so no drawable is set and the helper stays
        // empty until setSelectorDrawable is called on it.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectorFrameLayout,
                    defStyleAttr, defStyleRes);
            // index 0: background drawable
            Drawable d = a.getDrawable(0);
            if (d != null) {
                // index 1: selectable flag
                boolean selectorBound = a.getBoolean(1, false);
                if (selectorBound) {
                    // The helper registers this view as the drawable's callback, copies the
                    // current drawable state and clears will-not-draw.
                    selectorHelper.setSelectorDrawable(this, d);
                } else {
                    setBackground(d);
                }
            }
            // Styled attributes must be recycled after reading.
            a.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawing after super puts the selector above the background and children.
        selectorHelper.draw(this, canvas);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // Null-checked because the helper is assigned only after the superclass constructor
        // returns.
        if (selectorHelper != null) {
            selectorHelper.drawableHotspotChanged(x, y);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (selectorHelper != null) {
            selectorHelper.drawableStateChanged(this);
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (selectorHelper != null) {
            selectorHelper.jumpDrawablesToCurrentState();
        }
    }

    @Override
    public boolean verifyDrawable(@NonNull Drawable who) {
        // Without the helper's check, invalidations from the selector drawable would be ignored by
        // this view.
        return super.verifyDrawable(who) || selectorHelper.verifyDrawable(who);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only flags the change; the selector is re-fitted on the next draw.
        selectorHelper.setBoundsChanged();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        selectorHelper.setBoundsChanged();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the selector drawable's visibility in step with the view's.
        selectorHelper.setVisibility(visibility);
    }
}
