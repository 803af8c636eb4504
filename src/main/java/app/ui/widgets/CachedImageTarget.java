/*
 * Loads a thumbnail URL into an image view with a fixed placeholder. The request goes straight
 * into the view, or through a lazily created ImageLoadTarget when animate is set; circle drawables
 * get the alpha field applied first.
 */
package app.ui.widgets;

import android.widget.ImageView;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;

import com.zennezo.ui.view.CircleDrawable;
import com.zennezo.ui.view.PregnancyTrackerView;

/**
 * This image target supports loading animation.
 */
public final class CachedImageTarget extends KeyedImageTarget {
    public ImageLoadTarget mListener;
    public float alpha;
    public boolean animate;
    public final ImageLoader requestFactory;

    public CachedImageTarget(ImageView imageView, ImageLoader requestFactory) {
        super(imageView);
        this.requestFactory = requestFactory;
    }

    @Override
    public final void setCircleImage(ImageView imageView, CircleDrawable drawable) {
        // alpha is a 0 to 1 fraction scaled to the 0 to 255 drawable range, so 0.5 gives 127.
        drawable.setAlpha((int) (alpha * 255f));
        imageView.setImageDrawable(drawable);
    }

    @Override
    public final void loadImage(String thumb, ImageView imageView) {
        int size = PregnancyTrackerView.DEFAULT_INDEX;
        ImageRequest request = ((ImageLoaderImpl) requestFactory).loadUrl(thumb);
        request.placeholder(2131231842);
        // Created once with the first view passed in and reused by later loads.
        if (mListener == null) {
            mListener = new ImageLoadTarget(imageView);
        }
        if (animate) {
            request.into(mListener);
        } else {
            request.into(imageView);
        }
    }
}
