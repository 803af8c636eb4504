/*
 * Wraps one drawable and ignores that drawable's size when reporting its own size, then places it
 * inside its own bounds by gravity. It can be built in code from a drawable and a gravity, or
 * inflated from XML, where gravity defaults to CENTER and a drawable is required. Every bounds
 * change recomputes containerBounds with Gravity.apply and hands them to the wrapped drawable.
 */
package com.zennezo.ui.view;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.drawable.DrawableWrapper;

import attrs.AspectRatioStyleable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps a single {@link Drawable} and positions it within the bounds of this container
 * according to a gravity.
 */
public class ContainerDrawable extends DrawableWrapper {

    /**
     * Reused as the output rectangle of Gravity.apply, so a layout pass allocates nothing.
     */
    public final Rect containerBounds = new Rect();
    public int gravity;

    public ContainerDrawable(@NonNull Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public ContainerDrawable() {
        // Leaves the wrapped drawable null until inflate supplies one.
        super(null);
    }

    @Override
    public void inflate(@NonNull Resources r, @NonNull XmlPullParser parser,
                        @NonNull AttributeSet attrs)
            throws IOException, XmlPullParserException {
        inflate(r, parser, attrs, null);
    }

    @Override
    public void inflate(@NonNull Resources r, @NonNull XmlPullParser parser,
                        @NonNull AttributeSet attrs, @Nullable Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // super.inflate runs first; a drawable found at attribute index 1 then replaces whatever
        // it set.
        super.inflate(r, parser, attrs, theme);

        TypedArray a = r.obtainAttributes(attrs, AspectRatioStyleable.containerDrawable);
        try {
            gravity = a.getInt(0, Gravity.CENTER);
            Drawable drawable = a.getDrawable(1);
            if (drawable != null) {
                setDrawable(drawable);
            }
        } finally {
            a.recycle();
        }

        // Fails inflation when neither source produced a drawable, since the other methods
        // dereference getDrawable without a check.
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            throw new IllegalArgumentException("ContainerDrawable requires 'drawable' attribute or child tag defining a drawable");
        }
    }

    @Override
    public final boolean isStateful() {
        return getDrawable().isStateful();
    }

    @Override
    public final int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so a host view sizes this drawable from its own bounds.
        return -1;
    }

    @Override
    public final int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public final int getMinimumWidth() {
        return 0;
    }

    @Override
    public final int getMinimumHeight() {
        return 0;
    }

    /**
     * Falls back from the drawable's current bounds to its intrinsic width, then to 1. Once
     * onBoundsChange has placed the drawable, its placed width is read first on later calls. For
     * example, empty bounds with an intrinsic width of -1 give 1.
     */
    public static int getDrawableWidth(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        int width = bounds.width();
        if (width <= 0) {
            width = drawable.getIntrinsicWidth();
        }
        if (width <= 0) {
            width = 1;
        }
        return width;
    }

    public static int getDrawableHeight(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        int height = bounds.height();
        if (height <= 0) {
            height = drawable.getIntrinsicHeight();
        }
        if (height <= 0) {
            height = 1;
        }
        return height;
    }

    /**
     * For example, bounds (0,0,100,100), a 20x10 drawable and CENTER gravity give (40,45,60,55).
     */
    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        final Drawable drawable = getDrawable();
        final int gravity = this.gravity;
        final int w = getDrawableWidth(drawable);
        final int h = getDrawableHeight(drawable);
        final Rect containerBounds = this.containerBounds;
        Gravity.apply(gravity, w, h, bounds, containerBounds);
        drawable.setBounds(containerBounds);
    }

    @Override
    public final boolean onStateChange(@NonNull int[] state) {
        final Drawable drawable = getDrawable();
        if (drawable.isStateful()) {
            boolean changed = drawable.setState(state);
            if (changed) {
                // A state change can alter the child's content, so placement is recomputed against
                // the current bounds; the return value reports whether the child's state changed.
                onBoundsChange(getBounds());
            }
            return changed;
        }
        return false;
    }
}
