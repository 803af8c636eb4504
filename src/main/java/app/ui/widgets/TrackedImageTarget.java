/*
 * Loads a thumbnail into its view through a lazily created, reused ImageLoadTarget, building the
 * request with PregnancyTrackerView.createImageRequest and a fixed placeholder; unlike
 * CachedImageTarget, it has no path that loads directly into the view.
 */
package app.ui.widgets;

import android.widget.ImageView;

import app.imageloader.ImageLoader;
import app.imageloader.ImageRequest;

import com.zennezo.ui.view.PregnancyTrackerView;

public final class TrackedImageTarget extends KeyedImageTarget {
    public final ImageLoader requestFactory;
    public ImageLoadTarget mListener;

    public TrackedImageTarget(ImageView imageView, ImageLoader loader) {
        super(imageView);
        requestFactory = loader;
    }

    @Override
    public final void loadImage(String thumb, ImageView imageView) {
        if (mListener == null) {
            mListener = new ImageLoadTarget(imageView);
        }
        ImageRequest request = PregnancyTrackerView.createImageRequest(requestFactory, thumb);
        request.placeholder(2131231842);
        request.into(mListener);
    }
}
