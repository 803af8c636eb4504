package app.ui.widgets;

import android.widget.ImageView;

import com.zennezo.ui.view.PregnancyTrackerView;

public final class TrackedImageTarget extends KeyedImageTarget {
    public final m8.l_2 requestFactory;
    public ImageLoadTarget mListener;

    public TrackedImageTarget(ImageView imageView, m8.l_2 loader) {
        super(imageView);
        requestFactory = loader;
    }

    @Override
    public final void loadImage(String thumb, ImageView imageView) {
        // Created lazily once, so later loads reuse the listener bound to the first view.
        if (mListener == null) {
            mListener = new ImageLoadTarget(imageView);
        }
        m8.d_2 request = PregnancyTrackerView.createImageRequest(requestFactory, thumb);
        request.d(2131231842);
        // Results always go through the listener, never directly into the view.
        request.g(mListener);
    }
}
