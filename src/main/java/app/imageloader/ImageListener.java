package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * What an image request hands its image to when it goes into a listener rather than a view (see
 * {@link ImageRequest#into(ImageListener)}): the loading and placeholder drawables, the loaded
 * bitmap or the error drawable. DelegatingListener's image targets are such listeners.
 */
public interface ImageListener {

    void onLoadingDrawable(Drawable placeholder);

    void onImageLoaded(Bitmap bitmap);

    void onPlaceholder(Drawable placeholder);

    void onError(Exception t, Drawable placeholder);

    /**
     * Keeps the target that the request loads through, so that a later bind can cancel it.
     */
    void setImageTarget(Object target);
}
