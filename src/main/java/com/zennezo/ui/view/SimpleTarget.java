package com.zennezo.ui.view;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Target;

/**
 * {@code Target} with no-op callbacks for load preparation and failure.
 */
public abstract class SimpleTarget implements Target {

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // no op
    }

    /**
     * A failed load is ignored, so subclasses only have to handle a loaded bitmap.
     */
    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // no op
    }
}
