package app.ui.widgets;

import android.widget.ImageView;

import com.zennezo.ui.view.CircleDrawable;
import com.zennezo.ui.view.PregnancyTrackerView;

/**
 * This image target supports loading animation.
 */
public final class CachedImageTarget extends KeyedImageTarget {
    public ImageLoadTarget mListener;
    public float alpha;
    public boolean animate;
    public final m8.l_2 requestFactory;

    public CachedImageTarget(ImageView imageView, m8.l_2 requestFactory) {
        super(imageView);
        this.requestFactory = requestFactory;
    }

    @Override
    public final void setCircleImage(ImageView imageView, CircleDrawable drawable) {
        // alpha is expected in 0..1 and is scaled to 0..255 with truncation. For example, 0.5
        // becomes 127.
        drawable.setAlpha((int) (alpha * 255f));
        imageView.setImageDrawable(drawable);
    }

    @Override
    public final void loadImage(String thumb, ImageView imageView) {
        int size = PregnancyTrackerView.DEFAULT_INDEX;
        m8.d_2 request = ((m8.g_2) requestFactory).c(thumb);
        request.d(2131231842);
        // The listener is created once and reused, so it stays bound to the first view passed
        // here.
        if (mListener == null) {
            mListener = new ImageLoadTarget(imageView);
        }
        // When animating, the result goes through the listener. Otherwise the request loads
        // straight into the view.
        if (animate) {
            request.g(mListener);
        } else {
            request.h(imageView);
        }
    }
}
