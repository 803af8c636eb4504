/*
 * Drawable that draws nothing, reports itself as 1x1 and transparent, and exposes the URL given at
 * construction.
 */
package com.zennezo.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Empty 1x1 drawable that carries an image URL.
 */
public class UrlDrawable extends Drawable {
    public final String url;

    public UrlDrawable(String url) {
        this.url = url;
    }

    @Override
    public void setAlpha(int alpha) {
        // no-op
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // no-op
    }

    @Override
    public int getOpacity() {
        // Alpha and color filter are ignored, and the drawable reports itself as fully
        // transparent.
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // no-op
    }

    @Override
    public int getIntrinsicWidth() {
        return 1;
    }

    @Override
    public int getIntrinsicHeight() {
        return 1;
    }

    public String getUrl() {
        return url;
    }
}
