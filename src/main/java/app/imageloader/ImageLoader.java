package app.imageloader;

import android.widget.ImageView;

/**
 * Loads images into image views: a request for a URL or a resource, set up and then put into a
 * view.
 */
public interface ImageLoader {

    ImageRequest loadUrl(String imageUrl);

    ImageRequest loadResource(int resourceId);

    /**
     * Cancels what the view was loading and clears it.
     */
    void loadInto(ImageView imageView);
}
