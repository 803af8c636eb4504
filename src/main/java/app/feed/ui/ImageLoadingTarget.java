/*
 * Loads an image URL into an ImageView, using one of two request shapes chosen by mode. The
 * constructor passes the text and view to BaseHolder and keeps the loader only through a
 * WeakReference, so binding does nothing once the loader has been collected. onBindText casts the
 * loader to ImageLoaderImpl and center-crops the result. Mode 0 sizes the image to the view's
 * layout params; every other mode sizes it to a fixed dimension resource.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import com.zennezo.utils.CommonUtils;

import java.lang.ref.WeakReference;

public final class ImageLoadingTarget extends BaseHolder {
    private static final int TARGET_IMAGE = 0;
    private static final int TARGET_AVATAR = 1;

    public final int mode;
    public final WeakReference targetRef;

    public ImageLoadingTarget(ImageView view, ImageLoader loader, String text, int target) {
        super(text, view);
        mode = target;
        // All three branches store the same weak reference; target only sets mode.
        switch (target) {
            case TARGET_IMAGE: {
                targetRef = new WeakReference<>(loader);
            } break;
            case TARGET_AVATAR: {
                targetRef = new WeakReference<>(loader);
            } break;
            default: {
                targetRef = new WeakReference<>(loader);
            } break;
        }
    }

    @Override
    public final void onBindText(View target, String text) {
        switch (mode) {
            case TARGET_IMAGE: {
                ImageView imageView = (ImageView) target;
                ImageLoader loader = (ImageLoader) this.targetRef.get();
                if (loader != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // The layout params are passed straight to resize, so their width and height
                    // must be positive here. MATCH_PARENT or WRAP_CONTENT would be negative.
                    CommonUtils.requirePositiveSize(layoutParams);
                    // The loader must be an ImageLoaderImpl; any other implementation throws
                    // ClassCastException at this cast.
                    ImageRequest request2 = ((ImageLoaderImpl) loader).loadUrl(text);
                    request2.resize(layoutParams.width, layoutParams.height);
                    request2.centerCrop();
                    request2.placeholder(2131231843);
                    request2.into(imageView);
                }
            } break;
            // Covers TARGET_AVATAR and any unknown mode. One dimension resource sets both sides,
            // and no placeholder is set.
            default: {
                ImageView imageView = (ImageView) target;
                ImageLoader imageLoader = (ImageLoader) targetRef.get();
                if (imageLoader != null) {
                    ImageRequest request2 = ((ImageLoaderImpl) imageLoader).loadUrl(text);
                    request2.resizeDimen(2131166593, 2131166593);
                    request2.centerCrop();
                    request2.into(imageView);
                }
            } break;
        }
    }
}
