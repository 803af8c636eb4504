package app.imageloader;

import android.graphics.Bitmap;

/**
 * Provides interface for image transformation.
 * Should return unique cache key for this transformation.
 */
public interface BitmapTransformation {
    /**
     * Must differ for every distinct output, since CacheKeyTransformation equality and its cache
     * digest use only this key.
     */
    String key();
    Bitmap transform(Bitmap source, int newWidth, int newHeight);
}
