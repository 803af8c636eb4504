/*
 * Picasso target that shows load results in an ImageView held only through a weak reference, so a
 * pending load does not keep the view alive. A loaded bitmap is wrapped in a new CircleDrawable
 * given the percentage passed at construction. Once the view has been collected, every callback
 * does nothing.
 */
package com.zennezo.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class ImageViewCircleWrapperTarget implements Target {

    public final WeakReference<ImageView> viewRef;
    public final float percentage;

    public ImageViewCircleWrapperTarget(@NonNull ImageView view, @FloatRange(from = 0, to = 1) float percentage) {
        viewRef = new WeakReference<>(view);
        this.percentage = percentage;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        ImageView imageView = getView();
        if (imageView != null) {
            // A null error drawable clears the view's image.
            imageView.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        ImageView imageView = getView();
        if (imageView != null) {
            CircleDrawable drawable = new CircleDrawable(bitmap);
            drawable.setPercentage(percentage);
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // A null placeholder leaves the view's current image in place.
        if (placeHolderDrawable != null) {
            ImageView imageView = getView();
            if (imageView != null) {
                imageView.setImageDrawable(placeHolderDrawable);
            }
        }
    }

    public @Nullable ImageView getView() {
        return viewRef.get();
    }
}
