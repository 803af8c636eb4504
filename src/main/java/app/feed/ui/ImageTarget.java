/*
 * Receives image loader results and shows them in an ImageView that it holds only weakly, so
 * callbacks that arrive after the view is collected do nothing. The constructor picks the mode.
 * The view-only constructor reads the corner radius from a dimension and routes every result
 * through setImage. The radius constructor uses the given value directly and sends loaded bitmaps
 * through setCircleImage, which subclasses can override.
 */
package app.feed.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.delegate.DelegatingListener;
import com.zennezo.R;
import com.zennezo.ui.view.CircleDrawable;

import java.lang.ref.WeakReference;

public class ImageTarget extends DelegatingListener {
    public final int mode;
    public final WeakReference<ImageView> imageViewRef;
    public final float cornerRadius;

    public ImageTarget(ImageView imageView, float radius) {
        super(6);
        mode = 1;
        this.imageViewRef = new WeakReference<>(imageView);
        this.cornerRadius = radius;
    }

    public ImageTarget(ImageView imageView) {
        super(6);
        mode = 0;
        this.imageViewRef = new WeakReference<>(imageView);
        this.cornerRadius = imageView.getResources()
                .getDimension(R.dimen.feed_grid_item_image_radius);
    }

    @Override
    public void onError(Exception e, Drawable errorDrawable) {
        // In both modes the error drawable replaces the image even when it is null, which clears
        // the view.
        switch (mode) {
            case 0:
                setImage(errorDrawable);
                break;
            case 1:
                ImageView iv = imageViewRef.get();
                if (iv != null) {
                    iv.setImageDrawable(errorDrawable);
                }
                break;
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        switch (mode) {
            case 0:
                // The pixel radius becomes a fraction of half the bitmap's shorter side. Example:
                // a 300 by 200 bitmap gives 100, and a radius of 16 gives a percentage of 0.16.
                CircleDrawable drawable = new CircleDrawable(bitmap);
                float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
                drawable.setPercentage(cornerRadius / radius);
                setImage(drawable);
                break;
            case 1:
                ImageView iv = imageViewRef.get();
                if (iv != null) {
                    CircleDrawable d = new CircleDrawable(bitmap);
                    // In this mode the constructor's value is passed on unchanged, with no scaling
                    // by bitmap size.
                    d.setPercentage(cornerRadius);
                    setCircleImage(iv, d);
                }
                break;
        }
    }

    @Override
    public final void onLoadingDrawable(Drawable loadingDrawable) {
        switch (mode) {
            case 0:
                setImage(loadingDrawable);
                break;
            case 1:
                // Unlike mode 0, this mode ignores a null loading drawable and leaves the current
                // image in place.
                if (loadingDrawable != null) {
                    ImageView iv = imageViewRef.get();
                    if (iv != null) {
                        iv.setImageDrawable(loadingDrawable);
                    }
                }
                break;
        }
    }

    @Override
    public final void onPlaceholder(Drawable placeholderDrawable) {
       switch (mode) {
           case 0:
               setImage(placeholderDrawable);
               break;
           case 1:
               ImageView iv = imageViewRef.get();
               if (iv != null) {
                   iv.setImageDrawable(placeholderDrawable);
               }
               break;
       }
    }

    /**
     * Override point for mode 1 bitmaps only; mode 0 never calls it.
     */
    public void setCircleImage(@NonNull ImageView iv, @NonNull CircleDrawable d) {
        iv.setImageDrawable(d);
    }

    public void setImage(Drawable d) {
        ImageView iv = imageViewRef.get();
        if (iv != null) {
            iv.setImageDrawable(d);
        }
    }

    // The loader callbacks of DelegatingListener's loader role; an image target starts no loader.
    @Override
    public app.taskloader.Loader<?> createLoader(int id, android.os.Bundle args) {
        return null;
    }

    @Override
    public void loadDefault(app.taskloader.Loader<?> loader, com.zennezo.utils.Outcome<?> res) {
    }

    @Override
    public void loadForAccount(android.accounts.Account account, app.taskloader.Loader<?> loader,
            com.zennezo.utils.Outcome<?> res) {
    }

    @Override
    public void onLoadFinished(app.taskloader.Loader<Object> loader, Object data) {
    }
}
